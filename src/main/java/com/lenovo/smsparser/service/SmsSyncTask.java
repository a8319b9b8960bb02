package com.lenovo.smsparser.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.smsparser.model.LeSmsEntity;
import com.lenovo.smsparser.rule.SmsDatabase;
import com.lenovo.smsparser.rule.SmsDatabaseHelper;
import com.lenovo.smsparser.utils.HttpUtils2;
import com.lenovo.smsparser.utils.SmsLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uploads the cached messages that gave no card, except those from black-listed numbers, and
 * removes them once the server took them. With wifiOnly it waits for Wi-Fi.
 */
public class SmsSyncTask implements Runnable
{
    private final Context context;

    public SmsSyncTask(Context context)
    {
        this.context = context;
    }

    @Override
    public void run()
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()
                || (SmsSyncService.wifiOnly && info.getType() != ConnectivityManager.TYPE_WIFI))
            return;
        SQLiteDatabase db = SmsDatabaseHelper.openWritable(context);
        List<LeSmsEntity> entities = new ArrayList<LeSmsEntity>();
        long maxId = 0;
        Cursor cursor = db.query(SmsDatabase.TABLE_SMS, null, null, null, null, null, "_id");
        try
        {
            while (cursor.moveToNext())
            {
                maxId = cursor.getLong(cursor.getColumnIndex("_id"));
                String number = cursor.getString(cursor.getColumnIndex("number"));
                if (Arrays.asList(SmsSyncService.blackList).contains(number))
                    continue;
                LeSmsEntity entity = new LeSmsEntity();
                entity.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
                entity.setNumber(number);
                entity.setBody(cursor.getString(cursor.getColumnIndex("body")));
                entity.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                entities.add(entity);
            }
        }
        finally
        {
            cursor.close();
        }
        try
        {
            if (!entities.isEmpty()
                    && HttpUtils2.httpPostMultipart(null, SmsReportTask.toJson(entities), UpdateThread.server() + "sync") == null)
                return;
        }
        catch (Exception e)
        {
            SmsLogger.warn("SmsSyncTask", "sync failed: " + e);
            return;
        }
        db.delete(SmsDatabase.TABLE_SMS, "_id<=?", new String[] { String.valueOf(maxId) });
    }
}
