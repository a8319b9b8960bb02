package com.lenovo.calendar.numberPicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lenovo.calendar.R;

/**
 * Asks for the repeat unit: 0 day, 1 week, 2 month, 3 year.
 */
public class UnitPickerDialog {
    private final Activity activity;
    private final TypeListener listener;
    private final int type;

    public interface TypeListener {
        void onPickerTypeSelected(int type);
    }

    public UnitPickerDialog(Activity activity, TypeListener listener, int type) {
        this.activity = activity;
        this.listener = listener;
        this.type = type;
    }

    public void showPicker() {
        String[] units = {activity.getString(R.string.repeat_day), activity.getString(R.string.repeat_week),
                activity.getString(R.string.repeat_month), activity.getString(R.string.repeat_year)};
        new AlertDialog.Builder(activity).setSingleChoiceItems(units, type, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onPickerTypeSelected(which);
            }
        }).show();
    }
}
