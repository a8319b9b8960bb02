/*
 * Shows the events from a loader as a multi-select list, lets the user check some or all of them,
 * and deletes the checked ones after a confirmation before closing the host activity.
 * onActivityCreated creates the adapter over the shared events list and starts loader 0, and
 * onEventsLoaded refills that same list in place. After any change to the selection,
 * refreshSelectionState rereads the ListView's checked count and updates the toolbar title, the
 * buttons and the menu item. Deleting collects ids by list position, runs DeleteEventsThread off
 * the UI thread, and the handler then dismisses the progress dialog, shows a toast and finishes
 * the activity.
 */
package com.lenovo.calendar.selectevent;

import android.annotation.SuppressLint;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.calendar.data.event.EventInfo;
import com.lenovo.calendar.data.event.EventOperations;
import com.lenovo.calendar.util.DialogHelper;

import java.util.ArrayList;

/**
 * The ValidFragment lint check is suppressed because the class declares a constructor that takes
 * arguments.
 */
@SuppressLint("ValidFragment")
public class SelectEventFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks,View.OnClickListener {

	private Toolbar toolbar;
	private Button deleteButton, selectAllButton;
	private Button actionButton;
	private MenuItem selectAllItem;
	private boolean selectAllState = false;
	EventListAdapter adapter;
	ArrayList<EventInfo> events = new ArrayList<EventInfo>();
	private ProgressDialog progressDialog = null;
	/**
	 * The handler is bound to the looper of the thread that constructs the fragment. It acts only
	 * while the progress dialog is showing and the activity is not finishing, so a late message
	 * does nothing.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing() && getActivity()!= null && !getActivity().isFinishing()) {
				progressDialog.dismiss();
				// The "result" key matches the bundle written in DeleteEventsThread.run.
				boolean result = msg.getData().getBoolean("result");
				if (result) {
					showToast(getResources().getString(R.string.str_delete_success));
				}
				// The host activity finishes whether or not the result was true.
				getActivity().finish();
			}
		}
	};
	private int mode;

	public SelectEventFragment(int mode) {
		this.mode = mode;
	}

	/**
	 * When the framework re-creates the fragment it uses this constructor, which gives mode 0.
	 */
	public SelectEventFragment() {
		this(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.select_event_layout, null);
		// The list_content layout supplies the list and progress views that getListView and
		// setListShown look up.
		View v = inflater.inflate(android.R.layout.list_content, null);
		FrameLayout listLayout = (FrameLayout) layout.findViewById(R.id.listLayout);
		listLayout.addView(v);
		// The toolbar belongs to the host activity, so the activity's view holding R.id.toolbar
		// must already exist.
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.n_selected, 0));
		deleteButton = (Button) layout.findViewById(R.id.btn1);
		selectAllButton = (Button) layout.findViewById(R.id.btn2);
		actionButton = (Button) layout.findViewById(R.id.action_btn);
		actionButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);

		// Without this call onCreateOptionsMenu is never invoked and selectAllItem stays null.
		setHasOptionsMenu(true);
		return layout;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i("SelectEventFragment", "yykkmm onCreateOptionsMenu");
		inflater.inflate(R.menu.multiple_selection, menu);
		selectAllItem = menu.findItem(R.id.select_all);
		refreshSelectionState();

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (item.getItemId() == R.id.select_all) {
			int count = getListView().getCheckedItemCount();
			int allCount = getListView().getCount();
			// This toggles the selection: if any row is unchecked, every row is checked; otherwise
			// every row is cleared. For example, 3 of 5 checked gives 3 < 5, so all five are
			// checked, while 5 of 5 clears them all.
			boolean check = (count < allCount);
			for (int i = 0; i < allCount; i++) {
				getListView().setItemChecked(i, check);
			}
			refreshSelectionState();
			handled = true;
		}else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			if(savedInstanceState.containsKey("BundleStateIsSelectAll")){
				selectAllState = savedInstanceState.getBoolean("BundleStateIsSelectAll");
			}
		}

		// Every button starts disabled until the load finishes and a selection exists.
		selectAllButton.setText(R.string.select_all);
		deleteButton.setText(getString(R.string.delete_event, 0));
		actionButton.setText(R.string.delete_label);
		actionButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.delete_icon), null, null);
		actionButton.setEnabled(false);
		deleteButton.setEnabled(false);
		selectAllButton.setEnabled(false);
		ListView lv = getListView();
		lv.setVerticalScrollBarEnabled(false);
		if (lv != null) {
			lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// The adapter keeps a reference to events, which is why onEventsLoaded changes that
			// list rather than replacing it.
			adapter = new EventListAdapter(getActivity(), events, lv);
			lv.setAdapter(adapter);
			// A progress view is shown instead of the list until onEventsLoaded calls
			// setListShown(true).
			setListShown(false);
			getLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public Loader<ArrayList<EventInfo>> onCreateLoader(int arg0, Bundle arg1) {
		EventListLoader loader = new EventListLoader(getActivity());
		// With a 500 ms throttle, reloads triggered by content changes are delivered at most about
		// twice a second.
		loader.setUpdateThrottle(500);
		return loader;
	}
	
    @SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader loader, Object data) {
    	// The callbacks use raw types, so the data arrives as an Object and is cast to the list
    	// that EventListLoader produces.
    	onEventsLoaded(loader, (ArrayList<EventInfo>)data);
	}
    @Override
    public void onLoaderReset(Loader loader) {
    }

	public void onEventsLoaded(
			Loader<ArrayList<EventInfo>> loader, ArrayList<EventInfo> loadedEvents) {
		// The list is cleared and refilled in place so the adapter, which holds this same list,
		// sees the new data.
		if (events.size() != 0)
			events.clear();
		events.addAll(loadedEvents);
		adapter.notifyDataSetChanged();
		if (events.size() != 0)
			selectAllButton.setEnabled(true);
		setListShown(true);
		refreshSelectionState();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// In CHOICE_MODE_MULTIPLE the ListView toggles the clicked row before this callback, so
		// the refresh reads the updated count.
		refreshSelectionState();
		EventListAdapter adapter = (EventListAdapter) getListView().getAdapter();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// btn1 and action_btn open the same confirmation, and btn2 toggles the selection the same
		// way as the menu item.
		if (v.getId() == R.id.btn1) {
			showDeleteConfirm();
		} else if (v.getId() == R.id.btn2) {
			int count = getListView().getCheckedItemCount();
			int allCount = getListView().getCount();
			boolean check = (count < allCount);
			for (int i = 0; i < allCount; i++) {
				getListView().setItemChecked(i, check);
			}
			refreshSelectionState();
		}else if(v.getId() == R.id.action_btn){
			showDeleteConfirm();
		}

	}

	/**
	 * The count and total come from the ListView alone. With 2 of 4 checked, the title shows 2,
	 * the delete buttons are enabled and the labels read select_all. With an empty list, 0 < 0 is
	 * false, so the labels read unselect_all and the menu item is hidden.
	 */
	private void refreshSelectionState() {
		int count = getListView().getCheckedItemCount();
		int allCount = getListView().getCount();
		toolbar.setTitle(getString(R.string.n_selected, count));
		deleteButton.setEnabled(count != 0);
		deleteButton.setText(getString(R.string.delete_event, count));
		actionButton.setEnabled(count != 0);
		selectAllButton.setText((count < allCount) ? R.string.select_all
				: R.string.unselect_all);

		if (selectAllItem != null) {
			if (count < allCount) {

				selectAllItem.setIcon(null);
				selectAllItem.setTitle(getResources().getString(R.string.select_all) + "  ");
			} else {
				selectAllItem.setIcon(null);
				selectAllItem.setTitle(getResources().getString(R.string.unselect_all) + "  ");
			}
			selectAllItem.setVisible((allCount == 0) ? false : true);
		}

	}

	private void showDeleteConfirm() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A null listener means the negative button only dismisses the dialog.
		builder.setNegativeButton(R.string.discard_label, null);
		DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteSelectedEvents();
			}
		};
		builder.setPositiveButton(android.R.string.ok, deleteListener);
		builder.setTitle(R.string.delete_event_label);
		builder.setMessage(R.string.delete_event_confirm);
		AlertDialog alertDialog = builder.show();
		// The styling is applied after builder.show() has created and displayed the dialog.
		DialogHelper.styleDialog(alertDialog);
	}

	private void deleteSelectedEvents() {
		progressDialog = new ProgressDialog(getActivity());
		// The dialog cannot be cancelled because the handler acts only while it is still showing.
		progressDialog.setCancelable(false);
		progressDialog.setTitle(R.string.delete_event_label);
		progressDialog.setMessage(getString(R.string.delete_event_message));
		progressDialog.show();
		boolean bSelect = false;
		ArrayList<Integer> eventIds = new ArrayList<Integer>();
		// Position i in events matches ListView position i because the adapter is backed by this
		// list. The ids are collected here on the UI thread, so the worker never reads the
		// ListView.
		for (int i = 0; i < events.size(); i++) {
			bSelect = getListView().isItemChecked(i);
			if (bSelect) {
				 eventIds.add(events.get(i).id);
			}
		}
		new DeleteEventsThread(handler, eventIds).start();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// This is saved under the same key that onActivityCreated restores.
		state.putBoolean("BundleStateIsSelectAll", selectAllState);
	}

	private void showToast(String soutput) {
		Toast.makeText(getActivity(), soutput, Toast.LENGTH_LONG).show();
	}

	/** Deletes the given events off the UI thread and reports back through the handler. */
	private class DeleteEventsThread extends Thread {
		private Handler resultHandler;
		private ArrayList<Integer> eventIds;
		/**
		 * The field initializer runs when the thread object is created on the UI thread, so
		 * getActivity must not be null at that point. Only the application context is kept for the
		 * deletion.
		 */
		private final Context appContext = getActivity().getApplicationContext();

		public DeleteEventsThread(Handler handler, ArrayList<Integer> eventIds) {
			this.resultHandler = handler;
			this.eventIds = eventIds;
		}

		@Override
		public void run() {
			boolean result = true;
			deleteEvents(appContext);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// The handler reads this flag under "result" to decide whether to show the success
			// toast.
			bundle.putBoolean("result", result);
			msg.setData(bundle);
			resultHandler.sendMessage(msg);
		}

		private void deleteEvents(Context context) {
			// Events are deleted one at a time in list order. An empty list makes no calls, but
			// the message is still sent.
			for (int i = 0; i < eventIds.size(); i++) {
				EventOperations.deleteEvent(context, eventIds.get(i));
			}
		}
	}
}
