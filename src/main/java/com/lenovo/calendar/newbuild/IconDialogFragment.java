package com.lenovo.calendar.newbuild;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lenovo.calendar.R;

/**
 * Icon picker of a reminder's title: lists the icons of R.array.reminder_icon_names (drawable
 * names) and hands the chosen name to the listener; "cancel" when the icon is removed.
 */
public class IconDialogFragment extends DialogFragment {

	public interface OnIconSelectedListener {
		void onIconSelected(String name);
	}

	private OnIconSelectedListener listener;

	public static IconDialogFragment newInstance(Context context, OnIconSelectedListener listener) {
		IconDialogFragment fragment = new IconDialogFragment();
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String[] names = getResources().getStringArray(R.array.reminder_icon_names);
		return new AlertDialog.Builder(getActivity())
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onIconSelected(names[which]);
						}
					}
				})
				.setNegativeButton(R.string.remove_icon, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onIconSelected("cancel");
						}
					}
				})
				.create();
	}
}
