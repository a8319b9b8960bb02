package com.lenovo.calendar.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.PrefUtils;

/**
 * The first-run guide: tells what the calendar shows and, once read, is not shown again and hands
 * on to its listener (the month-style chooser).
 */
public class WizardDialog {

    public interface WizardListener {
        void onFinished();
    }

    private WizardListener listener;

    public void setListener(WizardListener listener) {
        this.listener = listener;
    }

    public void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.wizard_title)
                .setMessage(R.string.wizard_message)
                .setCancelable(false)
                .setPositiveButton(R.string.wizard_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefUtils.setShowTipsHelper(activity.getApplicationContext(), false);
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }
                })
                .show();
    }
}
