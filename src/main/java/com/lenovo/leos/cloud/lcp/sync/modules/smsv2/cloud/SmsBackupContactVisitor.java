/*
 * Builds the SQL selection for local SMS matching one month and a set of phone numbers from a
 * checksum response, then streams the matching rows to the wrapped SmsVisitor. For each entry,
 * onVisit joins a thread_id condition with a date range and passes it to dao.traverseSms. The
 * thread_id condition takes thread ids from the supplied conversation list and falls back to the
 * DAO lookup by phone number.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.ChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.SmsDaoV2;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.SmsConversation;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsVisitor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SmsBackupContactVisitor implements ChecksumResponse.Visitor {

    private static final String TAG = "SmsBackupContactVisitor";
    private SmsDaoV2 dao;
    private List<SmsConversation> smsConversation;
    private SmsVisitor visitor;
    /**
     * Parses the yyyyMM month strings. The one SimpleDateFormat instance is shared by every
     * onVisit call, and SimpleDateFormat keeps mutable parsing state, so one visitor should not
     * run onVisit on several threads at once.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
    
    
    public SmsBackupContactVisitor(SmsDaoV2 dao, List<SmsConversation> smsConversation, SmsVisitor visitor) {
        this.dao = dao;
        this.smsConversation = smsConversation;
        this.visitor = visitor;
    }

    @Override
    public void onVisit(float progress, String month, String ... phoneList) {
        // Sorts in place, so the caller's array is reordered and the thread ids are emitted in
        // sorted phone order.
        Arrays.sort(phoneList);
        String monthDateWhere = buildMonthDateWhere(month);
        String cWhere = buildSmsPhoneWhereByConvers(smsConversation, phoneList);
        // cWhere always ends in a complete condition, either the in-list or " 1=1 ", so the month
        // clause that starts with " and" can be appended directly.
        String where = cWhere + monthDateWhere;
        dao.traverseSms(visitor, where, null, null, -1, 0);
    }

    /**
     * 通过SmsConversation查找每个联系人的threadId，
     * 找不到时通过查询数据库该联系人phoneNumber对应的threadId
     * 
     * @param smsConversation 会话列表，为null时不按会话筛选
     * @param phoneList 联系人号码
     * @return thread_id筛选条件
     */
    private String buildSmsPhoneWhereByConvers(List<SmsConversation> smsConversation, String ... phoneList){
        if (smsConversation != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(" thread_id in ( ");
            for (String phone : phoneList) {
                findThreadId(smsConversation, sb, phone);
            }
            // Each id is written with a trailing comma, so the last one is dropped here; threads 5
            // and 9 give " thread_id in ( '5','9' ) ".
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.setLength(sb.length() - 1);
            }
            sb.append(" ) ");
            return sb.toString();
        }
        // An always-true condition, so a null conversation list filters by month only.
        return " 1=1 ";
    }
    
    /**
     * 通过SmsConversation查找该联系人可能会有的所有threadId，
     * 一个都没找到时通过phoneNumber在数据库里面查询threadId
     * 
     * @param smsConversation 会话列表
     * @param sb 追加threadId的条件
     * @param phone 联系人号码
     */
    private void findThreadId(List<SmsConversation> smsConversation, StringBuilder sb, String phone) {
        boolean isFindThreadId = false;
        // Every matching conversation is appended, not just the first, because one phone may map
        // to several threads.
        for(int i=0; i<smsConversation.size(); i++){
            SmsConversation convers = smsConversation.get(i);
            // Phones arriving from ChecksumResponse are already formatted with
            // SmsUtil.formatPhone, so the conversation address is formatted the same way before
            // the comparison.
            String conversPhone = SmsUtil.formatPhone(convers.getAddress());
            if (phone.equals(conversPhone)) {
                sb.append("'");
                sb.append(convers.getThreadId());
                sb.append("',");
                isFindThreadId = true;
            }
        }
        // Falls back to the DAO only when no conversation matched, and appends whatever id it
        // returns.
        if (! isFindThreadId) {
            int threadId = dao.queryThreadIdByPhoneNumber(phone);
            sb.append("'");
            sb.append(threadId);
            sb.append("',");
        }
    }

    /**
     * @param month yyyyMM格式的月份
     * @return 该月份内的日期筛选条件
     */
    private String buildMonthDateWhere(String month) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(df.parse(month));
        } catch (ParseException e) {
            // On a parse failure the calendar keeps the current time, so the range runs one month
            // forward from now.
            Log.w(TAG, e);
        }
        String beginTime = String.valueOf(cal.getTimeInMillis());
        // Calendar.add rolls a December start into January of the next year, so the end bound is
        // the first instant of the following month, which that bound excludes.
        cal.add(Calendar.MONTH, 1);// 下一个月
        String endTime = String.valueOf(cal.getTimeInMillis());
        return " and date>=" + beginTime + " and date<" + endTime;
    }
}
