package com.lenovo.smsparser.utils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the free-form dates of card fields, such as "2017年3月5日 14:30", "03月05日", "2017-03-05 14:30"
 * or "14:30". A missing year or date is taken from the reference time.
 */
public class SmsDateParser
{
    private static final Pattern DATE = Pattern.compile(
            "(?:(\\d{4})\\s*[年/.-]\\s*)?(\\d{1,2})\\s*[月/.-]\\s*(\\d{1,2})\\s*[日号]?");
    private static final Pattern TIME = Pattern.compile("(\\d{1,2})\\s*[:：点时]\\s*(\\d{1,2})?");

    /**
     * @return the time in millis, or -1 when the text holds neither a date nor a time
     */
    public static long parseDateTime(String text, long nowMillis)
    {
        if (text == null)
            return -1;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(nowMillis);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        String rest = text;
        boolean found = false;
        Matcher date = DATE.matcher(text);
        if (date.find())
        {
            if (date.group(1) != null)
                c.set(Calendar.YEAR, Integer.parseInt(date.group(1)));
            c.set(Calendar.MONTH, Integer.parseInt(date.group(2)) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.group(3)));
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            rest = text.substring(date.end());
            found = true;
        }
        Matcher time = TIME.matcher(rest);
        if (time.find())
        {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.group(1)));
            c.set(Calendar.MINUTE, time.group(2) != null ? Integer.parseInt(time.group(2)) : 0);
            found = true;
        }
        return found ? c.getTimeInMillis() : -1;
    }
}
