/*
 * Plain holder for one festival image entry parsed from server JSON.
 */
package com.lenovo.calendar.festival;

public class FestivalImageItem {
    public String thumbUrl;
    public String festivalName;
    public int festivalCode;
    public int festivalImageId;
    public int uptime;
}
