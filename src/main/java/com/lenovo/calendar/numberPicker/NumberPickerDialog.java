package com.lenovo.calendar.numberPicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks for a repeat interval; OK hands the picked value back with the caller's type code.
 */
public class NumberPickerDialog {
    private final Activity activity;
    private final ValueListener listener;
    private final int value;
    private final int type;

    public interface ValueListener {
        void onValueChanged(CustomRemindPicker picker, int value, int type);
    }

    public NumberPickerDialog(Activity activity, ValueListener listener, int value, int type) {
        this.activity = activity;
        this.listener = listener;
        this.value = value;
        this.type = type;
    }

    public void showPicker() {
        final CustomRemindPicker picker = new CustomRemindPicker(activity);
        picker.setValue(value);
        new AlertDialog.Builder(activity).setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onValueChanged(picker, picker.getValue(), type);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
