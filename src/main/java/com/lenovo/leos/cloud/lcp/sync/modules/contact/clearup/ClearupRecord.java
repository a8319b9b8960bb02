/*
 * Holds one clean-up pairing, a map of source contacts and the single contact they resolve to, and
 * reduces each Contact to a SimpleContactInfo carrying its cid, a display name and phone strings.
 * Both public getters go through buildToSimpleInfo, so source and target contacts are summarised
 * the same way.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.clearup;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Contact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Field;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.FieldFormatUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Phone;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.StructuredName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClearupRecord {
    public Map<Integer,Contact> from = null;
    public Contact to = null;
    /**
     * Returns null, not an empty list, when from is null or empty; otherwise it gives one entry
     * per map value, in the map's own iteration order, and the Integer keys are not used.
     */
    public List<SimpleContactInfo> getSimpleFromData(){
            if(from==null || from.size()==0)  
                return null;
            List<SimpleContactInfo> list = new ArrayList<SimpleContactInfo>();
            Contact cc = null;
            for (Iterator<Contact> iterator = from.values().iterator(); iterator.hasNext();) {
                cc = iterator.next();
                list.add(buildToSimpleInfo(cc));
            }  
            return list;
    }
    public SimpleContactInfo getSimpleToData() {
        if(to==null)
            return null;

        return buildToSimpleInfo(to);
    }


    /**
     * Scans the fields once: if there are several StructuredName fields, the last one with a
     * non-empty composite name wins, while every non-empty formatted Phone is appended in field
     * order.
     */
    private SimpleContactInfo buildToSimpleInfo(Contact to){
        SimpleContactInfo simpleInfo = new SimpleContactInfo();
        simpleInfo.cid = to.cid;
        if (to.fields!=null) {
            for (Field field : to.fields) {
                if (field instanceof StructuredName){
                    String name = FieldFormatUtil.compositeName(field);
                    if (!TextUtils.isEmpty(name))
                        simpleInfo.name = name;
                }else if (field instanceof Phone){
                   String phone = FieldFormatUtil.formatPhone(field);
                    if (!TextUtils.isEmpty(phone))
                        simpleInfo.phoneNumber.add(phone);
                }
            }
            // Without any phone number, fall back to the first field's text
            if (simpleInfo.phoneNumber.size()==0&&to.fields.size()>0)
            simpleInfo.phoneNumber.add(to.fields.get(0).toString());
        }
        return simpleInfo;
    }
}
