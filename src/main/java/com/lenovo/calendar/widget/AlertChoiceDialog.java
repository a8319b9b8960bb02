package com.lenovo.calendar.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * List of choices that opens when the view it is attached to is tapped. With multiple, each item
 * is checked on its own and OK reports them all; otherwise a tap picks one item and closes it.
 */
public class AlertChoiceDialog {

    public interface ChoiceListener {
        void onChoiceChanged(boolean[] checkedItems);
    }

    private final Context context;
    private final CharSequence[] items;
    private final boolean[] checked;
    private final ChoiceListener listener;
    private final boolean multiple;
    private AlertDialog dialog;

    private AlertChoiceDialog(Context context, CharSequence[] items, boolean[] checked,
            ChoiceListener listener, boolean multiple) {
        this.context = context;
        this.items = items;
        this.checked = checked;
        this.listener = listener;
        this.multiple = multiple;
    }

    public static AlertChoiceDialog create(Context context, int arrayRes, boolean[] checked,
            ChoiceListener listener, boolean multiple) {
        return create(context, context.getResources().getTextArray(arrayRes), checked, listener, multiple);
    }

    public static AlertChoiceDialog create(Context context, CharSequence[] items, boolean[] checked,
            ChoiceListener listener, boolean multiple) {
        return new AlertChoiceDialog(context, items, checked, listener, multiple);
    }

    public void attachTo(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (multiple) {
            builder.setMultiChoiceItems(items, checked.clone(), null);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    dismiss(true);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
        } else {
            int selected = -1;
            for (int i = 0; i < checked.length; i++) {
                if (checked[i]) {
                    selected = i;
                }
            }
            builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    dialog.getListView().setItemChecked(which, true);
                    dismiss(true);
                }
            });
        }
        dialog = builder.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Closes the list; with notify the items checked in it are reported. */
    public void dismiss(boolean notify) {
        if (!isShowing()) {
            return;
        }
        for (int i = 0; i < checked.length; i++) {
            checked[i] = dialog.getListView().isItemChecked(i);
        }
        dialog.dismiss();
        if (notify) {
            listener.onChoiceChanged(checked.clone());
        }
    }
}
