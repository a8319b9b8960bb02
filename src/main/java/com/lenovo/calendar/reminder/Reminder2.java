/*
 * Holds one reminder row as public fields and gives reminders a list order. Reminders with the
 * alarm on come first, then those with a positive next alarm time, earliest first. Ties are broken
 * by id.
 */
package com.lenovo.calendar.reminder;

public class Reminder2 implements Comparable {

    public long id;
    public int type;
    public String title;
    public String description;
    public long startDate;
    public int hasAlarm; // 0 alarm off, 1 alarm on
    public int alarmTime;
    public int alarmType;
    public long nextAlarmTime;
    public int state; // 1 for lunar dates

    @Override
    public int compareTo(Object o) {
        Reminder2 another = (Reminder2) o;
        return compareByNextAlarm(another);
    }

    /**
     * The result is only ever -1 or 1, never 0. For example, with both alarms on and next alarm
     * times 500 and 300, the reminder at 500 gets 1 and sorts after the other. Other hasAlarm
     * values fall through to the time checks.
     */
    public int compareByNextAlarm(Reminder2 another) {
        int ret = -1;
        if ((another.hasAlarm == 0 && hasAlarm == 1)) {
            ret = -1;
        } else if ((another.hasAlarm == 1 && hasAlarm == 0)) {
            ret = 1;
        } else if (another.nextAlarmTime <= 0 && nextAlarmTime > 0) {
            ret = -1;
        } else if (another.nextAlarmTime > 0 && nextAlarmTime <= 0) {
            ret = 1;
        } else if (another.nextAlarmTime == nextAlarmTime) {
            ret = (id < another.id) ? -1 : 1;
        } else {
            ret = (nextAlarmTime < another.nextAlarmTime) ? -1 : 1;
        }
        return ret;
    }
}
