package com.lenovo.calendar.reminder;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

/**
 * The reminders, next alarm first (ReminderLoader), in ReminderListAdapter2 rows; a tap opens the
 * reminder's details, a row's delete button removes it with its alarms.
 */
public class ReminderListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Reminder2>> {
    public static final String REMINDER_CHANGED_ACTION = "com.lenovo.calendar.action.REMINDER_CHANGED";

    /** Loads again each time the list shows, so deletions made on the selection screen show. */
    @Override
    public void onStart() {
        super.onStart();
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Loader<List<Reminder2>> onCreateLoader(int id, Bundle args) {
        return new ReminderLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Reminder2>> loader, List<Reminder2> reminders) {
        setListAdapter(new ReminderListAdapter2(getActivity(), reminders, false, getListView(), this));
    }

    @Override
    public void onLoaderReset(Loader<List<Reminder2>> loader) {
        setListAdapter(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Reminder2 reminder = (Reminder2) l.getItemAtPosition(position);
        startActivity(new Intent(getActivity(), ReminderInfoActivity.class).putExtra("id", reminder.id));
    }

    public void deleteReminder(Reminder2 reminder) {
        deleteReminder(reminder.id);
    }

    public void deleteReminder(long id) {
        ReminderUtils.deleteAlarmById(getActivity(), id);
        getActivity().sendBroadcast(new Intent(REMINDER_CHANGED_ACTION).setPackage(getActivity().getPackageName()));
        getLoaderManager().restartLoader(0, null, this);
    }
}
