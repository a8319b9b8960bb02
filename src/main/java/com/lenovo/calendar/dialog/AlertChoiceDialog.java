package com.lenovo.calendar.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A list of choices from an array resource, shown when the bound view is tapped; OK hands the
 * choices to the listener.
 */
public class AlertChoiceDialog implements View.OnClickListener {
    public interface ChoiceListener {
        void onChoicesSelected(boolean[] result);
    }

    private final Activity activity;
    private final int arrayRes;
    private final boolean[] checked;
    private final ChoiceListener listener;
    private final boolean multiple;

    /**
     * @param multiple several choices, or a single one
     */
    public static AlertChoiceDialog newInstance(Activity activity, int arrayRes, boolean[] checked,
            ChoiceListener listener, boolean multiple) {
        return new AlertChoiceDialog(activity, arrayRes, checked, listener, multiple);
    }

    private AlertChoiceDialog(Activity activity, int arrayRes, boolean[] checked, ChoiceListener listener,
            boolean multiple) {
        this.activity = activity;
        this.arrayRes = arrayRes;
        this.checked = checked.clone();
        this.listener = listener;
        this.multiple = multiple;
    }

    public void bindToView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final boolean[] choice = checked.clone();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (multiple) {
            builder.setMultiChoiceItems(arrayRes, choice, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    choice[which] = isChecked;
                }
            });
        } else {
            int selected = -1;
            for (int i = 0; i < choice.length; i++) {
                if (choice[i]) {
                    selected = i;
                }
            }
            builder.setSingleChoiceItems(arrayRes, selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    java.util.Arrays.fill(choice, false);
                    choice[which] = true;
                }
            });
        }
        builder.setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.arraycopy(choice, 0, checked, 0, choice.length);
                        listener.onChoicesSelected(choice);
                    }
                }).show();
    }
}
