/*
 * Holds one birthday record and builds lists of them from JSON. parseList creates one model per
 * array element and copies each key that is present into the matching field through its setter, so
 * absent keys stay at the Java defaults of 0, false or null. compareTo orders models by
 * daysLeftToBirthday alone, so sorting puts the nearest birthday first. The int fields isLunar,
 * ignoreYear and isLeapMonth are read as flags compared with 1 or 0, not as counts.
 */
package com.lenovo.calendar.birthday;

import android.text.TextUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BirthdayModel implements Serializable, Comparable {
    private long id;
    private String name;
    /**
     * The only value compareTo looks at, so two models with the same count compare as equal even
     * when every other field differs.
     */
    private int daysLeftToBirthday;
    private int hasAlarm;
    /**
     * 1 marks year, month and day as a lunar date and 0 as a solar one; the reminder screen
     * converts a lunar date to solar before formatting it.
     */
    private int isLunar;
    private boolean isTag = false;
    private int date;
    private long birthday;
    private boolean isChecked;
    /**
     * 1 means the year is not shown: the reminder screen then formats month and day only and skips
     * the zodiac year.
     */
    private int ignoreYear;
    /**
     * Both the setter and the getter pass the array reference through without copying it.
     */
    private byte[] photoBytes;
    private long contactId;
    private String phoneNum;
    private int sex;
    private String note;
    private int birthdayReminders;
    private String photoUri;
    /**
     * Read together with month, day and isLeapMonth to build a LunarDate when isLunar is 1.
     */
    private int year;
    private int month;// 1-12
    private int day;// 1-31
    private int photoType;
    private long alertTime;
    private int alertType;
    private int isLeapMonth;
    private int headIconType;

    @Override
    public int compareTo(Object another) {
        // The raw Comparable lets any Object in: another type throws ClassCastException here, and
        // null passes the cast but throws NullPointerException in compareDaysLeft.
        BirthdayModel temp = (BirthdayModel) another;
        return compareDaysLeft(temp);
    }

    /**
     * Returns 0 when the day counts are equal, so the result does not depend on which side is
     * the receiver.
     */
    public int compareDaysLeft(BirthdayModel other) {
        return daysLeftToBirthday < other.daysLeftToBirthday ? -1
                : (daysLeftToBirthday == other.daysLeftToBirthday ? 0 : 1);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDaysLeftToBirthday() {
        return daysLeftToBirthday;
    }

    public void setDaysLeftToBirthday(int daysLeftToBirthday) {
        this.daysLeftToBirthday = daysLeftToBirthday;
    }

    public int getHasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(int hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public int getIsLunar() {
        return isLunar;
    }

    public void setIsLunar(int isLunar) {
        this.isLunar = isLunar;
    }

    public boolean isTag() {
        return isTag;
    }

    public void setTag(boolean isTag) {
        this.isTag = isTag;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getIgnoreYear() {
        return ignoreYear;
    }

    public void setIgnoreYear(int ignoreYear) {
        this.ignoreYear = ignoreYear;
    }

    public byte[] getPhotoBytes() {
        return photoBytes;
    }

    public void setPhotoBytes(byte[] photoBytes) {
        this.photoBytes = photoBytes;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getBirthdayReminders() {
        return birthdayReminders;
    }

    public void setBirthdayReminders(int birthdayReminders) {
        this.birthdayReminders = birthdayReminders;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getPhotoType() {
        return photoType;
    }

    public void setPhotoType(int photoType) {
        this.photoType = photoType;
    }

    public long getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(long alertTime) {
        this.alertTime = alertTime;
    }

    public int getAlertType() {
        return alertType;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public int getIsLeapMonth() {
        return isLeapMonth;
    }

    public void setIsLeapMonth(int isLeapMonth) {
        this.isLeapMonth = isLeapMonth;
    }

    public int getHeadIconType() {
        return headIconType;
    }

    public void setHeadIconType(int headIconType) {
        this.headIconType = headIconType;
    }

    /**
     * Parses a JSON array of objects whose keys are the field names with an "m" prefix. A null or
     * empty body, or an array with no elements, returns null, never an empty list. The photo bytes
     * are an array of numbers, as Gson writes a byte array. Malformed JSON or a value of the wrong
     * type throws.
     */
    public static List<BirthdayModel> parseList(String body) throws Exception {
        List<BirthdayModel> list = null;
        if (!TextUtils.isEmpty(body)) {
            list = new ArrayList<BirthdayModel>();
            // A body that is not a JSON array throws here, and an element that is not an object
            // throws at getJSONObject; the exception leaves the method, so a single bad element
            // loses the whole list.
            JSONArray array = new JSONArray(body);
            int len = array.length();
            for (int i = 0; i < len; i++) {
                BirthdayModel bm = new BirthdayModel();
                JSONObject jo = array.getJSONObject(i);
                // Each has check leaves a missing key at the field's default, where a bare get
                // call would throw.
                if (jo.has("mId")) {
                    bm.setId(jo.getLong("mId"));
                }
                if (jo.has("mName")) {
                    bm.setName(jo.getString("mName"));
                }
                if (jo.has("mDaysLeftToBirthday")) {
                    bm.setDaysLeftToBirthday(jo.getInt("mDaysLeftToBirthday"));
                }
                if (jo.has("mHasAlarm")) {
                    bm.setHasAlarm(jo.getInt("mHasAlarm"));
                }
                if (jo.has("mIsLunar")) {
                    bm.setIsLunar(jo.getInt("mIsLunar"));
                }
                if (jo.has("mIsTag")) {
                    bm.setTag(jo.getBoolean("mIsTag"));
                }
                if (jo.has("mDate")) {
                    bm.setDate(jo.getInt("mDate"));
                }
                if (jo.has("mBirthday")) {
                    bm.setBirthday(jo.getLong("mBirthday"));
                }
                if (jo.has("mIsChecked")) {
                    bm.setChecked(jo.getBoolean("mIsChecked"));
                }
                if (jo.has("mIgnoreYear")) {
                    bm.setIgnoreYear(jo.getInt("mIgnoreYear"));
                }
                if (jo.has("mPhotoByte")) {
                    // org.json has no byte-array getter, so the element is turned back into JSON
                    // text for Gson to decode; a new Gson instance is made for each element that
                    // carries photo bytes.
                    bm.setPhotoBytes(new Gson().fromJson(jo.getJSONArray("mPhotoByte").toString(), byte[].class));
                }
                if (jo.has("mContactId")) {
                    bm.setContactId(jo.getLong("mContactId"));
                }
                if (jo.has("mPhoneNum")) {
                    bm.setPhoneNum(jo.getString("mPhoneNum"));
                }
                if (jo.has("mSex")) {
                    bm.setSex(jo.getInt("mSex"));
                }
                if (jo.has("mNote")) {
                    bm.setNote(jo.getString("mNote"));
                }
                if (jo.has("mBirthdayReminders")) {
                    bm.setBirthdayReminders(jo.getInt("mBirthdayReminders"));
                }
                if (jo.has("mPhotoUri")) {
                    bm.setPhotoUri(jo.getString("mPhotoUri"));
                }
                if (jo.has("mYear")) {
                    bm.setYear(jo.getInt("mYear"));
                }
                if (jo.has("mMonth")) {
                    bm.setMonth(jo.getInt("mMonth"));
                }
                if (jo.has("mDay")) {
                    bm.setDay(jo.getInt("mDay"));
                }
                if (jo.has("mPhotoType")) {
                    bm.setPhotoType(jo.getInt("mPhotoType"));
                }
                if (jo.has("mAlertTime")) {
                    bm.setAlertTime(jo.getLong("mAlertTime"));
                }
                if (jo.has("mAlertType")) {
                    bm.setAlertType(jo.getInt("mAlertType"));
                }
                if (jo.has("mIsLeapMonth")) {
                    bm.setIsLeapMonth(jo.getInt("mIsLeapMonth"));
                }
                if (jo.has("mHeadIconType")) {
                    bm.setHeadIconType(jo.getInt("mHeadIconType"));
                }
                list.add(bm);
            }
            // Each pass of the loop adds one model, so this is true only for an empty array; the
            // result is therefore either null or a non-empty list.
            if (list.size() <= 0) {
                list = null;
            }
        }
        return list;
    }
}
