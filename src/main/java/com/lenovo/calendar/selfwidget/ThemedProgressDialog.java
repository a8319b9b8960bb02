/*
 * Defines an AlertDialog whose content is a custom layout with a progress bar, styled by
 * DialogHelper, and a message view.
 */
package com.lenovo.calendar.selfwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.DialogHelper;

public class ThemedProgressDialog extends AlertDialog {
    ProgressBar progressBar;
    TextView messageView;
    public ThemedProgressDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        View view=getLayoutInflater().inflate(R.layout.theme_progress_dialog_layout,null);
        progressBar=(ProgressBar)view.findViewById(R.id.theme_progress);
        DialogHelper.styleProgressBar(context,progressBar);
        messageView=(TextView)view.findViewById(R.id.theme_message);
        // setView must run before the dialog is shown, which is why it happens in the constructor.
        setView(view);
    }

    /**
     * A String argument selects this overload and writes to the custom message view, while a plain
     * CharSequence goes to AlertDialog's own message.
     */
    public void setMessage(String msg){
        if (messageView!=null) {
            messageView.setText(msg);
        }
    }
}
