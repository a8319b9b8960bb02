/*
 * Holds the content URI that points at the notes table of a content provider.
 */
package com.lenovo.calweather.util;

import android.net.Uri;

/**
 * 便签表的Uri
 */
public class NoteUris {

	public static final Uri NOTE_URI = Uri.parse("content://com.lenovo.calendar.notes.db/note_table");

}
