/*
 * Reads, counts, pages through and edits the device SMS store through a content resolver taken
 * once in the constructor. Row queries go through buildQueryWhere, which puts the shared DEF_WHERE
 * filter in front of the caller's filter. cursorToSms then turns rows read in SMS_FIELDS order
 * into Sms objects, so that projection and the index reads must stay aligned. Conversation
 * summaries are read with a whole SQL statement passed as the projection, after a one-time probe
 * for a deleted column whose result is cached in a static field. Insert, update and delete steps
 * are appended to a caller-owned operation list to be applied later as a batch, except the bulk
 * delete, which runs at once.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.DBUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.SmsConversation;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsVisitor;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 短信读取
 * </p>
 */
public class SmsDaoV2Impl implements SmsDaoV2 {
    private static final String TAG = "SmsDaoV2Impl";

    /**
     * cursorToSms reads these columns by index 0 to 10, so adding or reordering a name here shifts
     * every field it fills.
     */
    public static final String[] SMS_FIELDS = new String[]{"_id", "thread_id", "address", "date", "read", "status", "type", "subject", "body", "service_center", "locked"};

    /**
     * Tri-state cache shared by all instances: null until queryConversation first probes, then
     * true or false for the lifetime of the loaded class.
     */
    private static Boolean isExistDeletedColumn = null;

    public static final String DEF_WHERE;

    static {
        // Rows without a thread or an address are dropped, and so are drafts; the type test is
        // qualified with the sms table name.
        StringBuilder whereTemp = new StringBuilder();
        whereTemp.append(" thread_id is not null and address is not null and ");
        // exclude drafts
        whereTemp.append(" ( sms.type != ").append(Telephony.Sms.MESSAGE_TYPE_DRAFT).append(" ) ");
        DEF_WHERE = whereTemp.toString();
    }

    private ContentResolver contentResolver;

    public SmsDaoV2Impl() {
        Context context = ContextUtil.getContext();
        assert context != null;
        contentResolver = context.getContentResolver();
    }

    @Override
    public Cursor getSmsCursor(String[] selections, String where, String[] params, String orderBy) {
        // Unlike the other reads, this passes the caller's clauses through unchanged, without
        // DEF_WHERE.
        return contentResolver.query(SMS_URI, selections, where, params, orderBy);
    }

    @Override
    public int getSmsSize(String where, String[] params) {
        String queryWhere = buildQueryWhere(where);
        Cursor cursor = null;
        try {
            // The count is taken from a query for the full rows; -1 marks a null cursor or an
            // exception, which is distinct from 0 matches.
            cursor = contentResolver.query(SMS_URI, SMS_FIELDS, queryWhere, params,
                    null);
            if (cursor == null) {
                return -1;
            }
            return cursor.getCount();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            DBUtil.close(cursor);
        }
        return -1;
    }

    private String buildQueryWhere(String where) {
        String queryWhere = DEF_WHERE;
        if (!TextUtils.isEmpty(where)) {
            // For example, where "type=1" gives DEF_WHERE followed by " and type=1"; a null or
            // empty where gives DEF_WHERE alone.
            queryWhere = new StringBuilder(queryWhere).append(" and ").append(where).toString();
        }
        return queryWhere;
    }

    @Override
    public boolean traverseSms(SmsVisitor visitor, String where,
                               String[] params, String orderBy, int limit, int offset) {
        // Paging is appended to the sort clause, so orderBy "date desc" with limit 50 and offset
        // 100 becomes "date desc LIMIT 50 OFFSET 100"; a null orderBy becomes the text "null"
        // through String.valueOf.
        orderBy = new StringBuilder(String.valueOf(orderBy))
                .append(" LIMIT ").append(limit).append(" OFFSET ").append(offset).toString();
        String traverseWhere = buildQueryWhere(where);
        Cursor dataCursor = null;
        try {
            dataCursor = contentResolver.query(SMS_URI, SMS_FIELDS, traverseWhere,
                    params, orderBy);
            if (dataCursor == null) {
                return false;
            }
            // total is the size of this page only, not of the whole table; an empty page returns
            // false, the same value as a failure or a visitor stop.
            int total = dataCursor.getCount();
            if (total == 0) {
                return false;
            }
            int cur = 0;
            while (dataCursor.moveToNext()) {
                Sms sms = cursorToSms(dataCursor);
                // The visitor gets the index within the page, the page size and the offset; if it
                // returns false, iteration stops and the method returns false, so true means every
                // row was visited.
                boolean goon = visitor.onVisit(sms, cur++, total, offset);
                if (!goon) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        } finally {
            DBUtil.close(dataCursor);
        }
    }

    private Sms cursorToSms(Cursor smsCursor) {
        Sms sms = new Sms();
        sms.setId(smsCursor.getInt(0));
        sms.setThreadId(smsCursor.getInt(1));
        sms.setAddress(smsCursor.getString(2));
        sms.setDate(smsCursor.getLong(3));
        sms.setRead(smsCursor.getInt(4));
        sms.setStatus(smsCursor.getInt(5));
        sms.setType(smsCursor.getInt(6));
        sms.setSubject(smsCursor.getString(7));
        sms.setBody(smsCursor.getString(8));
        sms.setServiceCenter(smsCursor.getString(9));
        sms.setLocked(smsCursor.getInt(10));
        return sms;
    }

    /**
     * <br>功能简述: 判断某个字段是否存在
     */
    private boolean isExistColumn(String columnName) {
        boolean isExist = false;
        Cursor dataCursor = null;
        try {
            // The string is placed in the provider's SELECT list, so the statement selects all
            // columns from sms with LIMIT 0, and "--" comments out whatever the provider appends;
            // the cursor carries column names but no rows.
            String sql = "* from sms LIMIT 0 --";
            dataCursor = contentResolver.query(SMS_URI, new String[]{sql}, null, null, null);
            if (dataCursor != null && dataCursor.getColumnIndex(columnName) != -1) {
                isExist = true;
                return isExist;
            }
            isExist = false;
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            DBUtil.close(dataCursor);
        }
        return isExist;
    }

    @Override
    public List<SmsConversation> queryConversation(Long startTime, Long endTime, int limit, int offset) {
        List<SmsConversation> conversations = new ArrayList<SmsConversation>();
        String deleteWhere = "1=1";
        // The probe runs once; later calls reuse the cached answer.
        if (isExistDeletedColumn == null) {
            isExistDeletedColumn = isExistColumn("deleted");
        }
        // With the column present, only rows whose deleted flag is 0 are counted; otherwise "1=1"
        // keeps the appended clause valid.
        if (isExistDeletedColumn != null && isExistDeletedColumn) {
            deleteWhere = "deleted == 0";
        }
        StringBuffer queryWhere = new StringBuffer();
        queryWhere.append(deleteWhere);
        // The time filter applies only when both bounds are given, and both bounds are strict, so
        // a message dated exactly startTime or endTime is excluded.
        if (startTime != null && endTime != null) {
            queryWhere.append(" and a.date < ").append(endTime);
            queryWhere.append(" and a.date > ").append(startTime);
        }
        // The whole query rides in the projection: it joins sms to threads, drops rows without an
        // address and drafts (type 3), counts messages per thread, sorts by message date, applies
        // the page, and ends with "--" to comment out the provider's remainder. Result columns 0
        // to 6 match the reads below.
        String projection = "count(1) AS smsCount," +
                "a.address, a.body, b._id, b.recipient_ids, a.date as sms_date, b.date as thread_date " +
                "from sms AS a,threads AS b where a.thread_id=b._id and a.address is not null and (a.type !=3) " +
                "and " + queryWhere.toString() + "  GROUP BY b._id ORDER BY  a.date desc LIMIT " + limit
                + " OFFSET " + offset + " --";
        Cursor cursor = null;
        try {
            // There is no null check, so a null cursor throws into the catch, which logs it and
            // returns the list empty or partly filled.
            cursor = contentResolver.query(SMS_URI, new String[]{projection}, null, null, null);
            while (cursor.moveToNext()) {
                SmsConversation s = new SmsConversation();
                s.setCount(cursor.getInt(0));
                s.setAddress(cursor.getString(1));
                s.setContent(cursor.getString(2));
                s.setThreadId(cursor.getInt(3));
                s.setAddressIds(cursor.getString(4));
                s.setSmsDate(cursor.getLong(5));
                s.setThreadDate(cursor.getLong(6));
                conversations.add(s);
            }
            return conversations;
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            DBUtil.close(cursor);
        }
        return conversations;
    }

    @Override
    public List<SmsConversation> queryConversation(int limit, int offset) {
        return queryConversation(null, null, limit, offset);
    }

    @Override
    public void buildDeleteSms2Opertions(List<ContentProviderOperation> ops, int smsId) {
        // The delete is only recorded here; nothing runs until the caller applies the batch.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(SMS_URI)
            .withSelection("_id=?", new String[]{String.valueOf(smsId)});
        ops.add(builder.build());
    }

    @Override
    public int asycDeleteSms(List<Integer> delSmsList) {
        // The ids are joined into one IN list, so [4, 7, 9] gives "_id in (4, 7, 9)"; the return
        // value is the number of rows the provider reports deleted.
        StringBuffer idSb = new StringBuffer();
        int count = delSmsList.size();
        for (int i = 0; i < count; i++) {
            Integer smsId = delSmsList.get(i);
            if (i > 0) {
                idSb.append(", ");
            }
            idSb.append(smsId);
        }
        return contentResolver.delete(SMS_URI, "_id in (" + idSb + ")", null);
    }

    @Override
    public void buildInsertSms2Opertions(List<ContentProviderOperation> ops, Sms sms) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
            .newInsert(SMS_URI);
        // "seen" takes the same value as "read", and thread_id is set only when positive;
        // otherwise the provider picks the thread.
        builder.withValue("address", sms.getAddress());
        builder.withValue("date", sms.getDate());
        builder.withValue("type", sms.getType());
        builder.withValue("subject", sms.getSubject());
        builder.withValue("body", sms.getBody());
        builder.withValue("service_center", sms.getServiceCenter());
        builder.withValue("locked", sms.getLocked());
        builder.withValue("read", sms.getRead());
        builder.withValue("seen", sms.getRead());
        if (sms.getThreadId() > 0) {
            builder.withValue("thread_id", sms.getThreadId());
        }
        ops.add(builder.build());
    }

    @Override
    public void buildUpdateSms2Opertions(List<ContentProviderOperation> ops, Sms sms) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(SMS_URI);
        // The target rows are matched by type, body and date rather than by _id, and only locked
        // is changed, so every row matching all three is updated. For example, type 1 and date
        // 1500 give the arguments "1", the body and "1500".
        StringBuffer updateWhere = new StringBuffer();
        updateWhere.append("type").append(" = ? ");
        updateWhere.append(" and ").append("body").append(" = ? ");
        updateWhere.append(" and ").append("date").append(" = ? ");
        builder.withSelection(updateWhere.toString(), new String[]{new StringBuilder().append(sms.getType()).toString(),
            sms.getBody(), new StringBuilder().append(sms.getDate()).toString()});
        builder.withValue("locked", sms.getLocked());
        ops.add(builder.build());
    }

    /**
     * 根据电话号码查询该号码所属会话id
     * @param phoneNumber
     * @return
     */
    @Override
    public int queryThreadIdByPhoneNumber(String phoneNumber) {
        // The address is matched as a substring, so "12345" also matches "+8612345"; with no sort
        // order, the thread id comes from whichever matching row the provider returns first, and 0
        // means no match or an error.
        String queryWhere = "address like ?";
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(SMS_URI, SMS_FIELDS, queryWhere,
                    new String[]{"%" + phoneNumber + "%"}, null);
            if (cursor == null) {
                return 0;
            }
            int count = cursor.getCount();
            if (count == 0) {
                return 0;
            }
            if(cursor.moveToNext()) {
                Sms sms = cursorToSms(cursor);
                return sms.getThreadId();
            }
            return count;
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            DBUtil.close(cursor);
        }
        return 0;
    }

    @Override
    public int querySmsColumn() {
        int result = 0;
        Cursor cursor = null;
        try {
            // A null projection returns every column, so the result is the provider's column
            // count; unlike most reads here, exceptions are not caught.
            cursor = contentResolver.query(SMS_URI, null, null, null, null);
            if(cursor != null) {
               result = cursor.getColumnCount();
            }
        } finally {
            DBUtil.close(cursor);
        }
        return result;
    }

    @Override
    public String getAddressesByThreadId(int threadId){
        Cursor cursor = null;
        String addresses = "";
        try{
            String where = buildQueryWhere("thread_id=?");
            cursor = contentResolver.query(SMS_URI, new String[]{"address"}, where
                    , new String[]{String.valueOf(threadId)}, null);
            if(cursor!=null){
                StringBuffer buf = new StringBuffer();
                while(cursor.moveToNext()){
                    // Each address is formatted by SmsUtil.formatPhone and followed by a comma
                    // that is trimmed afterwards, so two messages give "a,b"; the list has one
                    // entry per message, repeats included, and is empty when no rows match.
                    buf.append(SmsUtil.formatPhone(cursor.getString(0))+",");
                }
                addresses = buf.toString();
                if (addresses.length() > 0) {
                    addresses = addresses.substring(0,addresses.length()-1);
                }
                return addresses;
            }
        }finally {
            DBUtil.close(cursor);
        }
        return addresses;
    }

    @Override
    public List<Sms> getSmsListByThreadId(int threadId) {
        Cursor cursor = null;
        List<Sms> smsList = new ArrayList<Sms>();
        try{
            String where = buildQueryWhere("thread_id=?");
            // Uses the same filter as getAddressesByThreadId and maps every row; exceptions
            // propagate to the caller.
            cursor = contentResolver.query(SMS_URI, SMS_FIELDS, where
                    , new String[]{String.valueOf(threadId)}, null);
            if(cursor!=null){
                while (cursor.moveToNext()) {
                    Sms sms = cursorToSms(cursor);
                    smsList.add(sms);
                }
                return smsList;
            }
        }finally {
            DBUtil.close(cursor);
        }
        return smsList;
    }
}
