package com.android.calendarcommon2;

import java.util.Calendar;

/**
 * Stand-in for the platform calendar's RFC 5545 RRULE value class (com.android.calendarcommon2,
 * served by no registry): parse() reads a rule into the public fields and toString() writes them
 * back. Only the parts the app uses: FREQ, UNTIL, COUNT, INTERVAL, WKST, BYDAY (with ordinals),
 * BYMONTHDAY and BYMONTH.
 */
public class EventRecurrence {
    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    public static final int SU = 0x010000;
    public static final int MO = 0x020000;
    public static final int TU = 0x040000;
    public static final int WE = 0x080000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    private static final String[] FREQ_NAMES = {null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};
    private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public int freq;
    public String until;
    public int count;
    public int interval;
    public int wkst;
    public int[] byday;
    public int[] bydayNum;
    public int bydayCount;
    public int[] bymonthday;
    public int bymonthdayCount;
    public int[] bymonth;
    public int bymonthCount;

    public static class InvalidFormatException extends RuntimeException {
        InvalidFormatException(String msg) {
            super(msg);
        }
    }

    /** Calendar.SUNDAY .. Calendar.SATURDAY to SU .. SA. */
    public static int calendarDay2Day(int day) {
        if (day < Calendar.SUNDAY || day > Calendar.SATURDAY) {
            throw new IllegalArgumentException("bad day argument: " + day);
        }
        return SU << (day - Calendar.SUNDAY);
    }

    public void parse(String recur) {
        freq = 0;
        until = null;
        count = 0;
        interval = 0;
        wkst = 0;
        byday = null;
        bydayNum = null;
        bydayCount = 0;
        bymonthday = null;
        bymonthdayCount = 0;
        bymonth = null;
        bymonthCount = 0;
        if (recur.toUpperCase().startsWith("RRULE:")) {
            recur = recur.substring(6);
        }
        for (String part : recur.split(";")) {
            if (part.length() == 0) {
                continue;
            }
            int eq = part.indexOf('=');
            if (eq <= 0) {
                throw new InvalidFormatException("Missing LHS in " + part);
            }
            String name = part.substring(0, eq).toUpperCase();
            String value = part.substring(eq + 1);
            if (name.equals("FREQ")) {
                freq = 0;
                for (int i = 1; i < FREQ_NAMES.length; i++) {
                    if (FREQ_NAMES[i].equals(value)) {
                        freq = i;
                    }
                }
                if (freq == 0) {
                    throw new InvalidFormatException("Invalid FREQ value: " + value);
                }
            } else if (name.equals("UNTIL")) {
                until = value;
            } else if (name.equals("COUNT")) {
                count = parseInt(value);
            } else if (name.equals("INTERVAL")) {
                interval = parseInt(value);
            } else if (name.equals("WKST")) {
                wkst = parseDay(value);
            } else if (name.equals("BYDAY")) {
                String[] days = value.split(",");
                bydayCount = days.length;
                byday = new int[bydayCount];
                bydayNum = new int[bydayCount];
                for (int i = 0; i < bydayCount; i++) {
                    String d = days[i];
                    int split = d.length() - 2;
                    byday[i] = parseDay(d.substring(split));
                    bydayNum[i] = split == 0 ? 0 : parseInt(d.substring(d.startsWith("+") ? 1 : 0, split));
                }
            } else if (name.equals("BYMONTHDAY")) {
                bymonthday = parseList(value);
                bymonthdayCount = bymonthday.length;
            } else if (name.equals("BYMONTH")) {
                bymonth = parseList(value);
                bymonthCount = bymonth.length;
            }
        }
        if (freq == 0) {
            throw new InvalidFormatException("Must specify a FREQ value");
        }
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("FREQ=").append(FREQ_NAMES[freq]);
        if (wkst != 0) {
            s.append(";WKST=").append(dayName(wkst));
        }
        if (until != null) {
            s.append(";UNTIL=").append(until);
        }
        if (count != 0) {
            s.append(";COUNT=").append(count);
        }
        if (interval != 0) {
            s.append(";INTERVAL=").append(interval);
        }
        if (bydayCount > 0) {
            s.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) {
                    s.append(',');
                }
                if (bydayNum != null && bydayNum[i] != 0) {
                    s.append(bydayNum[i]);
                }
                s.append(dayName(byday[i]));
            }
        }
        appendList(s, "BYMONTHDAY", bymonthday, bymonthdayCount);
        appendList(s, "BYMONTH", bymonth, bymonthCount);
        return s.toString();
    }

    private static void appendList(StringBuilder s, String name, int[] values, int count) {
        if (count > 0) {
            s.append(';').append(name).append('=');
            for (int i = 0; i < count; i++) {
                s.append(i > 0 ? "," : "").append(values[i]);
            }
        }
    }

    private static String dayName(int day) {
        return DAY_NAMES[Integer.numberOfTrailingZeros(day >> 16)];
    }

    private static int parseDay(String name) {
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if (DAY_NAMES[i].equals(name)) {
                return SU << i;
            }
        }
        throw new InvalidFormatException("Invalid day: " + name);
    }

    private static int[] parseList(String value) {
        String[] parts = value.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = parseInt(parts[i]);
        }
        return result;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.startsWith("+") ? value.substring(1) : value);
        } catch (NumberFormatException e) {
            throw new InvalidFormatException("Invalid integer: " + value);
        }
    }
}
