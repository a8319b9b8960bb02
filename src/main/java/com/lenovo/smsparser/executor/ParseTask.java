package com.lenovo.smsparser.executor;

import com.lenovo.smsparser.SmsParserManager;
import com.lenovo.smsparser.model.LeSmsEntity;

import java.util.concurrent.Callable;

/**
 * One message parsed through SmsParserManager.parseResult.
 */
public class ParseTask implements Callable<LeSmsEntity>
{
    private final SmsParserManager manager;
    private final long msgId;
    private final String number;
    private final String body;
    private final long date;

    public ParseTask(SmsParserManager manager, long msgId, String number, String body, long date)
    {
        this.manager = manager;
        this.msgId = msgId;
        this.number = number;
        this.body = body;
        this.date = date;
    }

    @Override
    public LeSmsEntity call()
    {
        return manager.parseResult(msgId, number, body, date);
    }
}
