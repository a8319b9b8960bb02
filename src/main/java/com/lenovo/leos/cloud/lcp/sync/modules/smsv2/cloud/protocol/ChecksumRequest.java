/*
 * Holds the JSON body of an SMS checksum request and offers helpers that fill it. The constructor
 * sets device_id and pid. addSms2Request folds one message at a time into a per-month, per-phone
 * summary of count, summed timestamp and locked timestamps. addType and addPhoneList set the
 * request kind and phone filter. toString and toBytes serialise the body, with toBytes using
 * UTF-8.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChecksumRequest implements SmsProtocol {
    
    /**
     * Shape: device_id, pid, type, phonelist array, and data, an array of {month, data: [{phone,
     * nums, timesum, locked}]}.
     */
    JSONObject requestBody = new JSONObject();
    
    public ChecksumRequest(String deviceId, String pid) {
        try {
            requestBody.put("device_id", deviceId);
            requestBody.put("pid", pid);
        } catch (JSONException e) {
            // 永远不会抛出
            throw new IllegalStateException("Unexcepted JSONException occured", e);
        }
    }
    
    /**
     * JSONObject.put replaces any earlier value, so only the last type set is sent.
     */
    public void addType(String type) {
        try {
            requestBody.put("type", type);
        } catch(JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    @Override
    public String toString() {
        return requestBody.toString();
    }

    @Override
    public byte[] toBytes() {
        String s = requestBody.toString();
        byte[] result;
        try {
            result = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    /**
     * @param month 月份
     * @param phone 电话号码
     * @param num 校验的短信数量
     * @param timeSum 校验的短信时间戳累加综合
     * @param locked 加锁短信的时间戳
     */
    public void addMonthData(String month, String phone, int num, long timeSum, List<Long> locked) {
        try {
            JSONObject item = getMonthDataHolder(month);
            JSONObject itemData = new JSONObject();
            itemData.put("phone", phone);
            itemData.put("nums", num);
            itemData.put("timesum", timeSum);
            if (locked != null && locked.size() > 0) {
                JSONArray lockeds = new JSONArray();
                for (Long l : locked) {
                    lockeds.put(l);
                }
                itemData.put("locked", lockeds);
            }
            JSONArray itemDatas = item.optJSONArray("data");
            itemDatas.put(itemData);
        } catch (JSONException je) {
            throw new IllegalArgumentException(je);
        }
    }
    
    public void addSms2Request(Sms sms) {
        if (sms == null) {
            return;
        }
        String smsPhone = sms.getAddress();
        long smsDate = sms.getDate();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
        // Formatted in the device's default time zone, so the month a message falls into depends
        // on that zone.
        String month = dateFormat.format(smsDate);//当前短信日期格式化之后的形式
        // Truncates to whole seconds before summing, for example 1234567 ms becomes 1234000.
        long l = smsDate /1000;
        try {
            smsDate = l * 1000;
            JSONObject monthData = getMonthDataHolder(month);
            JSONArray monthContactPhoneDataList = monthData.optJSONArray("data");
            boolean isSuccessAdd = false;
            for (int i=0; i< monthContactPhoneDataList.length(); i++){
                JSONObject monthContactData = monthContactPhoneDataList.optJSONObject(i);
                // A non-object slot is replaced by a detached empty object whose phone is "", so
                // it does not match a non-empty address.
                if (monthContactData == null) {
                    monthContactData = new JSONObject();
                }
                String requestPhone = monthContactData.optString("phone");
                // Exact string match on the raw address, so differently written forms of one
                // number get separate entries.
                if (smsPhone.equals(requestPhone)) {
                    findAndAddSms2Request(monthContactData, smsDate, smsPhone, sms.getLocked());
                    isSuccessAdd = true;
                    break;
                }
            }
            // No existing entry for this phone in the month, so a fresh one is filled and
            // appended.
            if (! isSuccessAdd) {
                JSONObject monthContactData = new JSONObject();
                findAndAddSms2Request(monthContactData, smsDate, smsPhone, sms.getLocked());
                monthContactPhoneDataList.put(monthContactData);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Accumulates into the entry. Two messages at 1000 and 2000 ms give nums 2 and timesum 3000.
     * The phone is set only if the entry has none yet.
     */
    private void findAndAddSms2Request(JSONObject monthContactData, long smsDate, String smsPhone, int locked) throws JSONException{
        if (monthContactData != null) {
            String requestPhone = monthContactData.optString("phone");
            if (TextUtils.isEmpty(requestPhone)) {
                requestPhone = smsPhone;
                monthContactData.put("phone", requestPhone);
            }
            int requestNums = monthContactData.optInt("nums");
            requestNums++;
            monthContactData.put("nums", requestNums);
            long requestTimesum = monthContactData.optLong("timesum");
            requestTimesum += smsDate;
            monthContactData.put("timesum", requestTimesum);
            // Only a lock value of exactly 1 records the timestamp in the locked array, which is
            // created on first use.
            if (locked == 1) {
                JSONArray requestLocked = monthContactData.optJSONArray("locked");
                if (requestLocked == null) {
                    requestLocked = new JSONArray();
                }
                requestLocked.put(smsDate);
                monthContactData.put("locked", requestLocked);
            }
        }
    }
    
    /**
     * Linear search by month string; a missing month gets a new holder with an empty data array,
     * appended and returned, so later calls reuse it.
     */
    public JSONObject getMonthDataHolder(String month) throws JSONException{
        JSONArray items = getDataArray();
        int size = items.length();
        for (int i = 0; i < size; i++) {
            JSONObject item = items.getJSONObject(i);
            String m = item.optString("month");
            if (m != null && m.equals(month)) {
                return item;
            }
        }
        JSONObject item = new JSONObject();
        item.put("month", month);
        item.put("data", new JSONArray());
        items.put(item);
        return item;
    }
    
    /**
     * Creates and attaches the top-level data array on first use, so callers never see null.
     */
    public  JSONArray getDataArray() throws JSONException {
        JSONArray data = requestBody.optJSONArray("data");
        if (data == null) {
            data = new JSONArray();
            requestBody.put("data", data);
        }
        return data;
    }
    
    public void addPhoneList(String address) {
        try {
            JSONArray data = getPhoneListArray();
            data.put(address);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    /**
     * Created lazily like the data array, so phonelist is absent until addPhoneList is called.
     */
    private JSONArray getPhoneListArray() throws JSONException {
        JSONArray data = requestBody.optJSONArray("phonelist");
        if (data == null) {
            data = new JSONArray();
            requestBody.put("phonelist", data);
        }
        return data;
    }
}
