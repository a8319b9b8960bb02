/*
 * Holds a reminder type code and display name for data binding; each setter stores the value, then
 * calls notifyPropertyChanged so bound views refresh.
 */
package com.lenovo.calendar.reminder;

import android.databinding.BaseObservable;

public class ReminderTypeViewModel extends BaseObservable {
    private int type = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        notifyPropertyChanged(13);
    }

    private String typeName;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
        notifyPropertyChanged(14);
    }
}
