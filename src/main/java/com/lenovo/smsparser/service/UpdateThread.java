package com.lenovo.smsparser.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import com.lenovo.smsparser.model.CardRule;
import com.lenovo.smsparser.rule.SmsRecordManager;
import com.lenovo.smsparser.utils.CodeUtils;
import com.lenovo.smsparser.utils.HttpUtils2;
import com.lenovo.smsparser.utils.SmsLogger;
import com.lenovo.smsparser.utils.UpdateRecordPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the rules and airlines changed on the server since the database's init time, at most
 * once a day, and writes them into the rule database.
 */
public class UpdateThread extends Thread
{
    /** The SDK's server: rule updates, reports and the sync upload; the setting smsparser.server may point it elsewhere. */
    static String server()
    {
        return System.getProperty("smsparser.server", "http://smsparser.example") + "/smsparser/";
    }
    private static final long UPDATE_INTERVAL = DateUtils.DAY_IN_MILLIS;

    private final Context context;

    public UpdateThread(Context context)
    {
        super("SmsRecordUpdate");
        this.context = context;
    }

    @Override
    public void run()
    {
        long now = System.currentTimeMillis();
        if (now - UpdateRecordPrefs.getLastUpdateTime(context) < UPDATE_INTERVAL)
            return;
        SmsRecordManager manager = SmsRecordManager.getInstance(context);
        String reply = HttpUtils2.httpGet(server() + "rules?since=" + manager.getMappingInfo().dbInitTime
                + "&codes=" + CodeUtils.buildCodeList());
        if (reply == null)
            return;
        try
        {
            JSONObject json = new JSONObject(reply);
            JSONArray rules = json.optJSONArray("rules");
            List<CardRule> list = new ArrayList<CardRule>();
            for (int i = 0; rules != null && i < rules.length(); i++)
            {
                list.add(toRule(rules.getJSONObject(i)));
            }
            if (manager.updateSmsRecords(list))
            {
                manager.buildIndex();
            }
            saveAirlines(manager.getDatabase(), json.optJSONArray("airlines"));
            manager.updateDbInitTime(json.optLong("time", now));
            UpdateRecordPrefs.setLastUpdateTime(context, now);
        }
        catch (JSONException e)
        {
            SmsLogger.warn("UpdateThread", "bad update reply: " + e);
        }
    }

    private static CardRule toRule(JSONObject o)
    {
        CardRule rule = new CardRule();
        rule.regex = o.optString("regex");
        rule.number = o.optString("number");
        rule.keyvs = o.optString("keyvs");
        rule.type = o.optString("type");
        rule.title = o.optString("title");
        rule.subtitle = o.optString("subtitle");
        rule.words = o.optString("words");
        rule.smstitle = o.optString("smstitle");
        rule.uuid = o.optString("uuid");
        rule.status = o.optInt("status");
        return rule;
    }

    private static void saveAirlines(SQLiteDatabase db, JSONArray airlines) throws JSONException
    {
        for (int i = 0; airlines != null && i < airlines.length(); i++)
        {
            JSONObject o = airlines.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("code", o.getString("code"));
            values.put("name", o.optString("name"));
            values.put("icon", o.optString("icon"));
            values.put("link", o.optString("link"));
            db.insertWithOnConflict("airline", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
