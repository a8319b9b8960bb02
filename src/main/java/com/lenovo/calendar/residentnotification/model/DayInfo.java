/*
 * One forecast day: a date string, an int icon and a description, with a getter and setter for
 * each. The fields are package-private, so code in this package can also set them directly.
 */
package com.lenovo.calendar.residentnotification.model;

public class DayInfo{
    String date; int icon; String description;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
