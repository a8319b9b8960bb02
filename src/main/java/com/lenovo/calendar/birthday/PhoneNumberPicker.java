/*
 * Lets the user send an SMS to, or dial, one of a contact's phone numbers. showPhoneDialog queries
 * the contact's numbers and acts on the count: with none it opens the SMS list or the dialer, with
 * one it acts on that number at once, and with several it builds a picker whose list dialog shows
 * every number. The picker copies all cursor rows into PhoneEntry objects before the cursor is
 * closed. The dialog's click index then selects the entry in that same order; actionType 0 sends
 * an SMS and any other value dials.
 */
package com.lenovo.calendar.birthday;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberPicker implements DialogInterface.OnClickListener {
	
	/**
	 * Column order matters because PhoneEntry reads by index: number at 0, type at 1, custom label
	 * at 2 and the primary flag at 3.
	 */
	private static final String[] phoneProjection = {
		Phone.NUMBER,
		Phone.TYPE,
		Phone.LABEL,
		Phone.IS_PRIMARY,
	};
	
	private List<PhoneEntry> entries = new ArrayList<PhoneEntry>();
	private PhoneNumberAdapter adapter;
	private AlertDialog.Builder dialogBuilder;
	private Context context;
	//0:sms;1:dial
	private int actionType;
	
	/**
	 * The cursor must hold at least one row, since the do-while reads the first row before it
	 * checks moveToNext. context is assigned first because each PhoneEntry uses it to look up its
	 * type label.
	 */
	private PhoneNumberPicker(Context context, long contactId, int actionType, Cursor cursor) {
		this.context = context;
		this.actionType = actionType;
		cursor.moveToFirst();
		do {
			entries.add(new PhoneEntry(cursor));
		} while (cursor.moveToNext());
		adapter = new PhoneNumberAdapter(context, entries);
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(R.string.choose_phone_number);
		dialogBuilder.setAdapter(adapter, this);
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the clicked row position, and it matches the order of the entries list shown by
		// the adapter.
		String number = entries.get(which).number;
		performAction(context, number, actionType);
		dialog.dismiss();
	}
	
	private static void performAction(Context context, String number, int actionType) {
		switch (actionType) {
		case 0:
			BirthdayUtils.sendSms(context, number);
			break;
		default:
			BirthdayUtils.dialNumber(context, number);
			break;
		}
	}

	
	
	public static Dialog showPhoneDialog(Context context, long contactId, int actionType) {
		
		String[] seleArgs = {Long.toString(contactId)};
		// Selects only the phone rows whose RAW_CONTACT_ID equals the given id.
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, phoneProjection,
				Phone.RAW_CONTACT_ID+"=?", seleArgs, null);
		try{
			//如果没有可拨打的电话号码，则打开短信息或电话簿
			cursor.moveToFirst();
			int numberCount = cursor.getCount();
			if (numberCount < 1) {
				switch (actionType) 
				{
				case 0:
					BirthdayUtils.openSmsList(context);
					break;
				default:
					BirthdayUtils.openDialer(context);
					break;
				}
				return null;
			}
			// With exactly one row, the number in column 0 is used directly and no dialog is
			// shown, so null is returned.
			if (numberCount == 1) {
				String number = cursor.getString(0);
				performAction(context, number, actionType);
				return null;
			}
			
			// The picker is built inside the try, so every row is copied into entries before the
			// finally block closes the cursor; the returned dialog no longer needs it.
			PhoneNumberPicker selectDialog = new PhoneNumberPicker(context, contactId, actionType, cursor);
			AlertDialog dialog = selectDialog.dialogBuilder.create();
			dialog.show();
			DialogHelper.styleDialog(dialog);
			return dialog;
		}finally
		{
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	
	public class PhoneNumberAdapter extends BaseAdapter {
		private List<PhoneEntry> items;
		private LayoutInflater inflater;
		
		public PhoneNumberAdapter(Context context, List<PhoneEntry> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
			// Also assigns the outer picker's context, which here is the same context the picker
			// constructor passed in.
			PhoneNumberPicker.this.context = context;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids because the entries list is never reordered.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup par) {
			// Reuses a recycled row view when one is given and inflates the layout only when there
			// is none.
			if ( view == null ) {
				view = inflater.inflate(R.layout.contact_number_select_list_item, null);
			}
			PhoneEntry contactNumberItem = items.get(position);

			View primary_indicator = view.findViewById(R.id.primary_indicator);
			// The primary indicator is shown or hidden on every call, so a recycled view never
			// keeps the state of an earlier row.
			if ( contactNumberItem.primary ) {
				primary_indicator.setVisibility(View.VISIBLE);
			} else {
				primary_indicator.setVisibility(View.GONE);
			}

			TextView textViewType = (TextView) view.findViewById(R.id.type);
			textViewType.setText(contactNumberItem.label);

			TextView textViewNumber = (TextView) view.findViewById(R.id.number);
			textViewNumber.setText(contactNumberItem.number);	

			return view;
		}
	}

	private class PhoneEntry {
		public final String label;
		public final String number;
		public final int type;
		public final boolean primary;
		
		private PhoneEntry(String number, int type, boolean isPrimary, String cutomLabel) { 
			this.number = number;
			this.type = type;
			this.primary = isPrimary;
			// Phone.getTypeLabel returns the custom label for a custom-type number, and otherwise
			// returns the localized name of the type.
			this.label = (String) Phone.getTypeLabel(context.getResources(), this.type, cutomLabel);
		}

		public PhoneEntry(Cursor cursor) {
			// A nonzero IS_PRIMARY value in column 3 marks the number as primary.
			this(cursor.getString(0), cursor.getInt(1), cursor.getInt(3)!=0, cursor.getString(2));
		}
	}
	
}
