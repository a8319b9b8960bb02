/*
 * Shows one parsed event (a flight, train, credit card bill, health check or hotel) on a detail
 * screen and turns the user's taps into calls on an AnalyticalContract.Presenter. onCreate reads
 * the event id from the arguments and builds the presenter. onCreateView binds the fixed views and
 * then starts the presenter, which reports back through the EventView callbacks. showEvent renders
 * the header, rebuilds a column of rows for the event's type, then binds the delete, correct, SMS
 * and reminder buttons. Picker and city screens return through onActivityResult, where the chosen
 * values become ContentValues handed to presenter.save, and the current event and last shown
 * dialog are shared by the callbacks and onDestroy.
 */
package com.lenovo.calendar.analytical;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.calendar.R;
import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.events.CityEvent;
import com.lenovo.calendar.analytical.events.CreditCardEvent;
import com.lenovo.calendar.analytical.events.FlightEvent;
import com.lenovo.calendar.analytical.events.HealthCheckEvent;
import com.lenovo.calendar.analytical.events.TrainEvent;
import com.lenovo.calendar.numberPicker.LenovoReminderRule1Activity;
import com.lenovo.calendar.numberPicker.ReminderMultiSelectActivity;
import com.lenovo.calendar.reminder.ReminderUtils;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calweather.activity.CityListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view side of the contract: it keeps no storage logic and sends every change to the
 * presenter, either as a call or as ContentValues.
 */
public class AnalyticalEventInfoFragment extends Fragment implements AnalyticalContract.EventView{

    /**
     * Id read from the "arg_key_id" argument; it stays 0 when no arguments were given.
     */
    long eventId;
    /**
     * Last event passed to showEvent. Click listeners and onActivityResult read this field when
     * they run, so they see the newest event rather than the one current when a row was built.
     */
    AnalyticalEvent event;

    LinearLayout container;
    /**
     * Holds the per-type rows. showEvent clears it first, and every addInfoItem or
     * addInfoItemWithDescription call appends to its end, so rows appear in call order.
     */
    LinearLayout dynamicContainer;

    /**
     * Row the user taps to change reminders; showEvent hides it and its divider for hotel events.
     */
    View reminderLayout;
    View reminderDivider;
    ImageView eventIcon;
    TextView reminderText;
    TextView mainTitle;
    TextView subTitle;
    TextView subTitle1;
    TextView disclaimer;

    /**
     * Set only by addSmsDetail, so it is non-null only after a credit card event with a positive
     * SMS id has been shown.
     */
    View smsDetailView;
    TextView smsText;

    View deleteButton;
    View correctButton;

    /**
     * Last dialog shown (delete, travel type or set-city), kept so onDestroy can dismiss it if it
     * is still open.
     */
    private AlertDialog alertDialog = null;
    /**
     * Created in onCreateView, so showLoading and hideLoading need the view to have been built
     * first.
     */
    private ProgressDialog progressDialog;

    private AnalyticalContract.Presenter presenter;

    /**
     * Options for the airline logo load: the plane drawable shows when the link is empty or the
     * load fails, and the bitmap is cached in memory, stretched to the view and decoded as
     * RGB_565.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.analytical_plane_icon)
            .showImageForEmptyUri(R.drawable.analytical_plane_icon)
            .cacheInMemory()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Builds the fragment with the event id stored under "arg_key_id", the same key onCreate reads
     * back.
     */
    public static AnalyticalEventInfoFragment newInstance(long id) {
        AnalyticalEventInfoFragment fragment = new AnalyticalEventInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("arg_key_id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments eventId keeps its default of 0, which the check below treats as
        // invalid.
        if (getArguments() != null) {
            eventId = getArguments().getLong("arg_key_id");
        }

        // A zero or negative id means there is nothing to show, so the host activity is finished;
        // the presenter below is still built with that id.
        if (eventId <= 0) getActivity().finish(); //invalid data

        // The presenter gets the activity, this view and the id; its start() is deferred until
        // onCreateView has bound the views.
        presenter = new AnalyticalInfoPresenter(getActivity(), this, eventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field this.container shadows the parameter container here. Inflating with
        // attachToRoot false leaves attaching the returned layout to the fragment framework.
        this.container = (LinearLayout) inflater.inflate(R.layout.fragment_analytical_event_info, container, false);

        eventIcon = (ImageView) this.container.findViewById(R.id.event_icon);
        dynamicContainer = (LinearLayout) this.container.findViewById(R.id.dynamic_view);
        reminderLayout = this.container.findViewById(R.id.select_reminder_layout);
        reminderDivider = this.container.findViewById(R.id.select_reminder_divider);
        reminderText = (TextView) this.container.findViewById(R.id.select_reminder_text);
        mainTitle = (TextView) this.container.findViewById(R.id.main_title);
        subTitle = (TextView) this.container.findViewById(R.id.sub_title);
        subTitle1 = (TextView) this.container.findViewById(R.id.sub_title1);
        disclaimer = (TextView) this.container.findViewById(R.id.disclaimer);

        deleteButton = this.container.findViewById(R.id.delete_btn);
        correctButton = this.container.findViewById(R.id.correct_btn);

        // One dialog instance is reused by every showLoading and hideLoading call; tapping outside
        // does not close it.
        progressDialog =  new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.loading_txt));

        // Called only after every view field and the progress dialog exist, so any view callback
        // it triggers finds them set.
        presenter.start();
        return this.container;
    }

    /**
     * Each branch sets the toolbar title by casting the host to AnalyticalEventInfoActivity, so
     * the fragment must be hosted by that activity. An event matching no branch keeps the previous
     * header and gets no rows, but the buttons are still bound.
     */
    @Override
    public void showEvent(AnalyticalEvent event) {
        this.event = event;
        // Removes rows from an earlier call, including rows later appended by the weather, traffic
        // and trip callbacks, so showing an event again does not duplicate them.
        dynamicContainer.removeAllViews();
        if (event instanceof FlightEvent) {
            disclaimer.setText(R.string.analytical_plane_disclaimer);
            FlightEvent planeTicketEvent = (FlightEvent) event;
            ((AnalyticalEventInfoActivity) getActivity()).getToolbar().setTitle(getString(R.string.analytical_flight_info));
            // Only the flight icon is set as image content, which showAirlineIcon's displayImage
            // can replace. The other types set the icon as a background.
            eventIcon.setImageResource(R.drawable.analytical_plane_icon);
            // An empty flight number becomes "", so the title then starts with the two spaces
            // before the airline name.
            mainTitle.setText((TextUtils.isEmpty(planeTicketEvent.getFlightNumber()) ? "" : planeTicketEvent.getFlightNumber()) + "  " + planeTicketEvent.getAirlineName());
            long time = planeTicketEvent.getDepartureTime();
            // The header shows weekday, date and year; the second subtitle below shows only the
            // time in the system's 12 or 24 hour setting.
            subTitle.setText(DateUtils.formatDateTime(getActivity(), time,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
            subTitle1.setText(getString(R.string.analytical_departure_time) + "：" + DateUtils.formatDateTime(
                    getActivity(), time,
                    DateUtils.FORMAT_SHOW_TIME
            ));
            // The stored ahead-time index picks a label from reminder_minutes_labels; an index of
            // -1 or a cleared alarm flag both show the no-alert text.
            if(event.getHasAlarm() == 0||planeTicketEvent.getAheadTimeIndex() == -1){
                reminderText.setText(R.string.no_alert);
            }else {
                String[] aheadtime = getResources().getStringArray(R.array.reminder_minutes_labels);
                reminderText.setText(aheadtime[planeTicketEvent.getAheadTimeIndex()]);
            }
            // Departure and arrival rows are each added only when their city is set; the airport
            // name follows after " - ".
            if (!TextUtils.isEmpty(planeTicketEvent.getDepartureCity())) {
                String location = planeTicketEvent.getDepartureCity() + " - " + planeTicketEvent.getDepartureAirport();
                addInfoItem(location, R.drawable.analytical_plane_overdue_icon, "", null);
            }
            if (!TextUtils.isEmpty(planeTicketEvent.getArrivalCity())) {
                String location = planeTicketEvent.getArrivalCity() + " - " + planeTicketEvent.getArrivalAirport();
                addInfoItem(location, R.drawable.analytical_calendar_icon, "", null);
            }
            // If no arrival time is set, the text ends with the trailing " - ".
            String departureText = getString(R.string.analytical_departure) + DateUtils.formatDateTime(getActivity(), planeTicketEvent.getDepartureTime(),  DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR) + " - ";
            // The arrival time is ready-made text, appended after " - " together with the landing
            // label.
            if (!TextUtils.isEmpty(planeTicketEvent.getArrivalTime())) {
                departureText += planeTicketEvent.getArrivalTime() + getString(R.string.analytical_landing);
            }
            // The time row is added for every flight, with or without an arrival time.
            addInfoItem(departureText, R.drawable.analytical_time_icon, "", null);

            // The online check-in row is always present and clickable; what it opens is left to
            // the presenter.
            addInfoItem(getString(R.string.analytical_online_check_in), R.drawable.analytical_checkin_icon, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openOnlineCheckIn();
                }
            });

            if (!TextUtils.isEmpty(planeTicketEvent.getCheckInOffice())) {
                addInfoItem(getString(R.string.analytical_check_in_office) + "：" + planeTicketEvent.getCheckInOffice(), R.drawable.analytical_location_icon, "", null);
            }
            if (!TextUtils.isEmpty(planeTicketEvent.getSeatNumber())) {
                addInfoItem(getString(R.string.analytical_seat_number) + "："+planeTicketEvent.getSeatNumber(), R.drawable.analytical_seat_icon, "", null);
            }
            if (!TextUtils.isEmpty(planeTicketEvent.getBoardingGate())) {
                addInfoItem(getString(R.string.analytical_boarding_gate) + "："+planeTicketEvent.getBoardingGate(), R.drawable.analytical_location_icon, "", null);
            }
            if (!TextUtils.isEmpty(planeTicketEvent.getPassenger())) {
                // The passenger uses the two-line row, with the label as title and the passenger
                // text as description.
                addInfoItemWithDescription(getString(R.string.analytical_passenger), planeTicketEvent.getPassenger(), "", R.drawable.analytical_passenger, null);
            }
            // The travel type row is the last row built here; rows from later presenter callbacks
            // follow it.
            addTravelTypeItem();
        } else if (event instanceof CreditCardEvent) {
            CreditCardEvent creditCardEvent = (CreditCardEvent) event;
            ((AnalyticalEventInfoActivity) getActivity()).getToolbar().setTitle(getString(R.string.analytical_credit_card_info));
            eventIcon.setBackgroundResource(R.drawable.analytical_bank_icon);
            mainTitle.setText(creditCardEvent.getCardName());
            subTitle.setText(getString(R.string.analytical_account) + "：" + creditCardEvent.getAccount());
            long time = creditCardEvent.getDueTime();
            // The due day shows only the date, with no time.
            subTitle1.setText(getString(R.string.analytical_due_day) + "：" + DateUtils.formatDateTime(getActivity(), time,
                    DateUtils.FORMAT_SHOW_DATE));
            if(event.getHasAlarm() == 0){
                reminderText.setText(R.string.no_alert);
            }else {
                // The stored reminders int is turned into readable text by
                // ReminderUtils.getReminderSummary.
                int reminders = creditCardEvent.getReminders();
                String reminder = ReminderUtils.getReminderSummary(getActivity(),reminders);
                reminderText.setText(reminder);
            }
            if (!TextUtils.isEmpty(creditCardEvent.getBillMoney())) {
                addInfoItem(getString(R.string.analytical_bill_money) + "：" + creditCardEvent.getBillMoney(), R.drawable.analytical_bill_icon, "", null);
            }
            if (!TextUtils.isEmpty(creditCardEvent.getMinPayment())) {
                addInfoItem(getString(R.string.analytical_min_pay) + "：" + creditCardEvent.getMinPayment(), R.drawable.analytical_bill_icon, "", null);
            }
            // The SMS row is added only for a positive SMS id. Its click is wired in
            // bindActionButtons, which is why that call comes after all rows are built.
            if (creditCardEvent.getSmsId() > 0) {
                addSmsDetail();
            }
        } else if (event instanceof TrainEvent) {
            disclaimer.setText(R.string.analytical_train_disclaimer);
            TrainEvent trainEvent = (TrainEvent) event;
            ((AnalyticalEventInfoActivity) getActivity()).getToolbar().setTitle(getString(R.string.analytical_train_info));
            eventIcon.setBackgroundResource(R.drawable.analytical_train_icon);
            String title = trainEvent.getTrainName();
            // The train number, when set, is appended in parentheses after the name; without it
            // the title is the name alone.
            if (!TextUtils.isEmpty(trainEvent.getTrainNumber())) {
                title += "(" + trainEvent.getTrainNumber() + ")";
            }
            mainTitle.setText(title);
            long time = trainEvent.getStartTime();
            subTitle.setText(DateUtils.formatDateTime(getActivity(), time,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
            subTitle1.setText(getString(R.string.analytical_train_start_time) + "：" + DateUtils.formatDateTime(getActivity(), time,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR));
            if (event.getHasAlarm() == 0 || trainEvent.getAheadTimeIndex() == -1) {
                reminderText.setText(R.string.no_alert);
            } else {
                String[] aheadtime = getResources().getStringArray(R.array.reminder_minutes_labels);
                reminderText.setText(aheadtime[trainEvent.getAheadTimeIndex()]);
            }
            // The full start date and 24-hour time is shown again as its own row, separate from
            // the two header lines.
            String startTime = DateUtils.formatDateTime(getActivity(), time,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY
                            | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
            addInfoItem(startTime, R.drawable.analytical_calendar_icon, "", null);
            if (!TextUtils.isEmpty(trainEvent.getSeat())) {
                // Coach and seat are joined with nothing between them, and the row is added only
                // when the seat is set.
                addInfoItem(getString(R.string.analytical_seat_number) + "：" + trainEvent.getCoach() + trainEvent.getSeat(), R.drawable.analytical_seat_icon, "", null);
            }
            if (!TextUtils.isEmpty(trainEvent.getTicketCheck())) {
                addInfoItem(getString(R.string.analytical_train_ticket_check) + "：" + trainEvent.getTicketCheck(), R.drawable.analytical_location_icon, "", null);
            }
            if (!TextUtils.isEmpty(trainEvent.getOrderNumber())) {
                addInfoItem(getString(R.string.analytical_train_order_number) + "：" + trainEvent.getOrderNumber(), R.drawable.analytical_description_icon, "", null);
            }
            addTravelTypeItem();
        } else if (event instanceof HealthCheckEvent) {
            HealthCheckEvent healthCheckEvent = (HealthCheckEvent) event;
            ((AnalyticalEventInfoActivity) getActivity()).getToolbar().setTitle(getString(R.string.analytical_health_check_info));
            eventIcon.setBackgroundResource(R.drawable.analytical_health_check_icon);
            mainTitle.setText(healthCheckEvent.getTitle());
            long time = healthCheckEvent.getCheckTime();
            subTitle.setText(DateUtils.formatDateTime(getActivity(), time,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
            subTitle1.setText(DateUtils.formatDateTime(getActivity(), time,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR));
            if(event.getHasAlarm() == 0){
                reminderText.setText(R.string.no_alert);
            }else {
                String reminder = ReminderUtils.getReminderSummary(getActivity(),healthCheckEvent.getReminders());
                reminderText.setText(reminder);
            }
            // Tapping the location row passes the location text to presenter.showOnMap.
            if (!TextUtils.isEmpty(healthCheckEvent.getLocation())) {
                final String location = healthCheckEvent.getLocation();
                addInfoItem(location, R.drawable.analytical_location_icon, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.showOnMap(location);
                    }
                });
            }
            // A fixed hint row with no click action.
            addInfoItem(getString(R.string.analytical_health_check_hint), R.drawable.analytical_description_icon, "", null);
        } else if (event instanceof CityEvent) {
            CityEvent hotelEvent = (CityEvent) event;
            ((AnalyticalEventInfoActivity) getActivity()).getToolbar().setTitle(getString(R.string.analytical_hotel_info));
            eventIcon.setBackgroundResource(R.drawable.analytical_hotel_icon);
            mainTitle.setText(hotelEvent.getHotelName());
            // Hotel events hide both subtitles and the reminder row, so the reminder click handler
            // is never reached for them.
            subTitle.setVisibility(View.GONE);
            subTitle1.setVisibility(View.GONE);
            reminderLayout.setVisibility(View.GONE);
            reminderDivider.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(hotelEvent.getCheckInTime())) {
                String startTime = hotelEvent.getCheckInTime();
                addInfoItem(startTime, R.drawable.analytical_time_icon, "", null);
            }
            if (!TextUtils.isEmpty(hotelEvent.getAddress())) {
                final String location = hotelEvent.getAddress();
                addInfoItem(location, R.drawable.analytical_location_icon, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.showOnMap(location);
                    }
                });
            }
            if (!TextUtils.isEmpty(hotelEvent.getTelephone())) {
                final String telephone = hotelEvent.getTelephone();
                addInfoItem(telephone, R.drawable.analytical_telephone_icon, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL only opens the dialer with the number filled in; it does not
                        // place the call. When no app handles it, the exception is printed and the
                        // tap does nothing else.
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+telephone));
                        dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            getActivity().startActivity(dialIntent);
                        }catch (ActivityNotFoundException e){
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                });
            }
        }
        // Bound after the rows so that smsDetailView, if it was added above, already exists when
        // its listener is set.
        bindActionButtons();
    }

    /**
     * Runs on every showEvent call and replaces the previous listeners on the same views.
     */
    private void bindActionButtons() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(R.string.delete_message).setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The OK button of the delete confirmation calls
                                // presenter.deleteEvent(), and cancelling does nothing.
                                presenter.deleteEvent();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).create();
                // Kept in alertDialog so onDestroy can dismiss it.
                alertDialog = builder.show();
                DialogHelper.styleDialog(alertDialog);
            }
        });

        correctButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whether this button is visible is decided through showCorrectButton and
                // hideCorrectButton.
                presenter.reportMistake();
            }
        });

        // Non-null only after a credit card event with an SMS id was shown; the tap asks the
        // presenter for the text, which arrives in showSmsText.
        if (smsDetailView != null) {
            smsDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.loadSmsText();
                }
            });
        }

        reminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flight and train reminders use a single-choice picker keyed by power-of-two
                // flags. Credit card and health check reminders use the multi-select picker with a
                // time of day. Any other type does nothing on tap.
                if( event instanceof FlightEvent||event instanceof TrainEvent ){
                    Intent intent = new Intent(getActivity(),LenovoReminderRule1Activity.class);
                    Bundle mBundle = new Bundle();
                    int selected;
                    // A cleared alarm flag sends flag 0, the picker's no-reminder choice.
                    if(event.getHasAlarm() == 0){
                        selected = 0;
                    }else {
                        int alarmTime = 0;
                        if( event instanceof FlightEvent ){
                            alarmTime = ((FlightEvent) event).getAheadTimeIndex();
                        }else if ( event instanceof TrainEvent){
                            alarmTime = ((TrainEvent) event).getAheadTimeIndex();
                        }

                        // map the stored reminder label index to the picker's selection flag
                        switch (alarmTime){
                            // Each listed index has its own flag. For example, stored index 7
                            // sends flag 8, and case 10 of onActivityResult maps 8 back to 7.
                            case 0:
                                selected =1;
                                break;
                            case 2:
                                selected =2;
                                break;
                            case 4:
                                selected =4;
                                break;
                            case 7:
                                selected =8;
                                break;
                            case 9:
                                selected =16;
                                break;
                            case 10:
                                selected =32;
                                break;
                            case 11:
                                selected =64;
                                break;
                            case 13:
                                selected =128;
                                break;
                            case 14:
                                selected =256;
                                break;
                            case 15:
                                selected =512;
                                break;
                            // An index that is not listed, such as 5, preselects flag 64, which
                            // maps back to index 11 if the user confirms it.
                            default:
                                selected =64;
                        }
                    }
                    mBundle.putInt("key_original_selected",selected);
                    // The same code 10 is passed as an extra and used as the request code, so case
                    // 10 of onActivityResult handles the result.
                    mBundle.putInt("requestcode_tag",10);
                    intent.putExtras(mBundle);
                    startActivityForResult(intent, 10);
                }else if( event instanceof CreditCardEvent ||event instanceof HealthCheckEvent){
                    // The picker opens at the hour and minute of the due or check time in the
                    // default time zone; for example, a due time at 09:30 opens it at 9 and 30.
                    Calendar calendarReminder = Calendar.getInstance();
                    long startdate = 0;
                    int cardReminders = 0;
                    if( event instanceof CreditCardEvent ){
                        startdate = ((CreditCardEvent) event).getDueTime();
                        cardReminders = ((CreditCardEvent) event).getReminders();
                    }else if (event instanceof HealthCheckEvent){
                        startdate = ((HealthCheckEvent) event).getCheckTime();
                        cardReminders = ((HealthCheckEvent) event).getReminders();
                    }
                    calendarReminder.setTimeInMillis(startdate);
                    int reminderHour = calendarReminder.get(Calendar.HOUR_OF_DAY);
                    int reminderMinute = calendarReminder.get(Calendar.MINUTE);
                    Intent intentReminders = new Intent(getActivity(), ReminderMultiSelectActivity.class);
                    intentReminders.putExtra("key_24_hour", DateFormat.is24HourFormat(getActivity()));
                    intentReminders.putExtra("key_hour", reminderHour);
                    intentReminders.putExtra("key_minute", reminderMinute);
                    intentReminders.putExtra("key_reminders", cardReminders);
                    // True only when the alarm flag is exactly 1.
                    intentReminders.putExtra("key_is_reminder", (event.getHasAlarm()==1)?true:false);
                    // The result comes back under request code 11.
                    startActivityForResult(intentReminders,11);
                }
            }
        });

    }

    /**
     * Inflates with a null parent, so the layout params are set when adding: full width, with
     * height wrapping the content. navDescription is the right-hand text, such as the current
     * travel type name.
     */
    private void addInfoItem(String text, int iconRes, String navDescription, View.OnClickListener listener) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.analytical_info_item, null);
        ((TextView) view.findViewById(R.id.text)).setText(text);
        ((TextView) view.findViewById(R.id.nav_description)).setText(navDescription);
        view.findViewById(R.id.icon).setBackgroundResource(iconRes);
        // The nav arrow shows only on rows that can be tapped.
        if (listener != null) {
            view.setOnClickListener(listener);
            view.findViewById(R.id.nav_icon).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.nav_icon).setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dynamicContainer.addView(view, params);
    }

    /**
     * Works like addInfoItem but uses the two-line layout, with a title above a description.
     */
    private void addInfoItemWithDescription(String title, String description,String navDescription, int iconRes, View.OnClickListener listener) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.analytical_info_item2, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.description)).setText(description);
        ((TextView) view.findViewById(R.id.nav_description)).setText(navDescription);
        view.findViewById(R.id.icon).setBackgroundResource(iconRes);
        if (listener != null) {
            view.setOnClickListener(listener);
            view.findViewById(R.id.nav_icon).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.nav_icon).setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dynamicContainer.addView(view, params);
    }

    /**
     * Keeps both the row and its text view in fields, so bindActionButtons can attach the click
     * and showSmsText can fill the text later.
     */
    private void addSmsDetail() {
        smsDetailView = getActivity().getLayoutInflater().inflate(R.layout.analytical_info_sms_detail_view, null);
        smsText = (TextView) smsDetailView.findViewById(R.id.text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dynamicContainer.addView(smsDetailView, params);
    }

    /**
     * In showEvent only flights and trains call this; a CityEvent would get type 1, and any other
     * event type 0.
     */
    private void addTravelTypeItem() {
        int travelType = 0;
        if (event instanceof FlightEvent) {
            travelType = ((FlightEvent) event).getTravelType();
        } else if (event instanceof TrainEvent) {
            travelType = ((TrainEvent) event).getTravelType();
        } else if (event instanceof CityEvent) {
            travelType = 1;
        }

        // The type is used directly as an index into travel_type_array; for example, type 1 shows
        // travel[1] as the row's right-hand text.
        String[] travel = getResources().getStringArray(R.array.travel_type_array);
        // Copied into a final local, so the dialog preselects the type that was current when the
        // row was built.
        final int selected = travelType;
        addInfoItem(getString(R.string.analytical_travel_type), R.drawable.analytical_train_overdue_icon, travel[travelType],
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());
                        builder.setSingleChoiceItems(travel, selected,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Picking an item closes the dialog at once and saves the
                                        // chosen index under the "SkipCount" key; there is no
                                        // separate confirm step.
                                        dialog.dismiss();
                                        ContentValues cv = new ContentValues();
                                        cv.put("SkipCount", which);
                                        presenter.save(cv);
                                    }
                                }).setTitle(R.string.analytical_travel_type).setCancelable(true)
                                .setNegativeButton(android.R.string.cancel, null);
                        // Stored so onDestroy can dismiss it; this replaces any earlier dialog
                        // reference.
                        alertDialog = builder.show();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 returns from the flight/train picker, 11 from the multi-select reminder
        // picker and 12 from the city list. A result that is not RESULT_OK, or that carries no
        // data, is ignored.
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing extra reads as 0, which clears the alarm.
                    int selected = data.getIntExtra("key_last_selected", 0);
                    // Starts from the event's current index, so a flag not listed below keeps it.
                    int hasAlarm = 1;
                    int aheadTime = 0;
                    if( event instanceof FlightEvent ){
                        aheadTime = ((FlightEvent) event).getAheadTimeIndex();
                    }else if ( event instanceof TrainEvent){
                        aheadTime = ((TrainEvent) event).getAheadTimeIndex();
                    }
                    // map the picker's selection flag back to the reminder label index
                    switch (selected){
                        // Flag 0 clears HasAlarm but saves the current index unchanged. An
                        // unlisted flag, such as 3, keeps HasAlarm at 1 and the current index.
                        case 0:
                            hasAlarm = 0;
                            break;
                        // Each flag maps back to the index it was made from in bindActionButtons;
                        // for example, flag 512 saves index 15.
                        case 1:
                            hasAlarm =1;
                            aheadTime = 0;
                            break;
                        case 2:
                            hasAlarm =1;
                            aheadTime = 2;
                            break;
                        case 4:
                            hasAlarm =1;
                            aheadTime = 4;
                            break;
                        case 8:
                            hasAlarm =1;
                            aheadTime = 7;
                            break;
                        case 16:
                            hasAlarm =1;
                            aheadTime = 9;
                            break;
                        case 32:
                            hasAlarm =1;
                            aheadTime = 10;
                            break;
                        case 64:
                            hasAlarm =1;
                            aheadTime = 11;
                            break;
                        case 128:
                            hasAlarm =1;
                            aheadTime = 13;
                            break;
                        case 256:
                            hasAlarm =1;
                            aheadTime = 14;
                            break;
                        case 512:
                            hasAlarm =1;
                            aheadTime = 15;
                            break;
                    }
                    // HasAlarm and alarm_time are always saved together in one call, even when
                    // only the flag changed.
                    ContentValues values = new ContentValues();
                    values.put("HasAlarm",hasAlarm);
                    values.put("alarm_time",aheadTime);
                    presenter.save(values);
                }
                break;
            case 11:
                if(resultCode == Activity.RESULT_OK && data != null){
                    // Defaults apply when extras are missing: 10:00 with the reminder on.
                    int reminderHour = data.getIntExtra("key_hour", 10);
                    int reminderMinute = data.getIntExtra("key_minute", 0);
                    int hasAlarm =(data.getBooleanExtra("key_is_reminder",true))?1:0;
                    // The date comes from the due or check time, and only hour and minute are
                    // replaced, so seconds and milliseconds stay. For example, a check time at
                    // 09:30 with 08:15 picked saves the same day at 08:15; any other event type
                    // starts from the current time.
                    Calendar calendar = Calendar.getInstance();
                    if( event instanceof CreditCardEvent ){
                        calendar.setTimeInMillis(((CreditCardEvent) event).getDueTime());
                    }else if (event instanceof HealthCheckEvent){
                        calendar.setTimeInMillis(((HealthCheckEvent) event).getCheckTime());
                    }
                    calendar.set(Calendar.HOUR_OF_DAY, reminderHour);
                    calendar.set(Calendar.MINUTE,reminderMinute);
                    long startDate = calendar.getTimeInMillis();
                    int reminders = data.getIntExtra("key_reminders", 0);
                    ContentValues values = new ContentValues();
                    values.put("HasAlarm",hasAlarm);
                    values.put("StartDate",startDate);
                    values.put("card_reminders",reminders);
                    // alarm_time is reset to 0 for these types; their reminders are saved in
                    // card_reminders instead.
                    values.put("alarm_time",0);
                    presenter.save(values);
                }
                break;
            case 12:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Records a MobclickAgent analytics event for the chosen city before the
                    // event's JSON is changed.
                    MobclickAgent.onEvent(getActivity(), "travel_set_destination");
                    String city = data.getStringExtra("extra_key_city_name");
                    // An empty city name saves nothing.
                    if (!TextUtils.isEmpty(city)) {
                        String updatedJson = null;// the updated json string.
                        // The event JSON has a "data" member, read as a string and parsed again.
                        // The city key written depends on the type: arrival_place for flights,
                        // train_end_place for trains, hotel_city for hotels.
                        String oldJson = event.getJson();
                        try {
                            JSONObject oldJobj
                                    = new JSONObject(oldJson);
                            JSONObject oldJData = new JSONObject(oldJobj.getString("data"));
                            if (event instanceof FlightEvent) {
                                oldJData.put("arrival_place", city);
                            } else if (event instanceof TrainEvent) {
                                oldJData.put("train_end_place", city);
                            } else if (event instanceof CityEvent) {
                                oldJData.put("hotel_city", city);
                            }
                            // The updated data goes back as a nested object, and the whole JSON
                            // text is then saved under "data2".
                            oldJobj.put("data", oldJData);
                            updatedJson = oldJobj.toString();
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                        if (!TextUtils.isEmpty(updatedJson)) {
                            ContentValues values = new ContentValues();
                            values.put("data2", updatedJson);
                            presenter.save(values);
                        }
                    }
                }
                break;
        }
        // Runs for every request code, after this fragment's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showLoading() {
        // Skipped once the fragment is detached, since the dialog needs a live activity.
        if (getActivity() != null && isAdded()) {
            // Checked first so that repeated calls do not show the dialog again.
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        }
    }

    @Override
    public void hideLoading() {
        if (getActivity() != null && isAdded()) {
            // Dismisses only a dialog that is showing, so extra calls are harmless.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void closeScreen() {
        // Finishes the host only while the fragment is attached; otherwise nothing happens.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void showSmsText(String message) {
        // Uses smsText, which only addSmsDetail sets, so this is valid only after the SMS row was
        // added.
        smsText.setText(message);
    }

    @Override
    public void showArrivalWeather(String weather, int icon) {
        // Empty weather adds nothing; otherwise the row is appended after the rows built by
        // showEvent.
        if (!TextUtils.isEmpty(weather) && isAdded())
            addInfoItemWithDescription(getString(R.string.analytical_arrival_city_weather),weather, "",  R.drawable.analytical_weather_icon, null);

    }
    @Override
    public void showSetCityPrompt(){
        // Placeholder row used when no city is known: "- -" as the value and a set-city prompt as
        // the right-hand text.
        addInfoItemWithDescription(getString(R.string.analytical_arrival_city_weather),"- -", getString(R.string.rn_please_set_city),  R.drawable.analytical_weather_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The confirm dialog is not cancelable, so it closes only through its buttons; OK
                // opens the city list.
                builder.setTitle(R.string.preferences_whitelist_tips)
                        .setMessage(R.string.rn_can_not_change_after_set_city)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), CityListActivity.class);
                                intent.setAction("action_select_city");
                                // Started through the fragment so that the result reaches this
                                // fragment's onActivityResult under request code 12.
                                AnalyticalEventInfoFragment.this.startActivityForResult(intent, 12);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .setCancelable(false);
                alertDialog = builder.show();
                DialogHelper.styleDialog(alertDialog);
            }
        });
    }
    @Override
    public void showTraffic(String traffic) {
        // When tapped, travel type 1 calls presenter.openTaxi(). Every other type, and any event
        // that is not a flight or train, calls presenter.navigateToDeparture().
        if (!TextUtils.isEmpty(traffic) && isAdded())
            addInfoItemWithDescription(getString(R.string.analytical_traffic), traffic, "", R.drawable.analytical_train_overdue_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The travel type is read from the current event when tapped, not when the row
                    // was added.
                    int travelType = 0;
                    if (event instanceof FlightEvent) {
                        travelType = ((FlightEvent) event).getTravelType();
                    } else if (event instanceof TrainEvent) {
                        travelType = ((TrainEvent) event).getTravelType();
                    }
                    if (travelType == 1) {
                        presenter.openTaxi();
                    } else {
                        presenter.navigateToDeparture();
                    }
                }
            });
    }

    @Override
    public void showCorrectButton(){
        // Shown or hidden by the presenter; showEvent never changes this visibility itself.
        correctButton.setVisibility(View.VISIBLE);
    }
    @Override
    public void hideCorrectButton(){
        correctButton.setVisibility(View.GONE);
    }

    @Override
    public void showToast(int msgId){
        // Toasts are dropped once the fragment is detached.
        if (getActivity() != null && isAdded()) {
            Toast.makeText(getActivity(),msgId,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showTripDuration(String returnTrip) {
        // Empty text adds nothing; the row uses the calendar icon and has no click action.
        if (!TextUtils.isEmpty(returnTrip) && isAdded())
            addInfoItemWithDescription(getString(R.string.analytical_trip_duration),returnTrip, "",  R.drawable.analytical_calendar_icon, null);
    }

    @Override
    public void showAirlineIcon(String link) {
        // Loads asynchronously into eventIcon, replacing the plane image set by showEvent; per
        // imageOptions a failed or empty link leaves the plane icon.
        if (getActivity() != null && isAdded()) {
            Logger.debug("AnalyticalEventInfoFragment","yykkmm showicon:"+link);
            ImageLoader.getInstance().displayImage(link, eventIcon, imageOptions);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the dialog is closed and before the base class runs.
        presenter.release();
        // Only a dialog that is still showing is dismissed; any exception from dismiss is printed
        // and destruction goes on.
        if(alertDialog != null && alertDialog.isShowing()){
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        super.onDestroy();
    }
}
