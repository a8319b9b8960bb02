/*
 * Holds public static int fields whose values match the number in their names, so constant16 is
 * 16. None of them is final, so any class may reassign one at runtime, and every later reader sees
 * the new value.
 */
package com.lenovo.calendar.util;

public class Constants {
    public static int constant2 = 2;
    public static int constant3 = 3;
    public static int constant5 = 5;
    public static int constant6 = 6;
    public static int constant7 = 7;
    public static int constant8 = 8;
    public static int constant11 = 11;
    public static int constant16 = 16;
    public static int constant21 = 21;
    public static int constant22 = 22;
    public static int constant23 = 23;
    public static int constant24 = 24;
    public static int constant25 = 25;
    public static int constant31 = 31;
    public static int constant32 = 32;
    public static int constant33 = 33;
    public static int constant34 = 34;
    public static int constant35 = 35;
    public static int constant36 = 36;
}
