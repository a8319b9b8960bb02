package com.lenovo.smsparser.service;

import android.os.Handler;
import android.os.Looper;

import com.lenovo.smsparser.SmsParserManager;
import com.lenovo.smsparser.model.LeSmsEntity;
import com.lenovo.smsparser.utils.HttpUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Uploads messages the user reports as parsed wrongly, on its own thread; the listener is called
 * on the main thread.
 */
public class SmsReportTask
{
    private final List<LeSmsEntity> entities;

    public SmsReportTask(List<LeSmsEntity> entities)
    {
        this.entities = entities;
    }

    /**
     * The messages as the JSON array the server takes.
     */
    static byte[] toJson(List<LeSmsEntity> entities) throws JSONException
    {
        JSONArray array = new JSONArray();
        for (LeSmsEntity entity : entities)
        {
            array.put(new JSONObject().put("msgId", entity.getMsgId()).put("number", entity.getNumber())
                    .put("body", entity.getBody()).put("date", entity.getDate()));
        }
        return array.toString().getBytes();
    }

    public void report(final SmsParserManager.OnReportSmsListener listener)
    {
        final Handler main = new Handler(Looper.getMainLooper());
        final String url = UpdateThread.server() + "report";
        new Thread("SmsReport")
        {
            @Override
            public void run()
            {
                String reply = null;
                boolean success = false;
                try
                {
                    reply = HttpUtils2.httpPostMultipart(null, toJson(entities), url);
                    success = reply != null && new JSONObject(reply).optBoolean("success");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                final boolean networkError = reply == null;
                final boolean result = success;
                main.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listener == null)
                            return;
                        if (networkError)
                            listener.onNetworkError(url);
                        else
                            listener.onReportResult(result);
                    }
                });
            }
        }.start();
    }
}
