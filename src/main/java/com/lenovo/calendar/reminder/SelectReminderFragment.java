/*
 * Shows the reminders delivered by ReminderLoader in a multiple-choice list and lets the user pick
 * several for a delete or export action. Every change in the checked rows goes through
 * updateSelectionUi, which updates the toolbar title, the action buttons and the select-all menu
 * item from the list view's checked count. The action button or btn1 opens a confirmation dialog.
 * Its OK button calls startOperation, which in delete mode maps checked positions to reminder ids
 * and runs DeleteEventsThread. That thread posts a message back to handler, which dismisses the
 * progress dialog, shows a toast and finishes the hosting activity. The mode comes from
 * newInstance/setMode or from the argument bundle read in onAttach.
 */
package com.lenovo.calendar.reminder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectReminderFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks, View.OnClickListener {
	private static final int MODE_DELETE = 1;
	private static final int MODE_EXPORT = 2;
	private static final String BUNDLE_KEY_MODE = "bundle_key_mode";
	/**
	 * Created in startOperation; handler acts only while this dialog is showing.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * This same list instance is handed to the adapter and refilled in place by updateList, so
	 * list view positions match indices here; startOperation relies on that.
	 */
	ArrayList<Reminder2> reminders;
	/**
	 * Saved and restored across instance state under BundleStateIsSelectAll.
	 */
	private boolean isSelectAll = false;
	ReminderListAdapter2 adapter;
	private static final String TAG = "SelectReminderFragment";
	private static final String BundleStateIsSelectAll = "BundleStateIsSelectAll";
	LayoutInflater inflater;
	private Toolbar toolbar;
	private Button deleteButton;
	private Button selectAllButton;
	private Button actionButton;
	// Receives the result of the background operation and reports it to the user
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		// The guard skips everything once the activity is gone or the dialog is not showing, so no
		// toast or finish runs on a dead activity. In delete mode, onBackPressed runs before
		// finish.
		public void handleMessage(android.os.Message msg) {
			if (progressDialog != null && progressDialog.isShowing() && getActivity() != null && ! getActivity().isFinishing()) {
				progressDialog.dismiss();
				
				// Reads the "result" key written by DeleteEventsThread.run.
				boolean result = msg.getData().getBoolean("result");
				if (result) {
					if (mode == MODE_EXPORT) {
						showToast(getResources().getString(
								R.string.str_export_reminder_success));
					} else if (mode == MODE_DELETE) {
						showToast(getResources().getString(
								R.string.str_delete_reminder_success));
					}
				} else {
					if (mode == MODE_EXPORT) {
						showToast(getResources().getString(
								R.string.str_export_reminder_fail));
					} else if (mode == MODE_DELETE) {
						showToast(getResources().getString(
								R.string.str_delete_reminder_fail));
					}
				}

				if (mode == MODE_DELETE) {
					getActivity().onBackPressed();
				}

				getActivity().finish();
			}
		};
	};

	/**
	 * The callbacks interface is used raw, so the loader result arrives as Object and is cast to
	 * the list type ReminderLoader produces.
	 */
	public void onLoadFinished(Loader loader, Object data) {
		updateList(loader, (List<Reminder2>) data);
	}

	/**
	 * Fragments built here start in delete mode.
	 */
	public static SelectReminderFragment newInstance() {
		SelectReminderFragment fragment = new SelectReminderFragment();
		fragment.setMode(MODE_DELETE);
		return fragment;
	}

	private int mode;

	/**
	 * Values other than the two modes are logged and ignored, so the previous mode stays.
	 */
	public void setMode(int m) {
		if (m == MODE_DELETE
				|| m == MODE_EXPORT)
			mode = m;
		else {
			Log.e(TAG, "trace setMode invalid mode " + m);
		}
	}

	/**
	 * An argument under BUNDLE_KEY_MODE overrides any mode set by setMode and is taken without the
	 * validity check.
	 */
	public void onAttach(Activity activity) {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey(
				BUNDLE_KEY_MODE)) {
			mode = bundle.getInt(BUNDLE_KEY_MODE);
			Log.e(TAG, "trace on attach getargument");
		}
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.select_reminder_layout, null);
		deleteButton = (Button) v.findViewById(R.id.btn1);
		selectAllButton = (Button) v.findViewById(R.id.btn2);
		// The toolbar belongs to the hosting activity, so that activity's layout must contain
		// R.id.toolbar.
		toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.n_selected, 0));
		actionButton = (Button)v.findViewById(R.id.action_btn);
		actionButton.setOnClickListener(this);
		
		deleteButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		this.inflater = inflater;
		setHasOptionsMenu(true);
		return v;
	}
	
	private MenuItem selectAllItem;
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(TAG,"trace onCreateOptionsMenu");
		inflater.inflate(R.menu.multiple_selection, menu);
		// Kept for updateSelectionUi, which null-checks it because list updates can arrive before
		// the menu exists.
		selectAllItem = menu.findItem(R.id.select_all);
		updateSelectionUi();
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Toggles the whole list. If any row is unchecked, all rows become checked; if all are
		// checked, all are cleared. For example, 2 of 5 checked gives 5 checked, and 5 of 5 gives
		// none.
		if (id == R.id.select_all) {
			int count = getListView().getCheckedItemCount();
			int allCount = getListView().getCount();
			boolean check = count < allCount;
			for (int i=0;i<allCount;i++) {
				getListView().setItemChecked(i, check);
			}
			updateSelectionUi();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Button labels and icons follow the mode. The action buttons stay disabled until a row is
	 * checked, and select-all waits for a non-empty load.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(BundleStateIsSelectAll))
			isSelectAll = savedInstanceState
					.getBoolean(BundleStateIsSelectAll);

		if (mode == MODE_DELETE) {
			actionButton.setText(R.string.delete_label);
			actionButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.delete_icon), null, null);
		} else if (mode == MODE_EXPORT) {
			actionButton.setText(R.string.export_reminder_label);
			actionButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.import_and_export_icon), null, null);
		}
		actionButton.setEnabled(false);
		
		selectAllButton.setText(R.string.select_all);
		deleteButton.setText(getString(R.string.delete_event, 0));
		deleteButton.setEnabled(false);
		selectAllButton.setEnabled(false);
		final ListView lv = getListView();
		lv.setDivider(null);
		// The list and adapter are created before initLoader, because onLoadFinished can call
		// updateList right away when data is already loaded.
		reminders = new ArrayList<Reminder2>();
		adapter = new ReminderListAdapter2(getActivity(), reminders, true, lv, null);
		lv.setAdapter(adapter);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "trace onResume");
		updateSelectionUi();
		// initLoader with the same id reuses the existing loader instead of creating one, and
		// redelivers its data if that data is ready.
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		// In CHOICE_MODE_MULTIPLE the list view toggles the row before this callback, so the
		// counts read here already include the click.
		updateSelectionUi();
		ReminderListAdapter2 adapter = (ReminderListAdapter2)getListView().getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns early when the fragment is detached or the activity is finishing, since the resource
	 * and list calls need a live activity. Example: with 0 of 3 checked, the buttons are disabled
	 * and the label reads select all; with 3 of 3 it reads unselect all. With an empty list, 0 < 0
	 * is false, but the menu item is hidden anyway.
	 */
	private void updateSelectionUi() {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		int count = getListView().getCheckedItemCount();
		int allCount = getListView().getCount();
		toolbar.setTitle(getString(R.string.n_selected, count));
		actionButton.setEnabled(count != 0);
		deleteButton.setEnabled(count != 0);
		deleteButton.setText(getString(R.string.delete_event, count));
		selectAllButton.setText(count< allCount? R.string.select_all: R.string.unselect_all);
		if (selectAllItem != null) {
			if (count < allCount) {
				selectAllItem.setIcon(null);
				selectAllItem.setTitle(getResources().getString(R.string.select_all)+"  ");
			} else {
				selectAllItem.setIcon(null);
				selectAllItem.setTitle(getResources().getString(R.string.unselect_all)+"  ");
			}
			selectAllItem.setVisible(allCount != 0);
		}
	}

	/**
	 * The dialog cannot be cancelled, so it stays up until handler dismisses it. Checked positions
	 * are read from the list view and looked up by the same index in reminders.
	 */
	private void startOperation() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.wait_tip));
		progressDialog.setCancelable(false);
		if (mode == MODE_DELETE) {
			progressDialog
					.setTitle(R.string.delete_reminder_label);
			progressDialog.show();
			ArrayList<Long> eventIds = new ArrayList<Long>();
			for (int i = 0; i < reminders.size(); i++) {
				boolean bSelect = getListView().isItemChecked(i);
				if (bSelect) {
					eventIds.add(reminders.get(i).id);
				}
			}
			
			new DeleteEventsThread(handler, eventIds).start();
			
		} else if (mode == MODE_EXPORT) {
			progressDialog
					.setTitle(R.string.export_reminder_label);
			progressDialog.show();
		}
	}

	/**
	 * The application context is taken when the thread object is built on the UI thread, while
	 * getActivity() is still non-null.
	 */
	private class DeleteEventsThread extends Thread {
		private Handler handler;
		private ArrayList<Long> eventIds;
		private final Context context = getActivity().getApplicationContext();
		public DeleteEventsThread(Handler handler, ArrayList<Long> ids) {
			this.handler = handler;
			this.eventIds = ids;
		}

		@Override
		public void run() {
			// deleteEvents returns no status, so the message carries this initial true.
			boolean result = true;
			deleteEvents(context);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("result", result);
			msg.setData(bundle);
			// handleMessage runs on the looper thread the handler field was created on, not on
			// this worker thread.
			handler.sendMessage(msg);
		}

		private void deleteEvents(Context context) {
			for (int i=0;i<eventIds.size();i++) {
				ReminderUtils.deleteAlarmById(context, eventIds.get(i));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putBoolean(BundleStateIsSelectAll, isSelectAll);
	}

	private void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	public Loader<List<Reminder2>> onCreateLoader(int id, Bundle args) {
		ReminderLoader loader = new ReminderLoader(getActivity());
		// The loader delivers content changes at most once per 500 ms.
		loader.setUpdateThrottle(500);
		return loader;
	}

	/**
	 * Clears and refills the shared list in place so the adapter sees the new rows. Select-all is
	 * enabled only when at least one reminder arrived.
	 */
	public void updateList(Loader<List<Reminder2>> loader,
			List<Reminder2> list) {
		reminders.clear();
		if (!list.isEmpty()) {
			reminders.addAll(list);
		}
		adapter.notifyDataSetChanged();
		if (reminders.size() != 0)
			selectAllButton.setEnabled(true);
		updateSelectionUi();
	}

	public void onLoaderReset(Loader loader) {
	}

	/**
	 * btn1 and action_btn both open the same confirmation. btn2 toggles the whole list like the
	 * menu item, then sets its own label from the new state.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn1) {
			showConfirmDialog();
		} else if (v.getId() == R.id.btn2) {
			int count = getListView().getCheckedItemCount();
			int allCount = getListView().getCount();
			boolean check = count < allCount;
			for (int i=0;i<allCount;i++) {
				getListView().setItemChecked(i, check);
			}
			updateSelectionUi();
			selectAllButton.setText(check? R.string.unselect_all: R.string.select_all);
		} else if (v.getId() == R.id.action_btn) {
			showConfirmDialog();
		}
	}
	
	/**
	 * OK runs startOperation; cancel only closes the dialog. The title and message follow the
	 * mode, and DialogHelper styles the dialog after it is shown.
	 */
	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setNegativeButton(android.R.string.cancel,null);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startOperation();
			}
		};
		builder.setPositiveButton(android.R.string.ok, listener);

		if (mode == MODE_DELETE) {
			builder.setTitle(R.string.delete_reminder_label);
			builder.setMessage(R.string.delete_reminder_confirm);
		} else if (mode == MODE_EXPORT) {
			builder.setTitle(R.string.export_reminder_label);
			builder.setMessage(R.string.export_reminder_confirm);
		}

		AlertDialog alertDialog = builder.show();
		DialogHelper.styleDialog(alertDialog);
	}
	
	@Override
	public void onDestroy() {
		Log.e(TAG, "trace onDestroy");
		super.onDestroy();
	}

}
