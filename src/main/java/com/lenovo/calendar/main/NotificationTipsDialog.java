/*
 * Wraps an AlertDialog that invites the user to open this app's system settings page and reports
 * the choice to a PromptListener. The constructor builds the dialog, show() displays and styles
 * it, and both buttons route through dismissAndNotify. The listener is called only while the
 * dialog is still showing, so each showing reports at most once; cancelling with back or calling
 * dismiss() closes it without a report.
 */
package com.lenovo.calendar.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.DialogHelper;

public class NotificationTipsDialog {
    
    AlertDialog dialog;

    PromptListener listener;

    /**
     * listener must be non-null: dismissAndNotify calls it without a check.
     */
    protected NotificationTipsDialog(final Context context, PromptListener listener) {
        this.listener = listener;
        
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.noti_tips_title)
                .setMessage(R.string.noti_tips_msg)
                .setPositiveButton(R.string.positive_button_title, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Builds a "package:" URI with this app's package name, which opens
                            // the system details page for this app.
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                        // Runs even when the settings screen could not be started, so the listener
                        // still receives true in that case.
                        dismissAndNotify(true);
                    }
                })
                .setNegativeButton(R.string.postcard_dialog_download_negative, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAndNotify(false);
                    }
                })
                .setCancelable(true)
                .create();
    }
    
    protected void show() {
        if (dialog != null) {
            dialog.show();
            // Styling is applied after show(), once the dialog's window and buttons have been
            // created.
            DialogHelper.styleDialog(dialog);
        }
    }
    
    /**
     * Checking isShowing stops a second report when the dialog has already been dismissed.
     */
    protected void dismissAndNotify(boolean positive) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            listener.onResult(positive);
        }
    }
    
    protected void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    interface PromptListener {
        /**
         * enable is true after the positive button (whether or not settings opened) and false
         * after the negative one.
         */
        void onResult(boolean enable);
    }

}
