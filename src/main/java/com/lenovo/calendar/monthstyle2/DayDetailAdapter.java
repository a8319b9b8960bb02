/*
 * Binds the rows of a one-day detail list, one CalendarEvent per row, into a single inflated
 * layout that holds six sections. getView hides every section and then shows the one chosen by the
 * item's type code, and a bind method fills it in. Clicks on a reminder icon or an advertisement's
 * cancel button start an AsyncTask that reads or writes the calendar content provider in the
 * background. If that task changes anything, it calls DataChangeListener.onDataChanged on the UI
 * thread so the owner can reload, and changeData then swaps in the new items and redraws the list.
 * The adapter keeps its own copy of the items, a theme helper for colours, and one set of image
 * options shared by every advertisement row.
 */
package com.lenovo.calendar.monthstyle2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.day.CalendarEvent;
import com.lenovo.calendar.main.CalendarPositionUtils;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.reminder.ReminderUtils;
import com.lenovo.calendar.subscription.util.SubscribeEventInserter;
import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.util.DateLabelUtils;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DayDetailAdapter extends BaseAdapter {

    private final Context context;
    private ThemeManager2 themeHelper;
    /**
     * The adapter's own copy of the events. It is filled in the constructor and replaced in
     * changeData, so later edits to the caller's list never show up here.
     */
    private ArrayList<CalendarEvent> items;
    private final DataChangeListener changeListener;
    private LayoutInflater inflater;
    /**
     * Shared by every advertisement image. A failed load or an empty URI falls back to the default
     * icon, and images are cached in memory and on disc. Each is stretched to fill the view
     * exactly, decoded as RGB_565 and faded in over 100 ms.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.advertisement_default_icon2)
            .showImageForEmptyUri(R.drawable.advertisement_default_icon2).cacheInMemory().cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(100)).build();


    /**
     * Callback fired on the UI thread after a background task has changed provider data. The row
     * list can then be reloaded.
     */
    public static interface DataChangeListener {
        void onDataChanged();
    }

    /**
     * Copies data into a fresh list, so data must be non-null, because ArrayList.addAll throws on
     * null.
     */
    public DayDetailAdapter(Context context, DataChangeListener events, ArrayList<CalendarEvent> data) {
        this.context = context;
        this.changeListener = events;
        items = new ArrayList<CalendarEvent>();
        items.addAll(data);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        themeHelper = ThemeManager2.getInstance(context.getApplicationContext());
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem indexes the list directly, so position must lie within 0 to getCount()-1.
        final CalendarEvent item = (CalendarEvent) getItem(position);
        View view = convertView;
        if (view == null) {
            try {
                view = inflater.inflate(R.layout.sub_daydetail_item_layout_style2, parent, false);
            } catch (Exception e) {
                Logger.info("DayDetialAdapter", "InflateException maybe some resource not found");
                return null;
            }
        }

        // Every section is hidden first because convertView may be a recycled row that still shows
        // another item's section. Without this, two sections could appear at once.
        LinearLayout layoutCate = (LinearLayout) view
                .findViewById(R.id.daydetail_cate_layout);
        layoutCate.setVisibility(View.GONE);
        LinearLayout layoutAlmanac = (LinearLayout) view.findViewById(R.id.almanac_layout);
        layoutAlmanac.setVisibility(View.GONE);
        LinearLayout layoutContents = (LinearLayout) view.findViewById(R.id.sub_contents_layout);
        layoutContents.setVisibility(View.GONE);
        LinearLayout layoutDetial = (LinearLayout) view.findViewById(R.id.day_detail_layout);
        layoutDetial.setVisibility(View.GONE);
        LinearLayout layoutWeather = (LinearLayout) view.findViewById(R.id.day_weather_layout);
        layoutWeather.setVisibility(View.GONE);
        LinearLayout layoutAdvertisement = (LinearLayout) view.findViewById(R.id.advertisement_layout);
        layoutAdvertisement.setVisibility(View.GONE);

        // Selects the one section to show from the type code. A type with no case here, such as 7,
        // 15, 16, 34 or 35, leaves all six sections hidden and the row shows empty.
        switch (item.getType()) {
            case 0: {
                layoutCate.setVisibility(View.VISIBLE);
                TextView txtViewTitle = (TextView) layoutCate.findViewById(R.id.txttitle);
                if (txtViewTitle != null) {
                    txtViewTitle.setText(item.getTitle());
                }
            }
            break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 32:
            case 33:
            case 36:
            case 37:
            case 38:
            case 39:
            case 41:
            case 42: {
                // Most types share the agenda layout. bindAgenda then branches again on the same
                // code to decide whether time text, reminder icons or birthday wording appear.
                bindAgenda(layoutDetial, item);
            }
            break;
            case 11: {
                bindAlmanac(layoutAlmanac, item);
            }
            break;
            case 17: {
                bindContents(layoutContents, item);
            }
            break;
            case 31: {
                bindWeather(layoutWeather, item);
            }
            break;
            case 40: {
                bindAdvertisement(layoutAdvertisement, item);
            }
            break;
        }

        // The bound event is kept on the row view so whoever handles the view can get its item
        // back without the position.
        view.setTag(item);
        return view;
    }

    /**
     * The location view shows item.weatherCity, the weather view shows weatherInfo, and the air
     * view shows airQuality, as DayEventLoader fills them. A null field hides its view and clears
     * its text, so a recycled row shows nothing from its previous item.
     */
    private void bindWeather(LinearLayout layoutWeather, final CalendarEvent item) {
        layoutWeather.setVisibility(View.VISIBLE);
        TextView txtLocation = (TextView) layoutWeather.findViewById(R.id.tv_location);
        TextView txtWeatherinfo = (TextView) layoutWeather.findViewById(R.id.tv_weatherinfo);
        TextView txtAirinfo = (TextView) layoutWeather.findViewById(R.id.tv_airinfo);
        if (item.weatherCity != null) {
            txtLocation.setText(item.weatherCity);
            txtLocation.setVisibility(View.VISIBLE);
        } else {
            txtLocation.setVisibility(View.GONE);
            txtLocation.setText("");
        }
        if (item.weatherInfo != null) {
            txtWeatherinfo.setText(item.weatherInfo);
            txtWeatherinfo.setVisibility(View.VISIBLE);
        } else {
            txtWeatherinfo.setVisibility(View.GONE);
            txtWeatherinfo.setText("");
        }
        if (item.airQuality != null) {
            txtAirinfo.setText(item.airQuality);
            txtAirinfo.setVisibility(View.VISIBLE);
        } else {
            txtAirinfo.setVisibility(View.GONE);
            txtAirinfo.setText("");
        }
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
        CalendarEvent item = (CalendarEvent) getItem(position);
        // The row id is the event id. The null check only covers a null element stored in the
        // list, because an index outside the list throws in getItem instead.
        return (item != null) ? item.getEventId() : 0;
    }

    /**
     * Shows an advertisement row with its title, remark text and either its picture or a
     * placeholder. The cancel button appears only when item.hidden is true, and a click on it
     * deletes the advertisement row by event id in the background.
     */
    private void bindAdvertisement(LinearLayout layoutAdvertisement, final CalendarEvent item) {
        layoutAdvertisement.setVisibility(View.VISIBLE);
        TextView title = (TextView) layoutAdvertisement.findViewById(R.id.txttitle);
        TextView txtTip = (TextView) layoutAdvertisement.findViewById(R.id.tips);
        if (item.remark != null) {
            txtTip.setText(item.remark);
        } else {
            // Cleared explicitly so a recycled row does not keep the previous item's remark.
            txtTip.setText("");
        }
        ImageView cancel = (ImageView) layoutAdvertisement.findViewById(R.id.adv_cancel_button);
        if (item.hidden) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DeleteEventTask(item.getEventId()).execute();
                }
            });
        } else {
            cancel.setVisibility(View.GONE);
            // Removing the listener stops a recycled row's hidden button from still deleting the
            // event it showed before.
            cancel.setOnClickListener(null);
        }
        ImageView imgViewAdvPic = (ImageView) layoutAdvertisement.findViewById(R.id.advertisement_pic);
        View placeHolder = (View) layoutAdvertisement.findViewById(R.id.placeholder_view);
        title.setText(item.getTitle());
        // Only a non-null, non-empty picture path is handed to ImageLoader. Otherwise the
        // placeholder view takes the image's place.
        if (item.getPicturePath1() != null && !item.getPicturePath1().isEmpty()) {
            imgViewAdvPic.setVisibility(View.VISIBLE);
            placeHolder.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(item.getPicturePath1(), imgViewAdvPic, displayOptions);
        } else {
            placeHolder.setVisibility(View.VISIBLE);
            imgViewAdvPic.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the almanac section. The item's title goes into the yi line and its text into the ji
     * line, each with a string-resource fallback when null or empty. The lunar date line and a
     * label of how many days the item's day is from today are added below.
     */
    private void bindAlmanac(LinearLayout layoutAlmanac, CalendarEvent item) {
        layoutAlmanac.setVisibility(View.VISIBLE);

        TextView txtlunarMonth = (TextView) layoutAlmanac
                .findViewById(R.id.top_button_lunar_month);
        TextView txtLunarCountDown = (TextView) layoutAlmanac
                .findViewById(R.id.top_button_lunar_countdown);
        TextView txtViewTitleYi = (TextView) layoutAlmanac.findViewById(R.id.titleyi);
        TextView txtViewTitleJi = (TextView) layoutAlmanac.findViewById(R.id.titleji);
        layoutAlmanac.findViewById(R.id.mergeagenda_divider).setVisibility(View.GONE);

        String yiStr = item.getTitle();
        if((yiStr == null) || (yiStr.length() == 0)){
            yiStr = context.getResources().getString(R.string.no_titleyi_label);
        }
        String jiStr = item.getText();
        if((jiStr == null) || (jiStr.length() == 0)){
            jiStr = context.getResources().getString(R.string.no_titleji_label);
        }

        txtViewTitleYi.setText(yiStr);
        txtViewTitleJi.setText(jiStr);

        // The lunar date is built from the item's year, month and day-of-month fields, not from
        // its julian day.
        String lunarDate = LunarCalendarUtil.getInstance(context).getLunarDateString(item.year, item.month, item.dateOfMonth);
        String lunarTitle = "";
        // If the title resource fails to load, lunarTitle stays empty and the lunar date is shown
        // with no prefix.
        try {
            lunarTitle = context.getResources().getString(R.string.lunar_title);
        } catch (Exception ex) {
        }
        if (txtlunarMonth != null) {
            txtlunarMonth.setText(lunarTitle + lunarDate);
        }

        Calendar mDate = Calendar.getInstance();
        String tz = PreferenceUtils.getTimeZone(context, null); //set to now timezone

        // "Now" is taken in the time zone chosen in preferences, not the device default.
        Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone(tz));

        // Converts the item's julian day to a Calendar in that same preference time zone, so the
        // relative-day label compares two dates in one zone.
        Calendar firstDayOfMonth = JulianCalendar.fromJulianDay(item.julianDay, PreferenceUtils.getTimeZone(context, null));
        String txtCountTip = DateLabelUtils.getRelativeDayLabel(context, rightNow, firstDayOfMonth, false);
        // When no label comes back, the countdown text is not set.
        if (txtCountTip != null) {
            txtLunarCountDown.setText(txtCountTip);
        }
    }


    /**
     * Turns the reminder for one subscribed event on or off. doInBackground finds the reminder row
     * already linked to the event, and onPostExecute then decides on the UI thread whether to
     * insert, re-enable or delete that reminder. A single instance can run only once.
     */
    private class ReminderToggleTask extends AsyncTask<Void, Void, Integer> {
        private long reminderTime;
        /**
         * Both the lookup and the HasAlarm update go to the CalendarUris table.
         */
        private Uri reminderUri = CalendarProviderContract.CalendarUris.CONTENT_URI;
        /**
         * Written by queryReminderId from the matched row, then read by applyReminder. It is true
         * when that row's HasAlarm column holds "0".
         */
        private boolean alarmDisabled = false;
        /**
         * The event id as text. It is matched against the OtherDescription column, and the same
         * text is passed as the last argument when a new reminder is inserted.
         */
        private String eventIdText;
        /**
         * The reminder state the row showed when it was clicked. true means the reminder is on, so
         * the click turns it off.
         */
        private boolean showReminder;
        private String eventTitle;

        private ReminderToggleTask(long reminderTime,String id,boolean showReminder,String title) {
            this.reminderTime = reminderTime;
            this.eventIdText = id;
            this.showReminder = showReminder;
            this.eventTitle = title;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return queryReminderId();
        }

        protected void onPostExecute(Integer id) {
            applyReminder(id);
        }

        /**
         * Returns the _id of the reminder row whose OtherDescription equals the event id, or -1
         * when there is none or the query returns no cursor. If several rows match, the loop
         * leaves the last row's _id and HasAlarm value in place.
         */
        protected Integer queryReminderId(Void... unused) {
            int id = -1;
            String[] projection = new String[] {
                    "_id", "HasAlarm"
            };
            String selection = "OtherDescription=" + this.eventIdText;
            Cursor cursor = context.getContentResolver().query(reminderUri, projection, selection,
                    null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                    alarmDisabled = TextUtils.equals(cursor.getString(cursor.getColumnIndex("HasAlarm")), "0");
                }
            } else {
                id = -1;
            }
            if (cursor != null) {
                cursor.close();
            }
            return id;
        }

        /**
         * Does nothing except show a toast when the reminder time has already passed. Otherwise,
         * with showReminder false: no linked row (id -1) inserts a new reminder, and a linked row
         * with alarmDisabled gets HasAlarm set to "1". A linked row whose alarm is already on
         * needs no change. With showReminder true, an existing row is deleted through
         * ReminderUtils. For example, event "42" with a matched row _id 7 whose HasAlarm is "0"
         * and showReminder false becomes an update of _id=7. The listener is told only when
         * something was written.
         */
        protected void applyReminder(Integer id) {
            boolean reminderInPast = this.reminderTime < System.currentTimeMillis();
            if (reminderInPast) {
                showToast(context.getResources().getString(R.string.unactive_content));
            } else {
                if (!showReminder) {
                    if (id == -1) {
                        SubscribeEventInserter.insertSubscribeEvent(context, 0, this.eventTitle,
                                context.getResources().getString(R.string.disc),
                                reminderTime, 1, 0, 0, -1L, 0, this.eventIdText);
                        changeListener.onDataChanged();
                    } else if(alarmDisabled) {
                        ContentValues values = new ContentValues();
                        values.put("HasAlarm", "1");
                        String selection = "_id=" + id;
                        context.getContentResolver().update(this.reminderUri, values, selection, null);
                        changeListener.onDataChanged();
                    }
                } else {
                    if (id != -1) {
                        ReminderUtils.deleteAlarmById(context, id);
                        changeListener.onDataChanged();
                    }
                }
            }
        }
    }

    /**
     * Fills the content section: the title, a subtitle only when the item's text is non-empty, and
     * a reminder icon showing the on or off state when the item has a reminder.
     */
    private void bindContents(final LinearLayout layoutContents, final CalendarEvent item) {
        layoutContents.setVisibility(View.VISIBLE);
        TextView title = (TextView) layoutContents.findViewById(R.id.txttitle);
        TextView subTitle = (TextView) layoutContents.findViewById(R.id.txtsubtitle);
        ImageView remindIcon = (ImageView) layoutContents.findViewById(R.id.remindericon);

        title.setText(item.getTitle());
        if (TextUtils.isEmpty(item.getText())) {
            subTitle.setVisibility(View.GONE);
        } else {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(item.getText());
        }

        if (item.getHasReminder()) {
            remindIcon.setVisibility(View.VISIBLE);
            if (item.getReminderOn()) {
                remindIcon.setImageResource(R.drawable.typeon_reminder_day);
            } else {
                remindIcon.setImageResource(R.drawable.typeoff_reminder_day);
            }
        } else {
            remindIcon.setVisibility(View.GONE);
        }

        // These values are captured when the row is bound. A click acts on this item's id, start
        // time, reminder state and title even if the list changes before the row is bound again.
        final long id = item.getEventId();
        final long reminderTime = item.getStartTime();
        final boolean ifShow = item.getReminderOn();
        final String elseTitle = item.getTitle();

        remindIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ReminderToggleTask(reminderTime, String.valueOf(id), ifShow, elseTitle).execute();
            }
        });
    }

    /**
     * Fills the agenda section and then branches on the type code a second time. Types 4, 8, 9,
     * 10, 19–30, 1 and 33 show no time text. Type 18 shows an add-reminder toggle in place of the
     * time. Every other agenda type shows the start time, or the all-day label for 32. A last pass
     * then resets the title for a subset of types.
     */
    private void bindAgenda(final LinearLayout layoutDetial, final CalendarEvent item) {
        layoutDetial.setVisibility(View.VISIBLE);

        ImageView remindericon = (ImageView) layoutDetial.findViewById(R.id.remindertype_icon);
        ImageView addreminder_icon = (ImageView) layoutDetial.findViewById(R.id.addreminder_icon);
        TextView title = (TextView) layoutDetial.findViewById(R.id.title);
        TextView textTime1 = (TextView) layoutDetial.findViewById(R.id.time_text1);
        TextView textTime2 = (TextView) layoutDetial.findViewById(R.id.time_text2);
        View textMarkLine = layoutDetial.findViewById(R.id.anenda_marker_line);
        View iconColor = layoutDetial.findViewById(R.id.agenda_item_color);
        View dividerLine = (View) layoutDetial.findViewById(R.id.mergeagenda_divider);
        LinearLayout agendabg = (LinearLayout) layoutDetial.findViewById(R.id.mergeagenda_item_bg);
        FrameLayout dateLayout = (FrameLayout) layoutDetial.findViewById(R.id.date_layout);

        // These views are reset on every bind because a recycled row may have had them changed by
        // an earlier item.
        dateLayout.setVisibility(View.VISIBLE);
        textMarkLine.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.INVISIBLE);
        agendabg.setBackgroundColor(0x00000000);
        // When the item's channel is on, the time texts and colour marker use the theme colour.
        // mutate() gives this view its own copy of the drawable, so the colour change does not
        // spread to other views that share that background. Otherwise the text is opaque grey and
        // the marker uses a fixed dark drawable.
        if(item.getChannelOn()){
            int color = themeHelper.getThemeColor();
            textTime1.setTextColor(color);
            textTime2.setTextColor(color);
            GradientDrawable gd = (GradientDrawable) iconColor.getBackground().mutate();
            gd.setColor(color);
        }else{
            textTime1.setTextColor(0xFF888888);
            textTime2.setTextColor(0xFF888888);
            iconColor.setBackgroundResource(R.drawable.day_icon_event_dark);
        }

        String text = item.getTitle();
        if (text == null || text.length() == 0) {
            text = context.getResources().getString(R.string.no_title_label);
        }
        title.setText(text);

        final int dNum = item.getType();
        // These types show no time text
        if (dNum != 4 && dNum != 19 && dNum != 20 && dNum != 21 && dNum != 22 && dNum != 23 && dNum != 24
                && dNum != 25 && dNum != 26 && dNum != 27 && dNum != 30 && dNum != 29 && dNum != 28
                && dNum != 9 && dNum != 8 && dNum != 10 && dNum != 1 && dNum != 33) {
            if (dNum == 18) {
                textTime1.setVisibility(View.GONE);
                textTime2.setVisibility(View.GONE);
                if (item.getHasReminder()) {
                    addreminder_icon.setVisibility(View.VISIBLE);
                    if (item.getReminderOn()) {
                        addreminder_icon.setImageResource(R.drawable.typeon_reminder_day);
                    } else {
                        addreminder_icon.setImageResource(R.drawable.typeoff_reminder_day);
                    }
                } else {
                    addreminder_icon.setVisibility(View.GONE);
                }
                // A configured but unstarted task is stored on the icon's tag as a template
                // holding this item's time, id, reminder state and title. The click listener then
                // needs only the view it was given.
                addreminder_icon.setTag(new ReminderToggleTask(item.getStartTime(), String.valueOf(item.getEventId()), item.getReminderOn(), item.getTitle()));
                addreminder_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReminderToggleTask task = (ReminderToggleTask) v.getTag();
                        if (task != null) {
                            // A task can run only once, so each click runs a fresh copy
                            new ReminderToggleTask(task.reminderTime, task.eventIdText, task.showReminder,
                                    task.eventTitle).execute();
                        }
                    }
                });
            } else {
                remindericon.setVisibility(View.GONE);
                addreminder_icon.setVisibility(View.GONE);
                textTime1.setVisibility(View.VISIBLE);
                textTime2.setVisibility(View.VISIBLE);
                if (dNum == 32) {
                    textTime1.setText(context.getString(R.string.allday));
                    textTime2.setVisibility(View.GONE);
                } else {
                    // In 24-hour mode, DateUtils flag 1 (FORMAT_SHOW_TIME) formats the start time
                    // as a single string, so the second text view is hidden. In 12-hour mode,
                    // formatTimeParts splits the time into two parts, one for each view.
                    if (DateFormat.is24HourFormat(context)) {
                        textTime1
                                .setText(DateUtils.formatDateTime(context, item.getStartTime(),
                                        1));
                        textTime2.setVisibility(View.GONE);
                    } else {
                        String[] strTime = CalendarPositionUtils.formatTimeParts(item.getStartTime());
                        textTime1.setText(strTime[0]);
                        textTime2.setText(strTime[1]);
                    }
                }
            }
        } else {
            remindericon.setVisibility(View.GONE);
            addreminder_icon.setVisibility(View.GONE);
            textTime1.setVisibility(View.GONE);
            textTime2.setVisibility(View.GONE);
            // Types 8, 9 and 10 also hide the divider line that was made INVISIBLE above, so it
            // takes no space.
            if (dNum == 9 || dNum == 8 || dNum == 10) {
                dividerLine.setVisibility(View.GONE);
            }
            // Birthday rows wrap the title, or the no-title label when there is no title, in a
            // format string. A non-zero lunar flag picks the lunar-birthday wording.
            if (dNum == 1) {
                if(item.getLunar() != 0){
                    title.setText(context.getString(R.string.name_lunar_birthday_text,text));
                } else {
                    title.setText(context.getString(R.string.name_birthday_text,text));
                }

            }
        }
        // For these types the raw title replaces whatever was set above, including the no-title
        // fallback. Types 13 and 14 also append a non-empty countdown tip right after it, so title
        // "Exam" with tip "(5)" shows "Exam(5)".
        if (dNum == 2 || dNum == 3 || dNum == 12 || dNum == 13 || dNum == 14 || dNum == 5 || dNum == 37
                || dNum == 36 || dNum == 38 || dNum == 39 || dNum == 42) {
            title.setText(item.getTitle());
            if (((dNum == 13) || (dNum == 14))
                    && item.getCountDownTip() != null && !item.getCountDownTip().isEmpty()) {
                title.setText(item.getTitle() + item.getCountDownTip());
            }
            remindericon.setVisibility(View.GONE);
        }
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the contents are copied into the
     * adapter's own list before the list view is told to redraw.
     */
    public void changeData(ArrayList<CalendarEvent> items) {
        Logger.info("DayDetialAdapter", "changeData");
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Deletes one advertisement row by id in the background and tells the listener only when
     * exactly one row was removed. A result of 0, or more than one, counts as failure and no
     * refresh is triggered.
     */
    private class DeleteEventTask extends AsyncTask<Void, Void, Boolean> {
        private long eventId;

        private DeleteEventTask(long eventId) {
            this.eventId = eventId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return deleteRow(params);
        }

        protected void onPostExecute(Boolean result) {
            onDeleted(result);
        }

        protected Boolean deleteRow(Void... unused) {
            Uri uri = CalendarProviderContract.AdUris.CONTENT_URI;
            int rowNumber = context.getContentResolver().delete(uri, "_id=" + eventId, null);
            return (rowNumber == 1) ? Boolean.TRUE : Boolean.FALSE;
        }

        protected void onDeleted(Boolean result) {
            if (result) {
                changeListener.onDataChanged();
            }
        }
    }

    private void showToast(String msg)
    {
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

}
