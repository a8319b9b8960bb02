package com.lenovo.common;

/**
 * Ids of the app's JobScheduler jobs; each job has its own id.
 */
public class JobIds {
    public static final int APPLICATION_INITIAL_JOB_ID = 10;
    public static final int FIRST_BOOT_JOB_ID = 2;
    public static final int REGULAR_SMS_JOB_ID = 3;
    public static final int SMS_PARSER_JOB_ID = 4;
    public static final int CHECK_DUPLICATE_EVENT_JOB_ID = 5;
    public static final int FESTIVAL_ALARM_JOB_ID = 6;
    public static final int SMS_JOB_ID = 7;
    public static final int WEATHER_JOB_ID = 8;
    public static final int CHECK_NEXT_ALERT_JOB_ID = 9;
}
