/*
 * Holds sixteen integer codes with the values 0 to 15 and ten index values 0 to 9. CODE_TABLE
 * picks ten of the codes in ascending order, so the ten INDEX values match its ten positions.
 */
package com.lenovo.calendar.reminder;

public class ReminderCodes {
    public static int CODE_0 = 0;
    public static int CODE_1 = 1;
    public static int CODE_2 = 2;
    public static int CODE_3 = 3;
    public static int CODE_4 = 4;
    public static int CODE_5 = 5;
    public static int CODE_6 = 6;
    public static int CODE_7 = 7;
    public static int CODE_8 = 8;
    public static int CODE_9 = 9;
    public static int CODE_10 = 10;
    public static int CODE_11 = 11;
    public static int CODE_12 = 12;
    public static int CODE_13 = 13;
    public static int CODE_14 = 14;
    public static int CODE_15 = 15;

    public static int INDEX_0 = 0;
    public static int INDEX_1 = 1;
    public static int INDEX_2 = 2;
    public static int INDEX_3 = 3;
    public static int INDEX_4 = 4;
    public static int INDEX_5 = 5;
    public static int INDEX_6 = 6;
    public static int INDEX_7 = 7;
    public static int INDEX_8 = 8;
    public static int INDEX_9 = 9;

    /**
     * The table copies the CODE values when the class initialises, so assigning a CODE field later
     * leaves the table unchanged. Example: CODE_TABLE[INDEX_3] is CODE_7, which is 7.
     */
    public static int[] CODE_TABLE = {CODE_0, CODE_2, CODE_4, CODE_7, CODE_9, CODE_10, CODE_11, CODE_13,
            CODE_14, CODE_15};
}
