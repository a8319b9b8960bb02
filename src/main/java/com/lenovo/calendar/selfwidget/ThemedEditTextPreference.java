/*
 * Extends the edit-text preference so that its dialog and text field are restyled each time the
 * dialog opens.
 */
package com.lenovo.calendar.selfwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.Log;

import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.calendar.util.DialogHelper;

public class ThemedEditTextPreference extends EditTextPreference {

    public ThemedEditTextPreference(Context context) {
        super(context);
    }

    @Override
    protected void showDialog(Bundle state) {
        Log.d("themedebug", "theme showDialog before ");
        super.showDialog(state);
        Log.d("themedebug", "theme showDialog after ");
        // getDialog returns a dialog only after super.showDialog has built and shown it, so the
        // styling must follow that call. The cast relies on the dialog being an AlertDialog.
        DialogHelper.styleDialog((AlertDialog) getDialog());
        // The highlight, drawing-cache background and background all take the colour reported by
        // ThemeManager2.
        getEditText().setHighlightColor(ThemeManager2.getInstance(getContext()).getThemeColor());
        getEditText().setDrawingCacheBackgroundColor(ThemeManager2.getInstance(getContext()).getThemeColor());
        getEditText().setBackgroundColor(ThemeManager2.getInstance(getContext()).getThemeColor());
    }


}
