package com.lenovo.calendar.day;

/**
 * One entry of a day's list: a system event, reminder, birthday, card, festival, almanac line,
 * note, subscription or ad, told apart by its type code (1 birthday, 3 credit card, 5/41
 * reminder, 6 event, 8/9/10 festival or solar term, 11 almanac, 17 subscription, 18 ticket, 33
 * note, 40 ad...). It sorts by priority, then by time of day.
 */
public class CalendarEvent extends DayEventSortKey {

    public boolean hidden;
    public String remark;
    public int julianDay;
    public String mark;
    public int year;
    public int month;
    public int monthDay;
    public int dateOfMonth;
    public int displayType;
    public boolean allowDelete;
    public String airQuality;
    public String weatherCity;
    public String weatherInfo;
    public String tag;

    private int type;
    private String title;
    private String text;
    private long eventId;
    private long endTime = -1;
    private int startDay;
    private int endDay;
    private int allDay;
    private String rrule;
    private String eventTimezone;
    private int color;
    private String[] picturePaths = new String[5];
    private String voicePath;
    private int noteId;
    private long noteTime;
    private String channelLink;
    private String channelName;
    private long channelId;
    private boolean channelOn;
    private int channelTemplate;
    private String topImgUrl;
    private String detail;
    private boolean showDetail;
    private boolean hasReminder;
    private boolean reminderOn;
    private int alarmTime;
    private int alarmType;
    private String iconType;
    private String countDownTip;
    private int lunar;
    private int lunarYear;
    private int lunarMonth;
    private int lunarDay;
    private int festivalId;
    private String description;
    private boolean current;

    public CalendarEvent() {
    }

    public CalendarEvent(int type) {
        this.type = type;
    }

    /** A dated line (festival, solar term...): its text and solar date, month 1-based. */
    public CalendarEvent(int type, String text, int year, int month, int day) {
        this.type = type;
        this.title = text;
        this.text = text;
        this.year = year;
        this.month = month;
        this.monthDay = day;
    }

    /** A lunar festival line: also its lunar date and festival id. */
    public CalendarEvent(int type, String text, int year, int month, int day, int lunarYear,
                         int lunarMonth, int lunarDay, int festivalId) {
        this(type, text, year, month, day);
        this.lunarYear = lunarYear;
        this.lunarMonth = lunarMonth;
        this.lunarDay = lunarDay;
        this.festivalId = festivalId;
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public long getEventId() { return eventId; }
    public void setEventId(long eventId) { this.eventId = eventId; }
    public long getStartTime() { return beginTime; }
    public void setStartTime(long startTime) { this.beginTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public void setStartDay(int startDay) { this.startDay = startDay; }
    public void setEndDay(int endDay) { this.endDay = endDay; }
    public int getAllDay() { return allDay; }
    public void setAllDay(int allDay) { this.allDay = allDay; }
    public void setRrule(String rrule) { this.rrule = rrule; }
    public void setEventTimezone(String eventTimezone) { this.eventTimezone = eventTimezone; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public String getPicturePath1() { return picturePaths[0]; }
    public void setPicturePath1(String path) { picturePaths[0] = path; }
    public String getPicturePath2() { return picturePaths[1]; }
    public String getPicturePath3() { return picturePaths[2]; }
    public String getPicturePath4() { return picturePaths[3]; }
    public String getPicturePath5() { return picturePaths[4]; }
    public String getVoicePath() { return voicePath; }
    public long getNoteTime() { return noteTime; }
    public int getChannelTemplate() { return channelTemplate; }
    public String getTopImgUrl() { return topImgUrl; }
    public String getDetail() { return detail; }
    public boolean getShowDetail() { return showDetail; }
    public void setPicturePath2(String path) { picturePaths[1] = path; }
    public void setPicturePath3(String path) { picturePaths[2] = path; }
    public void setPicturePath4(String path) { picturePaths[3] = path; }
    public void setPicturePath5(String path) { picturePaths[4] = path; }
    public void setVoicePath(String voicePath) { this.voicePath = voicePath; }
    public int getNoteId() { return noteId; }
    public void setNoteId(int noteId) { this.noteId = noteId; }
    public void setNoteTime(long noteTime) { this.noteTime = noteTime; }
    public String getLinkUrl() { return channelLink; }
    public void setChannelLink(String channelLink) { this.channelLink = channelLink; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public long getChannelId() { return channelId; }
    public void setChannelId(long channelId) { this.channelId = channelId; }
    public boolean getChannelOn() { return channelOn; }
    public void setChannelOn(boolean channelOn) { this.channelOn = channelOn; }
    public void setChannelPriority(int priority) { setPriority(priority); }
    public void setChannelTemplate(int channelTemplate) { this.channelTemplate = channelTemplate; }
    public void setTopImgUrl(String topImgUrl) { this.topImgUrl = topImgUrl; }
    public void setDetail(String detail) { this.detail = detail; }
    public void setShowDetail(boolean showDetail) { this.showDetail = showDetail; }
    public boolean getHasReminder() { return hasReminder; }
    public void setHasReminder(boolean hasReminder) { this.hasReminder = hasReminder; }
    public boolean getReminderOn() { return reminderOn; }
    public void setReminderOn(boolean reminderOn) { this.reminderOn = reminderOn; }
    public void setAlarmTime(int alarmTime) { this.alarmTime = alarmTime; }
    public void setAlarmType(int alarmType) { this.alarmType = alarmType; }
    public String getIconType() { return iconType; }
    public void setIconType(String iconType) { this.iconType = iconType; }
    public String getCountDownTip() { return countDownTip; }
    public void setCountDownTip(String countDownTip) { this.countDownTip = countDownTip; }
    public void setJulianDay(int julianDay) { this.julianDay = julianDay; }
    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return monthDay; }
    public int getLunarYear() { return lunarYear; }
    public int getLunarMonth() { return lunarMonth; }
    public int getLunarDay() { return lunarDay; }
    public int getFestivalId() { return festivalId; }
    public int getLunar() { return lunar; }
    public void setLunar(int lunar) { this.lunar = lunar; }
    public void setDateOfMonth(int dateOfMonth) { this.dateOfMonth = dateOfMonth; }
    public void setDisplayType(int displayType) { this.displayType = displayType; }
    public String getContent() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setCurrent(boolean current) { this.current = current; }
    public void setTag(String tag) { this.tag = tag; }

    @Override
    public String toString() {
        return "CalendarEvent[type=" + type + ", title=" + title + ", begin=" + beginTime + "]";
    }
}
