package com.lenovo.calendar.sms;

import android.text.format.Time;

import com.lenovo.calendar.reminder.ReminderUtils;

/**
 * Orders SMS events: category 1 comes before category 0, then events today or later before past
 * ones, then earlier day first, then lower priority value, then startTime. compareTo accepts only
 * SmsEvent; any other type throws ClassCastException.
 */
public class SmsEvent implements Comparable{
    public long startTime;
    public String address;
    public String body;
    public long startMillis; //start time in milliseconds, used to judge its temporal order
    public int timeMode; //used with startMillis to compute the next start time
    public int type;
    public long priority;
    public int category;
    public int status;
    public int flag;
    public boolean read;
    public long resolvedTime = -1; //while -1, the next start time is computed from startMillis and timeMode

    @Override
    public int compareTo(Object obj){
        SmsEvent event = (SmsEvent)obj;
        return this.compareWith(event);
    }

    /**
     * Category values other than 0 and 1 skip the first rule.
     */
    public int compareWith(SmsEvent event){
        //category 1 sorts before category 0
        if(event.category == 0 && this.category == 1){
            return -1;
        } else if (event.category == 1 && this.category == 0) {
            return 1;
        }
        // Only resolvedTime == -1 matters here, and it means the next monthly occurrence is
        // computed. Any other value means startMillis is used as is.
        long startMillis = this.startMillis;
        long compareStartMillis = event.startMillis;

        //parse monthly start time to get next start time
        if(this.resolvedTime == -1){
            startMillis = ReminderUtils.getNextMonthlyMillis(this.startMillis, this.timeMode);
        }
        if(event.resolvedTime == -1){
            compareStartMillis = ReminderUtils.getNextMonthlyMillis(event.startMillis, event.timeMode);
        }

        Time eventTime = new Time();
        eventTime.set(startMillis);
        Time compareTime = new Time();
        compareTime.set(compareStartMillis);
        Time currentTime = new Time();
        currentTime.setToNow();


        // Julian days use each time's local GMT offset, so events are compared by local calendar
        // day, not by milliseconds. Example: an event tomorrow sorts before one from yesterday,
        // even though yesterday is earlier.
        int julianStartDay = Time.getJulianDay(startMillis, eventTime.gmtoff);
        int julianCompareDay = Time.getJulianDay(compareStartMillis, compareTime.gmtoff);
        int currentDay = Time.getJulianDay(currentTime.toMillis(true), currentTime.gmtoff);

        if(julianCompareDay < currentDay && julianStartDay >= currentDay){
            return -1;  //future over history
        }else if(julianCompareDay >= currentDay && julianStartDay < currentDay){
            return 1;
        }else if(julianStartDay < julianCompareDay){
            return -1;   //earlier day comes first
        }else if (julianStartDay > julianCompareDay){
            return 1;
        }else {
            if (event.priority != this.priority) {
                return (this.priority < event.priority ? -1 : 1);
            } else {
                return (this.startTime < event.startTime ? -1 : (this.startTime == event.startTime ? 0 : 1));
            }
        }
    }
}
