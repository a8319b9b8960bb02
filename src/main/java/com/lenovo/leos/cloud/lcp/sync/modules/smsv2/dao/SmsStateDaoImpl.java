/*
 * Keeps a local record of SMS backup state in a table mapped to SmsStateModel, reached through
 * CustomDBHelper for generic queries, saves and deletes, and through ActiveAndroid's Select for
 * the grouped thread query. Caller filter text goes through buildQueryWhere, whose "1=1" prefix
 * makes an empty filter match every row. Failures are logged and become 0, an empty result or a
 * no-op instead of being thrown.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao;

import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.persist.CustomDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.SmsStateModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmsStateDaoImpl implements SmsStateDao{
    private CustomDBHelper<SmsStateModel> customDBHelper;
    public SmsStateDaoImpl(){
        customDBHelper = new CustomDBHelper<SmsStateModel>(SmsStateModel.class);
    }

    /**
     * For example, "type=2" becomes "1=1 and type=2".
     */
    private String buildQueryWhere(String where) {
        String queryWhere = "1=1";
        if (!TextUtils.isEmpty(where)) {
            queryWhere = new StringBuilder(queryWhere).append(" and ").append(where).toString();
        }
        return queryWhere;
    }

    @Override
    public int getBackupCount(String where) {
        try {
            String queryWhere = buildQueryWhere(where);
            // The count is found by loading every matching row and taking the list size.
            List<SmsStateModel> list = customDBHelper.queryBy(queryWhere, null);
            return list.size();
        }catch (Exception e){
            LogUtil.e(e);
        }
        return 0;
    }

    @Override
    public void insert(SmsStateModel model) {
        if(model!=null) {
            try {
                // Deleting first keeps a single row per smsUid; if the delete fails, it logs
                // inside deleteBySmsUid and the save still runs.
                deleteBySmsUid(model.smsUid);
                customDBHelper.save(model);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    @Override
    public synchronized void insert(List<SmsStateModel> stateList) {
        try {
            customDBHelper.save(stateList);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void deleteAll(){
        try {
            customDBHelper.deleteAll();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void deleteBySmsUid(String smsUid){
        try {
            customDBHelper.deleteBy("sms_uid = ?", new Object[]{smsUid});
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public HashMap<String, Integer> queryBy(String where){
        // Maps smsUid to type; rows with an empty uid are skipped, and for a repeated uid the
        // later row in the list overwrites the earlier one.
        HashMap<String, Integer> smsUids = new HashMap<String,Integer>();
        try {
            String queryWhere = buildQueryWhere(where);
            List<SmsStateModel> list = customDBHelper.queryBy(queryWhere, null);
            if(list!=null) {
                for (SmsStateModel smsStateModel : list) {
                    if(!TextUtils.isEmpty(smsStateModel.smsUid)) {
                        smsUids.put(smsStateModel.smsUid, smsStateModel.type);
                    }
                }
                return smsUids;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return smsUids;
    }

    @Override
    public synchronized void deleteBy(String where) {
        try {
            where = buildQueryWhere(where);
            customDBHelper.deleteBy(where, null);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public synchronized List<Integer> getAllBackupThreadIds() {
        List<Integer> threadIds = new ArrayList<Integer>();
        try {
            String queryWhere = buildQueryWhere("");
            // Grouping by thread_id returns one model per thread, and the having clause holds for
            // every group, so each recorded thread id appears once.
            List<SmsStateModel> modelList = new Select().from(SmsStateModel.class).where(queryWhere).groupBy("thread_id").having("count(thread_id)>=1").execute();
            if(modelList!=null){
                for (SmsStateModel smsStateModel : modelList) {
                    threadIds.add(smsStateModel.threadId);
                }
                return threadIds;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return threadIds;
    }
}
