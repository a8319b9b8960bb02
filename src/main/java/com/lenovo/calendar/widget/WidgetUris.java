package com.lenovo.calendar.widget;

import android.net.Uri;

/** The Uri the calendar widgets are told about settings changes with. */
public class WidgetUris {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lenovo.calendar.widget");
}
