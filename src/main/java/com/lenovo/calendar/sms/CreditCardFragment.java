/*
 * Drives the screen that adds or edits a credit-card repayment reminder: a day-of-month wheel, an
 * alarm switch, a reminder-time picker and a multi-choice list of reminder offsets. For an
 * existing card (cardId not -1), a CursorLoader reads the record and loadCard copies it into
 * fields. loadReminderFlags, loadDateFields and refreshViews then rebuild the views in that order;
 * a new card skips the loader and runs the same three steps on defaults. Fields such as startDate,
 * hasAlarm, reminderBits and dayOfMonth are the shared state that listeners update and
 * SaveCardTask writes through ReminderUtils.saveReminder. A CardRestoreModel snapshot from saved
 * state is laid over both the defaults and the loaded record.
 */
package com.lenovo.calendar.sms;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.calendar.widget.AlertChoiceDialog;
import com.lenovo.calendar.widget.DateTimePicker;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.reminder.ReminderTimeUtils;
import com.lenovo.calendar.reminder.ReminderUtils;
import com.lenovo.calendar.spinnerwheel.abstractwheel.AbstractWheel;
import com.lenovo.calendar.spinnerwheel.abstractwheel.OnWheelChangedListener;
import com.lenovo.calendar.spinnerwheel.adapters.NumericWheelAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class CreditCardFragment extends Fragment implements LoaderManager.LoaderCallbacks, OnWheelChangedListener {

    /**
     * Serializable snapshot of the editable fields, written into the state Bundle under
     * KEY_RESTOREMODEL and laid back over the fields by applyRestoreModel.
     */
    private static class CardRestoreModel implements Serializable {
        int type;
        String title;
        String description;
        long startDate;
        int hasAlarm;
        int reminderBits;
        int dayOfMonth;
        int orgId;
        long cardId;
        String otherDescription;
    }

    private LinearLayout editableLayout;
    private LinearLayout disabledLayout;

    /**
     * Passed unchanged as the type argument of saveReminder; only a restored snapshot changes it.
     */
    private int reminderType = 1;
    private Calendar calendar;
    private int hour;
    private int minute;
    private int year;
    private int month;
    private int day;

    /**
     * Reminder time in epoch milliseconds; onAttach sets it to today at 10:00, and the loaded
     * record, the snapshot, the time picker or the save step replace it.
     */
    private long startDate = -1;

    private TextView timeText;
    private DateTimePicker dateTimePicker;

    /**
     * True when the loaded record has an sms_id other than -1; such cards show the read-only
     * layout and keep their stored title and date on save.
     */
    private boolean fromSms = false;
    private Switch alarmSwitch;
    private AbstractWheel dayWheel;
    /**
     * 1 means alarm on and 0 means off; refreshViews only moves the switch for these two values.
     */
    private int hasAlarm = 1;
    /**
     * Bit i (0 to 5) mirrors reminderFlags[i]; the default 3 turns on the first two offsets.
     */
    private int reminderBits = 3;
    /**
     * -1 means no day chosen, so the wheel shows today's day; otherwise 1 to 31, taken from the
     * wheel as index plus one.
     */
    private int dayOfMonth = -1;
    private int orgId = 0;
    /**
     * -1 marks a new card; any other value is the record id appended to the reminder content URI.
     */
    private long cardId = -1;

    private TextView reminderText;
    /**
     * One flag per entry of the reminder_types choice list, in the same order as the bits of
     * reminderBits.
     */
    boolean[] reminderFlags = new boolean[6];
    private AlertChoiceDialog reminderTypeDialog;

    private EditText titleEdit;
    private EditText otherDescriptionField;
    private EditCreditCardActivity activity;

    private CardRestoreModel restoreModel;

    /**
     * The id goes into the arguments so it is still there when the fragment is recreated; pass -1
     * to add a new card.
     */
    public static CreditCardFragment newInstance(long cardId) {
        CreditCardFragment fragment = new CreditCardFragment();
        Bundle args = new Bundle();
        args.putLong("id", cardId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be EditCreditCardActivity; any other activity throws
        // ClassCastException here.
        this.activity = (EditCreditCardActivity) activity;
        calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        // The default start time is today at 10:00:00 local time, used when adding a card unless a
        // snapshot overrides it.
        Time t = new Time();
        t.setToNow();
        t.hour = 10;
        t.minute = 0;
        t.second = 0;
        startDate = t.toMillis(true);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            cardId = arguments.getLong("id");
            // A snapshot may come from the arguments or from saved state; saved state is read
            // second, so it wins when both exist.
            if (arguments.containsKey(KEY_RESTOREMODEL)){
                restoreModel = (CardRestoreModel) arguments.getSerializable(KEY_RESTOREMODEL);
            }
        }
        if (bundle != null && bundle.containsKey(KEY_RESTOREMODEL)) {
            restoreModel = (CardRestoreModel) bundle.getSerializable(KEY_RESTOREMODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.edit_creditcard_fragment, container, false);
        alarmSwitch = ((Switch) v.findViewById(R.id.alarm_switch));
        timeText = (TextView) v.findViewById(R.id.time_text);

        editableLayout = (LinearLayout) v.findViewById(R.id.editable_content_layout);
        disabledLayout = (LinearLayout) v.findViewById(R.id.disabled_content_layout);

        dayWheel = (AbstractWheel) v.findViewById(R.id.day_view);
        titleEdit = (EditText) v.findViewById(R.id.edittext_title);
        bankButton = (ImageButton) v.findViewById(R.id.select_bank_btn);

        // The lunar-day view is shown only when the default language code is zh.
        if(!Locale.getDefault().getLanguage().equals("zh")){
            v.findViewById(R.id.lunar_day).setVisibility(View.GONE);
        }else {
            v.findViewById(R.id.lunar_day).setVisibility(View.VISIBLE);
        }

        reminderText = (TextView) v.findViewById(R.id.reminder_text);
        titleText = (TextView) v.findViewById(R.id.creditcard_title);

        descriptionText = (TextView) v.findViewById(R.id.creditcard_text);
        dateText = (TextView) v.findViewById(R.id.creditcard_date);
        dayCountText = (TextView) v.findViewById(R.id.creditcard_daycount);

        otherDescriptionField = (EditText) v.findViewById(R.id.other_description);

        // Wheel items are the numbers 1 to 31; index i shows day i+1.
        DayAdapter dayAdapter = new DayAdapter(getActivity());
        dayAdapter.setItemResource(R.layout.goto_picker_item);

        dayAdapter.setItemTextResource(android.R.id.text1);

        dayAdapter.setTextTypeface(Typeface.DEFAULT);
        dayWheel.setViewAdapter(dayAdapter);

        // Starts on today's day so a new card has a default before refreshViews moves the wheel;
        // on the 17th the index is 16.
        Calendar localCalendar = Calendar.getInstance();
        int currentMonthDay = localCalendar.get(Calendar.DATE);
        dayWheel.setCurrentItem(currentMonthDay - 1);
        return v;
    }

    /**
     * Request code matched in onActivityResult to recognise the bank picker's result.
     */
    private final int SELECT_BANK_REQUEST_CODE = 1;
    private ImageButton bankButton;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen bank name becomes the card title and the caret moves to its end; any other
        // result only goes to the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_BANK_REQUEST_CODE) {
            String bankName = data.getStringExtra("extra_key_bank");
            titleEdit.setText(bankName);
            titleEdit.setSelection(bankName.length());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init views through id if this is by editing one old card
        if (cardId != -1) {
            // restartLoader drops any earlier loader, so each view creation queries the record
            // again; onLoadFinished then fills the views.
            getLoaderManager().restartLoader(0, null, this);
        } else { // adding a new card
            // set title to Add card
            getActivity().setTitle(R.string.add_card);
            editableLayout.setVisibility(View.VISIBLE);
            disabledLayout.setVisibility(View.GONE);
            // The snapshot must be applied before the bits and the date are decoded, so a
            // recreated screen keeps its edits instead of the defaults.
            applyRestoreModel();
            loadReminderFlags();
            loadDateFields();
            refreshViews();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Decodes the low six bits into the flag array; reminderBits 5 (binary 101) sets flags 0 and 2
     * only. Higher bits are ignored here.
     */
    private void loadReminderFlags() {
        reminderFlags[0] = (reminderBits & (1)) != 0;
        reminderFlags[1] = (reminderBits & (1 << 1)) != 0;
        reminderFlags[2] = (reminderBits & (1 << 2)) != 0;
        reminderFlags[3] = (reminderBits & (1 << 3)) != 0;
        reminderFlags[4] = (reminderBits & (1 << 4)) != 0;
        reminderFlags[5] = (reminderBits & (1 << 5)) != 0;
    }

    /**
     * Joins the selected labels in list order, each followed by a separator, and shows them, or
     * shows the no-alert text when nothing is selected or the alarm is off.
     */
    private void updateReminderText() {
        StringBuffer remindertext = new StringBuffer();
        if (reminderFlags[0]) {
            remindertext.append(activity.getResources().getString(R.string.str_reminder0));
            remindertext.append(" / ");
        }
        if (reminderFlags[1]) {
            remindertext.append(activity.getResources().getString(R.string.str_reminder1));
            remindertext.append(" / ");
        }
        if (reminderFlags[2]) {
            remindertext.append(activity.getResources().getString(R.string.str_reminder2));
            remindertext.append(" / ");
        }
        if (reminderFlags[3]) {
            remindertext.append(activity.getResources().getString(R.string.str_reminder3));
            remindertext.append(" / ");
        }
        if (reminderFlags[4]) {
            remindertext.append(activity.getResources().getString(R.string.str_reminder4));
            remindertext.append(" / ");
        }
        if (reminderFlags[5]) {
            remindertext.append(activity.getResources().getString(R.string.str_reminder5));
            remindertext.append(" / ");
        }

        if (remindertext.length() == 0 || hasAlarm == 0) { // no alert
            reminderText.setText(R.string.no_alert);
        } else if (remindertext.length() > 0) {
            // Cuts the last two characters of the trailing separator; the length check above
            // ensures the text is not empty here.
            reminderText.setText(remindertext.substring(0, remindertext.length() - 2));
        }
    }

    /**
     * Splits startDate into year, month, day, hour and minute; refreshViews hands hour and minute
     * to the picker, and the picker listener rebuilds startDate from the date parts, so this must
     * run before both.
     */
    private void loadDateFields() {
        calendar.setTimeInMillis(startDate);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    private TextView titleText;
    private TextView descriptionText;
    private TextView dateText;
    private TextView dayCountText;

    private String title;
    private String description;
    private String otherDescription;
    private long smsId = -1;

    /**
     * Reads the current row; loadCard has already moved the cursor to the first row.
     */
    private void loadFromCursor(Cursor cursor) {
        smsId = cursor.getLong(cursor.getColumnIndex("sms_id"));
        // A record linked to an SMS gets the read-only layout; others get the editable one.
        if (smsId != -1) {
            fromSms = true;
            editableLayout.setVisibility(View.GONE);
            disabledLayout.setVisibility(View.VISIBLE);
        } else {
            fromSms = false;
            editableLayout.setVisibility(View.VISIBLE);
            disabledLayout.setVisibility(View.GONE);
        }

        title = cursor.getString(cursor.getColumnIndex("Title"));

        startDate = cursor.getLong(cursor.getColumnIndex("StartDate"));
        dayOfMonth = cursor.getInt(cursor.getColumnIndex("DayOfMonth"));
        hasAlarm = cursor.getInt(cursor.getColumnIndex("HasAlarm"));
        description = cursor.getString(cursor.getColumnIndex("Description"));

        otherDescription = cursor.getString(cursor
                .getColumnIndex("OtherDescription"));
        reminderBits = cursor.getInt(cursor.getColumnIndex("card_reminders"));
        orgId = cursor.getInt(cursor.getColumnIndex("org"));

        // Applied after the column reads so a saved snapshot overrides the stored record, but
        // before the views below are filled from the fields.
        applyRestoreModel();

        if (description != null) {
            descriptionText.setText(description);
        }

        // The date and day-count labels come from startDate, so they reflect the snapshot when one
        // was applied.
        dateText.setText(ReminderTimeUtils.formatReminderTime(activity, startDate));
        dayCountText.setText(ReminderTimeUtils.getDayLabel(activity, startDate));

        if (title != null) {
            titleText.setText(title);
            // in case we need to edit card title
            titleEdit.setText(title);
        }

        if (otherDescription != null) {
            // Puts the caret after the loaded remark so typing continues at its end.
            otherDescriptionField.setText(otherDescription);
            otherDescriptionField.setSelection(otherDescriptionField.getText().length());
        }

        // The read-only title always shows the default bank icon at its left.
        Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_bank_default);
        titleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /** Puts the values of a saved snapshot, if there is one, over the fields. */
    private void applyRestoreModel() {
        if (restoreModel != null) {
            reminderType = restoreModel.type;
            title = restoreModel.title;
            description = restoreModel.description;
            startDate = restoreModel.startDate;
            hasAlarm = restoreModel.hasAlarm;
            reminderBits = restoreModel.reminderBits;
            dayOfMonth = restoreModel.dayOfMonth;
            orgId = restoreModel.orgId;
            // cardId is restored as well, so the save call receives the id held in the snapshot.
            cardId = restoreModel.cardId;
            otherDescription = restoreModel.otherDescription;
        }
    }

    /**
     * Pushes the fields into the views; each call creates a new time picker and reminder dialog
     * and attaches them, so they start from the current hour, minute and flags.
     */
    private void refreshViews() {

        updateReminderText();

        // With no chosen day the wheel shows today; otherwise it shows index dayOfMonth - 1, so
        // day 25 sits at index 24.
        if (dayOfMonth == -1) {
            Calendar localCalendar = Calendar.getInstance();
            int currentMonthDay = localCalendar.get(Calendar.DAY_OF_MONTH);
            dayWheel.setCurrentItem(currentMonthDay - 1);
        } else {
            dayWheel.setCurrentItem(dayOfMonth - 1);
        }

        if (hasAlarm == 1) {
            alarmSwitch.setChecked(true);
        } else if (hasAlarm == 0) {
            alarmSwitch.setChecked(false);
        }

        // The time and reminder rows are enabled only while the alarm is on.
        timeText.setEnabled(hasAlarm == 1 ? true : false);
        reminderText.setEnabled(hasAlarm == 1 ? true : false);

        calendar.setTimeInMillis(startDate);

        timeText.setText(DateUtils.formatDateTime(activity, startDate, DateUtils.FORMAT_SHOW_TIME));
        dateTimePicker = DateTimePicker.createTimePicker(getActivity(), dateTimeListener, hour, minute);
        dateTimePicker.attachTo(timeText);
        reminderTypeDialog = AlertChoiceDialog.create(getActivity(), R.array.reminder_types,
                reminderFlags, reminderTypeListener, true);
        reminderTypeDialog.attachTo(reminderText);
    }

    private AlertChoiceDialog.ChoiceListener reminderTypeListener = new AlertChoiceDialog.ChoiceListener() {
        @Override
        public void onChoiceChanged(boolean[] result) {
            // Copies the dialog's choices; turning every offset off also turns the alarm off, and
            // choosing any turns it back on.
            System.arraycopy(result, 0, reminderFlags, 0, result.length);
            if (noReminderSelected()) {
                hasAlarm = 0;
            } else {
                hasAlarm = 1;
            }
            refreshViews();
        }

    };

    /**
     * Only hour and minute come from the picker; the date comes from the year, month and day
     * stored by loadDateFields, so startDate keeps its date and changes only its time.
     */
    private DateTimePicker.OnDateTimeChangedListener dateTimeListener = new DateTimePicker.OnDateTimeChangedListener() {
        @Override
        public void onDateTimeChanged(int year, int month, int day, int hour, int minute, int lunar, int yearUnknown) {
            CreditCardFragment.this.hour = hour;
            CreditCardFragment.this.minute = minute;

            calendar.set(CreditCardFragment.this.year, CreditCardFragment.this.month,
                    CreditCardFragment.this.day, CreditCardFragment.this.hour, CreditCardFragment.this.minute);
            startDate = calendar.getTimeInMillis();
            timeText.setText(DateUtils.formatDateTime(activity, startDate,
                    DateUtils.FORMAT_SHOW_TIME));
        }
    };

    @Override
    public void onResume() {
        // Binds the switch, bank button and wheel listeners each time the fragment resumes.
        bindListeners();
        super.onResume();
    }

    private void bindListeners() {
        if (alarmSwitch != null) {
            alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                    // Switching the alarm on with no offsets chosen turns on the first two,
                    // matching the default reminderBits of 3.
                    if (checked) {
                        hasAlarm = 1;
                        if (noReminderSelected()) {
                            reminderFlags[0] = true;
                            reminderFlags[1] = true;
                        }
                    } else {
                        hasAlarm = 0;
                    }
                    refreshViews();
                }
            });
        }

        if (bankButton != null) {
            bankButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SelectBankActivity.class);
                    // The result comes back through onActivityResult with
                    // SELECT_BANK_REQUEST_CODE.
                    startActivityForResult(intent, SELECT_BANK_REQUEST_CODE);
                }
            });
        }

        if (dayWheel != null) {
            // Keeps dayOfMonth in step with the wheel while it turns; see onWheelChanged.
            dayWheel.addChangingListener(this);
        }

    }

    /**
     * Does nothing once the fragment is detached; otherwise it starts the asynchronous save and
     * logs a save_card analytics event built from the title and the remark.
     */
    public void saveCard() {
        if(getActivity() != null){
            new SaveCardTask(getActivity()).execute();
            HashMap<String,String> map=new HashMap<String,String>();
            if(title!=null){
                map.put("sub_event","card_type_"+title);
            }else {
                map.put("sub_event","card_type_-1");
            }
            if(otherDescription!=null){
                map.put("sub_event","card_remark"+otherDescription);
            }else {
                map.put("sub_event","card_remark -1");
            }
            MobclickAgent.onEvent(getActivity(), "save_card",map );

        }
    }

    /**
     * onPreExecute gathers the field values on the main thread, doInBackground writes them through
     * ReminderUtils.saveReminder, and onPostExecute either finishes the activity or shows a toast.
     */
    private class SaveCardTask extends AsyncTask<Void, Void, Boolean> {
        Context context;

        SaveCardTask(Context context) {
            this.context = context;
        }

        /**
         * Set to false when the title box is empty, which skips all gathering and makes
         * doInBackground report failure.
         */
        private boolean hasTitle = true;

        @Override
        protected void onPreExecute() {
            if (titleEdit != null){
                if (TextUtils.isEmpty(titleEdit.getText())){
                    hasTitle = false;
                    return;
                }
            }
            // Folds the chosen flags back into reminderBits before they are saved.
            storeReminderFlags();
            otherDescription = otherDescriptionField.getText().toString();
            description = descriptionText.getText().toString();
            // SMS cards keep the title and startDate from their record; other cards take them from
            // the title box and the day wheel.
            if (!fromSms) {
                title = titleEdit.getText().toString();
                dayOfMonth = dayWheel.getCurrentItem() + 1;
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.setTimeInMillis(startDate);
                int currentMonthLastDay = tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // When the chosen day does not exist in the month of startDate, the date first
                // moves one month on; day 30 with startDate on 15 February becomes 15 March and
                // then 30 March.
                if (dayOfMonth <= currentMonthLastDay){
                    tempCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                }else {
                    //1. add one month 2.get the text 3.get the dtstart
                    tempCalendar.add(Calendar.MONTH,1);
                    tempCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                }
                // The description is rebuilt from the resolved day of month, replacing the text
                // just read from the description view.
                description = context.getString(R.string.credit_tip,
                        tempCalendar.get(Calendar.DAY_OF_MONTH));
                startDate = tempCalendar.getTimeInMillis();
            }

            android.util.Log.d("EditCreditCardFragment", "update or newly added:mTitle = " + title + ", mText = "
                    + description + ", isFromSms=" + fromSms + ",mSmsId" + smsId + ",mId="
                    + cardId);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // An empty title makes the save report failure without writing anything.
            if (!hasTitle) {
                return false;
            }
            ReminderUtils.saveReminder(activity, reminderType, title, description, startDate,
                    hasAlarm, reminderBits, dayOfMonth, smsId, orgId, cardId, 0, otherDescription);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveResult(result);
        }

        /**
         * True closes the host activity; false shows the select_bank message as a toast.
         */
        protected void onSaveResult(Boolean result) {
            super.onPostExecute(result);
            if (context != null) {
                if (result){
                    ((Activity) context).finish();
                }else {
                    Toast.makeText(context, CreditCardFragment.this.getResources().getString(R.string.select_bank),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Key under which the snapshot is stored in saved state; onCreate also looks for it in the
     * arguments.
     */
    private final static String KEY_RESTOREMODEL = "key_restoremodel";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Snapshot of the current values; onCreate reads it back on recreation and
        // applyRestoreModel lays it over the record or the defaults.
        CardRestoreModel model = new CardRestoreModel();
        fillRestoreModel(model);
        outState.putSerializable(KEY_RESTOREMODEL, model);
    }

    /**
     * Copies the fields into the given model, first pulling the title and wheel day from the views
     * for non-SMS cards so unsaved edits survive; this also updates those two fields.
     */
    private CardRestoreModel fillRestoreModel(CardRestoreModel restoreModel) {
        if (!fromSms) {
            title = titleEdit.getText().toString();
            dayOfMonth = dayWheel.getCurrentItem() + 1;
        }
        restoreModel.type = reminderType;
        restoreModel.title = title;
        restoreModel.description = description;
        restoreModel.startDate = startDate;
        restoreModel.hasAlarm = hasAlarm;
        restoreModel.reminderBits = reminderBits;
        restoreModel.dayOfMonth = dayOfMonth;
        restoreModel.orgId = orgId;
        restoreModel.cardId = cardId;
        restoreModel.otherDescription = otherDescription;
        return restoreModel;
    }

    /**
     * Sets or clears bits 0 to 5 from the flags and leaves higher bits unchanged; 65 (binary
     * 1000001) with only flag 1 set becomes 66 (binary 1000010).
     */
    private void storeReminderFlags() {
        if (reminderFlags[0]) {
            reminderBits = reminderBits | 1;
        } else {
            reminderBits = reminderBits & (~1);
        }
        if (reminderFlags[1]) {
            reminderBits = reminderBits | (1 << 1);
        } else {
            reminderBits = reminderBits & (~(1 << 1));
        }
        if (reminderFlags[2]) {
            reminderBits = reminderBits | (1 << 2);
        } else {
            reminderBits = reminderBits & (~(1 << 2));
        }
        if (reminderFlags[3]) {
            reminderBits = reminderBits | (1 << 3);
        } else {
            reminderBits = reminderBits & (~(1 << 3));
        }
        if (reminderFlags[4]) {
            reminderBits = reminderBits | (1 << 4);
        } else {
            reminderBits = reminderBits & (~(1 << 4));
        }
        if (reminderFlags[5]) {
            reminderBits = reminderBits | (1 << 5);
        } else {
            reminderBits = reminderBits & (~(1 << 5));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // The record is addressed by appending cardId as a path segment to the reminder content
        // URI.
        Uri cardUri = Uri.parse(CalendarProviderContract.CalendarUris.REMINDER_CONTENT_URI + "/" + cardId);
        return new CursorLoader(getActivity(), cardUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The data arrives as an Object because the callbacks are declared without a type
        // argument.
        loadCard(loader, (Cursor) data);
    }

    public void loadCard(Loader<Cursor> loader, final Cursor cursor) {
        // The cursor is closed on every path; an empty result leaves the views untouched, and a
        // finishing activity skips filling them.
        if (cursor != null && !cursor.isClosed()) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }

            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // Order matters: the record and snapshot fill the fields first, the bits and date
                // are then decoded, and only after that are the views rebuilt.
                loadFromCursor(cursor);
                loadReminderFlags();
                loadDateFields();
                refreshViews();
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * True only when all six flags are off.
     */
    private boolean noReminderSelected() {
        boolean noReminderSelected = true;
        for (int i = 0; i < reminderFlags.length; i++) {
            if (reminderFlags[i]) {
                noReminderSelected = false;
            }
        }
        return noReminderSelected;
    }

    /**
     * Wheel adapter over 1 to 31 whose item at index i is labelled i+1.
     */
    private class DayAdapter extends NumericWheelAdapter {
        public DayAdapter(Context context) {
            super(context, 1, 31);
        }

        @Override
        public CharSequence getItemText(int index) {
            return String.valueOf(index + 1);
        }
    }

    @Override
    public void onWheelChanged(AbstractWheel wheel, int oldValue, int newValue) {
        // Wheel indices start at 0, so index 4 stores day 5.
        dayOfMonth = newValue + 1;
    }
}
