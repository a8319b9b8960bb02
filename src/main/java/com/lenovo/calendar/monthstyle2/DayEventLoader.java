/*
 * Builds the list of items shown for one Julian day by querying several content providers and
 * helper classes, appending the results to a list the caller supplies. DayDataLoader calls load(),
 * which first reads the time zone preference into a static field. It then runs each loader in a
 * fixed order, and some of them run only under a Chinese default locale. Calendar instances, SMS
 * rows and reminders are gathered in a temporary list that is appended after anniversaries and
 * ticket items, and the current item is marked before the lunar, festival, weather, almanac, note,
 * subscription, traffic and special-day items are added. When every step has run, onSuccess is
 * posted to the loader's handler.
 */
package com.lenovo.calendar.monthstyle2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Instances;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.almanac.AlmanacYiJi;
import com.lenovo.almanac.GanZhiDate;
import com.lenovo.calendar.R;
import com.lenovo.calendar.bookticket.BookTicketUtil;
import com.lenovo.calendar.bookticket.TicketInfo;
import com.lenovo.calendar.day.CalendarEvent;
import com.lenovo.calendar.daydetail.DayDataLoader;
import com.lenovo.calendar.extentions.HolidayHelper;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.provider.RecurrenceCalculator;
import com.lenovo.calendar.subscription.providers.SubscribeContract;
import com.lenovo.calendar.subscription.util.SubscribePrefs;
import com.lenovo.calweather.data.AddedCity;
import com.lenovo.calweather.data.AirInfo;
import com.lenovo.calweather.data.CurrentConditions;
import com.lenovo.calweather.data.Forcast;
import com.lenovo.calweather.db.WeatherDatabase;
import com.lenovo.calweather.util.CityManager;
import com.lenovo.calweather.util.NoteUris;
import com.lenovo.calendar.util.CalendarUtil2;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;
import com.lenovo.calendar.util.NetworkChecker;
import com.lenovo.util.DateLabelUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the DayDataLoader callback. Each instance loads the day held in julianDay into
 * dayEvents and reports back through the two Runnables passed to its constructor.
 */
public class DayEventLoader implements DayDataLoader.EventLoadCallback{

    /**
     * loadCalendarInstances reads these columns by position: 1 title, 2 location, 3 all-day, 6
     * rrule, 7 begin, 8 end, 9 event id, 10 start day, 11 end day and 16 event time zone.
     * Inserting or reordering entries here shifts those indexes.
     */
    private static final String[] EVENT_PROJECTION = new String[] {
        Instances._ID,
        Instances.TITLE,
        Instances.EVENT_LOCATION,
        Instances.ALL_DAY,
        Instances.HAS_ALARM,
        Instances.CALENDAR_COLOR,
        Instances.RRULE,
        Instances.BEGIN,
        Instances.END,
        Instances.EVENT_ID,
        Instances.START_DAY,
        Instances.END_DAY,
        Instances.SELF_ATTENDEE_STATUS,
        Instances.ORGANIZER,
        Instances.OWNER_ACCOUNT,
        Instances.CAN_ORGANIZER_RESPOND,
        Instances.EVENT_TIMEZONE,
    };

    //for订阅
    private static final  String[] SUBSCRIPTION_PROJECTION = new String[]{
        "id",
        "name",
        "intro",
        "date",
        "remind",
        "cid",
        "isdisplay",
        "detail",
        "topimgurl"
    };


    /**
     * load() sets this true at its start and sets it false only after onSuccess has been posted,
     * so isLoading() reads true for the whole run.
     */
    private boolean isLoading = false;
    /**
     * Static, so every instance shares it. load() overwrites it from the time zone preference on
     * each run, and the static helpers read it to turn Julian days into calendars, so they place
     * days in the preferred zone only when they run after load() has set it.
     */
    private static String sTimeZoneId = null;
    /**
     * Holds the city that WeatherDatabase.getCurrentCity returns; it is reassigned each time a
     * load for today reaches the weather step.
     */
    private AddedCity addedCity = null;

    /**
     * Posted to the loader's handler: onSuccess once load() has run every step, and onCancel from
     * cancel().
     */
    public Runnable onSuccess = null;
    public Runnable onCancel = null;
    /**
     * The day to load, as a Julian day number that JulianCalendar and android Time both accept.
     */
    public int julianDay;
    /**
     * Output list owned by the caller. The loaders append to it and never clear it, so a list
     * reused for a second load keeps the items from the first.
     */
    public ArrayList<CalendarEvent> dayEvents;
    /**
     * Assigned in load() from the loader's context, before loadTicketEvents, which calls isHoliday
     * on it.
     */
    protected HolidayHelper holidayHelper;

    /**
     * When false, the almanac item is skipped even under a zh_CN locale.
     */
    boolean showAlmanac;

    /**
     * Only stores the day, the output list, the callbacks and the almanac flag; nothing is loaded
     * until DayDataLoader calls load().
     */
    public DayEventLoader(int day, ArrayList<CalendarEvent> list,Runnable success , Runnable cancel, boolean almanac) {
        julianDay = day;
        dayEvents = list;
        onSuccess = success;
        onCancel = cancel;
        showAlmanac =almanac;

    }

    @Override
    public void load(DayDataLoader loader) {
        // A null loader ends the call without posting either callback and without touching
        // isLoading.
        if (loader == null) {
            return;
        }
        // Sets the JDK property that asks for the legacy merge sort in object sorting. It is set
        // before any list built here is sorted, such as the traffic items sorted with
        // Collections.sort.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        setLoading(true);

        // The holiday helper must exist before loadTicketEvents runs, because the holiday
        // lookahead in that method calls it.
        holidayHelper = HolidayHelper.getInstance(loader.context);
        ContentResolver cr = loader.contentResolver;
        // Must run before any loader call: each static helper builds its calendars from
        // sTimeZoneId to decide which instants belong to the Julian day.
        sTimeZoneId = PreferenceUtils.getTimeZone(loader.context,null);
        // Calendar instances, SMS rows and reminders collect here and are appended only after the
        // anniversary and ticket items, which go straight into dayEvents.
        ArrayList<CalendarEvent> temp = new ArrayList<CalendarEvent>();

        // Without calendar read permission this step adds nothing and does not fail, so the
        // remaining steps still run.
        loadCalendarInstances(loader.context, cr, julianDay, temp);

        loadSmsEvents(cr, julianDay, temp);

        // Reminders take the context for lunar conversions and for the relative countdown labels.
        loadReminders(loader.context, cr, julianDay, temp);

        loadAnniversaries(loader.lunarUtil, cr, julianDay, dayEvents);

        // Ticket items are considered only when the default language is Chinese.
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            loadTicketEvents(loader.context,julianDay,dayEvents);
        }

        // From here on dayEvents holds anniversaries, tickets, instances, SMS rows and reminders,
        // in that order.
        dayEvents.addAll(temp);

        // Runs before the lunar, festival, weather and later items are added, so only the items
        // already in the list can be flagged as current.
        markCurrentItem(dayEvents, julianDay);

        addLunarItems(loader.context, loader.lunarUtil, julianDay, dayEvents);

        if("zh".equals(Locale.getDefault().getLanguage())){
            addTraditionalFestivals(loader.context, loader.lunarUtil,julianDay, dayEvents);
        }

        loadWeatherEvent(loader.context, dayEvents,julianDay);

        // The almanac needs the full zh_CN locale, a non-null context and the showAlmanac flag.
        // addAlmanacItem writes to the dayEvents field rather than to a passed list.
        if(Locale.getDefault().toString().contains("zh_CN")&&loader.context!=null&&showAlmanac)
            addAlmanacItem(loader.context,julianDay);

        // Notes are read only when the notes package named in this call is installed on the
        // device.
        if (isPackageInstalled("com.lenovo.calendar.notes", loader.context)) {
            loadNotes(dayEvents, loader.context, cr, julianDay);
        }

        // Subscriptions, traffic items and special-day items are added in this order, only for a
        // Chinese default language.
        if("zh".equals(Locale.getDefault().getLanguage())) {
            loadSubscriptionEvents(loader.context, cr, julianDay, dayEvents);
            loadTrafficBlockEvents(loader.context, cr, julianDay, dayEvents);
            loadSpecialDayItems(loader.context, julianDay, dayEvents);
        }

        // onSuccess runs on the handler's thread. isLoading is cleared after the post, so the
        // callback can run before isLoading() reads false.
        loader.handler.post(onSuccess);
        setLoading(false);

    }

    /**
     * Adds rows from the provider's ad table whose julian_day column equals the day, for today and
     * later days only. Optional millisecond strings in data3 and data4 limit each row to a time
     * window.
     */
    private void loadSpecialDayItems(Context mContext,int day,ArrayList<CalendarEvent> dayevent) {
        String mStartMillis = null;
        String endMillis = null;
        // The current time in the preferred zone serves both the past-day check and the window
        // test.
        Calendar mCalendarNow = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
        int nowJulianDay = JulianCalendar.toJulianDay(mCalendarNow);
        // Past days get no special items; the day itself is still a Julian day number compared
        // with today's.
        if (day < nowJulianDay) {
            return;
        }

        // The day number is concatenated into the selection, and no projection is given, so every
        // column is returned and read by name.
        Cursor cursor = mContext.getContentResolver().query(CalendarProviderContract.AdUris.CONTENT_URI, null,
                        "julian_day=" + day, null, null);
        try {
            while(cursor !=null && cursor.moveToNext()){
                // data3 and data4 hold the window's start and end in milliseconds as text, and a
                // null in either turns the window test off.
                mStartMillis =null==cursor.getString(cursor.getColumnIndex("data3"))?null:cursor.getString(cursor.getColumnIndex("data3"));
                endMillis =null==cursor.getString(cursor.getColumnIndex("data4"))?null:cursor.getString(cursor.getColumnIndex("data4"));
                // items with a time window are shown only inside that window
                if (mStartMillis == null || endMillis == null || (mCalendarNow.getTimeInMillis() >= Long.valueOf(mStartMillis)
                        && mCalendarNow.getTimeInMillis() < Long.valueOf(endMillis))){
                    // Example: data3 of 1000 and data4 of 2000 show the row while the current time
                    // is 1000 through 1999 and hide it from 2000 on, because the start is
                    // inclusive and the end exclusive.
                    String mTitle =cursor.getString(cursor.getColumnIndex("title"));
                    String pic_url =cursor.getString(cursor.getColumnIndex("pic_url"));
                    String link_url =cursor.getString(cursor.getColumnIndex("link_url"));
                    CalendarEvent item =new CalendarEvent();
                    item.setType(40);
                    item.setDisplayType(88);
                    item.setTitle(mTitle);
                    item.setPicturePath1(pic_url);
                    item.setChannelLink(link_url);
                    // The item gets start and end times only when both bounds exist, so a row with
                    // no window carries no times.
                    if(mStartMillis != null&&endMillis != null){
                        item.setStartTime(Long.valueOf(mStartMillis));
                        item.setEndTime(Long.valueOf(endMillis));
                    }
                    // data1 becomes the item's mark, and data2 sets allowDelete: only a value that
                    // parses to 1 makes it true, any other number makes it false, and null leaves
                    // the default.
                    String mMark = cursor.getString(cursor.getColumnIndex("data1"));
                    String allowDelete = cursor.getString(cursor.getColumnIndex("data2"));
                    if (mMark != null) {
                        item.mark = mMark;
                    }
                    if (allowDelete != null) {
                        item.allowDelete = Integer.valueOf(allowDelete) == 1;
                    }
                    // The ad row's _id becomes the event id, so ids from this table can coincide
                    // with ids from other sources.
                    item.setEventId(cursor.getLong(cursor.getColumnIndex("_id")));
                    dayevent.add(item);
                }
            }
        } catch (Exception e) {
            // Window or flag text that is not a number throws inside the loop. The method then
            // returns, rows added before the failure stay in the list, and the finally block still
            // closes the cursor.
            return;
        }finally{
            if (cursor !=null){
                cursor.close();
            }
        }
    }

    /**
     * Decides whether the viewed day shows a ticket-sale item and which travel day it names, using
     * the ticket preferences, lunar dates and the holiday table; each call adds at most one item.
     */
    private void loadTicketEvents(Context mContext,int day,ArrayList<CalendarEvent> dayevent) {
        if(!BookTicketUtil.ENABLED){
            return;
        }
        long startOnTime = PreferenceUtils.getLong(mContext,"preferences_book_ticiet_time",-1L);
        // The stored time defaults to -1 when unset, and the offset is added as whole days.
        startOnTime = startOnTime+BookTicketUtil.getDayOffset(startOnTime)*DateUtils.DAY_IN_MILLIS;
        // The return time gets the same whole-day shift as the departure time, computed from its
        // own stored value.
        long backTime = PreferenceUtils.getLong(mContext,"preferences_book_ticiet_time_back",-1L);
        backTime = backTime+BookTicketUtil.getDayOffset(backTime)*DateUtils.DAY_IN_MILLIS;
        // time is the viewed day at local midnight. Time.set takes second, minute and hour first,
        // so the date is kept and the clock is zeroed.
        Time time = new Time();
        time.setJulianDay(day);
        time.set(0, 0, 0, time.monthDay, time.month, time.year);
        boolean traveled = false;
        // The mode defaults to "1" when unset. "0" uses the two stored travel dates, "1" uses the
        // lunar-year rule and the holiday lookahead, and any other value adds nothing.
        String ticketMode = PreferenceUtils.getString(mContext,"preferences_book_ticiet","1");
        // The stored-date rule applies only when the return is not earlier than the departure;
        // otherwise mode "0" adds nothing.
        if(ticketMode.equals("0")&&backTime >= startOnTime){
            Calendar startOnDay = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
            startOnDay.setTimeInMillis(startOnTime);
            Calendar backDay = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
            backDay.setTimeInMillis(backTime);
            boolean startOnShouldShow = false;
            // Example: a departure on Julian day 1000 with a day offset of 20 shows the item on
            // days 980 through 984, because day plus 20 must fall within 1000..1004 inclusive.
            if (day+BookTicketUtil.getDayOffset(startOnTime) >= JulianCalendar.toJulianDay(startOnDay)
                    && day+BookTicketUtil.getDayOffset(startOnTime) <= JulianCalendar.toJulianDay(startOnDay)+4) {
                startOnShouldShow = true;
            }
            boolean backShouldShow = false;
            if (day+BookTicketUtil.getDayOffset(backTime) >= JulianCalendar.toJulianDay(backDay)
                    && day+BookTicketUtil.getDayOffset(backTime) <= JulianCalendar.toJulianDay(backDay)+4) {
                backShouldShow = true;
            }
            // The departure window wins when both windows contain the day. The travel day passed
            // on is the viewed day plus the offset, and the return statement ends the method.
            if (startOnShouldShow) {
                addTicketItem(dayevent,day+BookTicketUtil.getDayOffset(startOnTime),mContext,day);
                return;
            } else if(backShouldShow&&!startOnShouldShow){
                addTicketItem(dayevent,day+BookTicketUtil.getDayOffset(backTime), mContext, day);
                return;
            }
        }
        if(ticketMode.equals("1")){

            // i takes the values -1 and 0, so it tries the lunar date 12/16 of last year and then
            // of this year. Both years come from the current clock, not from the viewed day, and
            // the first match ends the loop.
            for(int i = -1; i < 1; i++){
                Time nowtime = new Time();
                nowtime.setToNow();
                int[] date = LunarCalendarUtil.getInstance(mContext).lunarToSolar(new LunarDate(nowtime.year + i, 12, 16));
                Time max = new Time();
                // lunarToSolar returns year, month and day in slots 0, 1 and 2, which Time.set
                // receives in the reverse order.
                max.set(0, 0, 0, date[2], date[1], date[0]);
                // The day matches when it falls in a fixed-length span that starts the offset's
                // number of days before that solar date; the lower bound is inclusive and the
                // upper exclusive.
                if(time.toMillis(true) >= max.toMillis(true) - BookTicketUtil.getDayOffset(max.toMillis(true)) * DateUtils.DAY_IN_MILLIS
                        && time.toMillis(true) < max.toMillis(true) - BookTicketUtil.getDayOffset(max.toMillis(true)) * DateUtils.DAY_IN_MILLIS + 3456000000L){
                    traveled = true;
                    // The travel day passed on is the viewed day plus the offset plus one, while
                    // the item itself is tagged with the viewed day.
                    addTicketItem(dayevent,Time.getJulianDay(time.toMillis(true), time.gmtoff) + (BookTicketUtil.getDayOffset(max.toMillis(true))) + 1, mContext, day);
                    break;
                }
            }

            // With no lunar-span match, the holiday table is checked at two fixed distances ahead
            // of the viewed day, and the longer distance is tried first. Only an isHoliday result
            // of 1 counts as a holiday.
            if(!traveled){
                Time tomoTime = new Time();
                tomoTime.set(time.toMillis(true) + 5097600000L);
                int isholiday = holidayHelper.isHoliday(tomoTime.year, Time.getJulianDay(tomoTime.toMillis(true), tomoTime.gmtoff));
                // If the far day is a holiday and already a ticket day, the item moves to the near
                // day and is added only when the near day is also a holiday and a ticket day.
                // Otherwise the far holiday itself gets the item.
                if(isholiday == 1){

                    if(BookTicketUtil.isTicketDay(mContext, tomoTime.toMillis(true))){
                        tomoTime.set(time.toMillis(true) + 2505600000L);
                        isholiday = holidayHelper.isHoliday(tomoTime.year, Time.getJulianDay(tomoTime.toMillis(true), tomoTime.gmtoff));
                        if(isholiday == 1 && BookTicketUtil.isTicketDay(mContext, tomoTime.toMillis(true))){

                            addTicketItem(dayevent,Time.getJulianDay(tomoTime.toMillis(true), tomoTime.gmtoff), mContext, day);
                        }
                    }else{

                        addTicketItem(dayevent,Time.getJulianDay(tomoTime.toMillis(true), tomoTime.gmtoff), mContext, day);
                    }
                }else{
                    // When the far day is not a holiday, the near day gets the item if it is a
                    // holiday that is also a ticket day.
                    tomoTime.set(time.toMillis(true) + 2505600000L);
                    isholiday =  holidayHelper.isHoliday(tomoTime.year, Time.getJulianDay(tomoTime.toMillis(true), tomoTime.gmtoff));
                    if(isholiday == 1){

                        if(BookTicketUtil.isTicketDay(mContext, tomoTime.toMillis(true))){
                            addTicketItem(dayevent,Time.getJulianDay(tomoTime.toMillis(true), tomoTime.gmtoff), mContext, day);
                        }else{
                            tomoTime.set(time.toMillis(true) + 5097600000L);
                            isholiday = holidayHelper.isHoliday(tomoTime.year, Time.getJulianDay(tomoTime.toMillis(true), tomoTime.gmtoff));
                            if(isholiday == 1){
                                addTicketItem(dayevent,Time.getJulianDay(tomoTime.toMillis(true), tomoTime.gmtoff), mContext, day);
                            }
                        }
                    }
                }
            }

        }
    }


    /*
     * Adds the weather item; it is shown for today only.
     */
    private void loadWeatherEvent(Context mContext,ArrayList<CalendarEvent> dayEvents, int day) {
        // Without a context no strings or database can be reached, so no weather item is added.
        if (mContext == null) {
            return;
        }
        Calendar mCalendarNow = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
        int nowJulianDay = JulianCalendar.toJulianDay(mCalendarNow);
        if (nowJulianDay ==day) {
            CalendarEvent item =new CalendarEvent();
            item.setType(31);
            item.setDisplayType(92);
            // The current city is kept in the addedCity field while the item is built.
            addedCity = WeatherDatabase.getCurrentCity(mContext);
            StringBuilder builder = new StringBuilder();
            // With no city set, the item carries only the set-city prompt in weatherCity, and
            // weatherInfo and airQuality stay unset.
            if(addedCity == null){
                item.weatherCity =mContext.getString(R.string.city_set);
            } else {
                // Forecasts are looked up by the city's server id, not by its name.
                ArrayList<Forcast> forcastList = WeatherDatabase.queryForecasts(mContext, addedCity.getmCityServerId());
                if (forcastList != null && forcastList.size() > 0) {
                    Logger.debug("LoadDayDetailEventReqeust", "setWeather: data is ready");
                    // indexDay stays -1 when no forecast's date falls on the day.
                    int indexDay = -1;
                    Forcast forcast = forcastList.get(0);
                    long dbDate = 0;
                    // Each forecast's epoch date is in seconds, hence the factor of 1000. The loop
                    // stops at the first forecast on the target day, which leaves forcast pointing
                    // at that forecast.
                    for (int i = 0; i < forcastList.size(); i++) {
                        forcast = forcastList.get(i);
                        dbDate = forcast.getmEpochDate();
                        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone(PreferenceUtils.getTimeZone(mContext,null)));
                        mCalendar.setTimeInMillis(dbDate * 1000L);
                        int tempJulianDay = JulianCalendar.toJulianDay(mCalendar);
                        if (day == tempJulianDay) {
                            indexDay = i;
                            break;
                        }
                    }
                    if (indexDay >= 0) {
                        String unitString = mContext.getString(R.string.celsiur);
                        String status = forcast.getmWeatherDay();
                        String statusNight = forcast.getmWeatherNight();
                        // Example: a day status of Sunny and a night status of Cloudy gives Sunny,
                        // the city_disc_to string and then Cloudy; when the two are equal the
                        // status appears once.
                        if (!TextUtils.equals(status, statusNight)) {
                            status = status + mContext.getString(R.string.city_disc_to) + statusNight;
                        }
                        item.weatherCity =addedCity.getmCityName();
                        CurrentConditions currentConditions = WeatherDatabase.queryCurrentConditions(mContext, addedCity.getmCityServerId());
                        // The live temperature is shown only when current conditions exist with a
                        // non-zero epoch date; otherwise the text shows two dashes before the
                        // status.
                        if (currentConditions != null && currentConditions.getmEpochDate() !=0) {
                            builder.append("  "+currentConditions.getmTemperature() + unitString);
                        } else {
                            builder.append("  --");
                        }
                        builder.append("  " + status);
                        item.weatherInfo =builder.toString();
                        // The builder is cleared and reused for the air-quality text, which goes
                        // into airQuality when this branch ends.
                        builder.delete(0, builder.length());
                        AirInfo airInfo = currentConditions == null ? null : currentConditions.getmAirInfo();
                        // && binds tighter than ||, so dashes appear when there is no air info or
                        // when both AQI and PM are zero. A single non-zero value shows the PM
                        // label, the PM value, a slash and the AQI level text.
                        if (airInfo == null || airInfo.getValueAQI() == 0 && airInfo.getValuePM() == 0) {
                            builder.append("--");
                        } else {
                            builder.append(mContext.getResources().getString(R.string.pm_25)
                                    + airInfo.getValuePM() + "/"
                                    + mContext.getString(CityManager.getAqiLevelRes(airInfo.getValueAQI())));
                        }
                    } else {
                        // When no forecast falls on the day, weatherInfo stays unset and
                        // airQuality gets the update-failed text.
                        Logger.debug("LoadDayDetailEventReqeust", "setWeather: data is overtime");
                        builder.append(mContext.getString(R.string.weather_update_failed));
                    }
                    item.airQuality = builder.toString();
                } else {
                    // An empty forecast list leaves weatherInfo and airQuality unset and puts the
                    // city name, dashes and the unit into weatherCity.
                    builder.append(addedCity.getmCityName()+" --/--"+mContext.getString(R.string.celsiur));
                    item.weatherCity =builder.toString();
                }
            }
            // The weather item always carries event id 0, and the almanac item uses 1.
            item.setEventId(0L);
            dayEvents.add(item);
        }
    }

    @Override
    public void cancel(DayDataLoader loader) {
        // Only posts onCancel. It neither stops a load() that is running nor clears isLoading.
        loader.handler.post(onCancel);
    }

    /**
     * find SMS Events
     *
     * @param resolver
     * @param day
     * @param events
     */
    private static void loadSmsEvents(ContentResolver resolver, int day,
            ArrayList<CalendarEvent> events) {
        Logger.info("LoadDayDetailEventReqeust", "loadCreditCards: " + day);
        Calendar mCalendar = JulianCalendar.fromJulianDay(day, sTimeZoneId);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        long beginMs = mCalendar.getTimeInMillis();
        // The window is a fixed 24 hours, starting from local midnight in sTimeZoneId.
        long endMs = beginMs + DateUtils.DAY_IN_MILLIS;
        Cursor c = null;
        // The selection has two branches: rows whose sms_id is -1 are taken whatever their date,
        // and other rows need a StartDate in the half-open window. The arguments are bound end
        // first and begin second, matching the order of the placeholders.
        c = resolver.query(CalendarProviderContract.CalendarUris.REMINDER_CONTENT_URI, null, "(sms_id=" + String.valueOf(-1)
                + ") OR (StartDate<? AND StartDate>=?)", new String[] {
                String.valueOf(endMs), String.valueOf(beginMs)}, null);
        // There is no catch here, so a failure propagates out of load() once the finally block has
        // closed the cursor, and onSuccess is then not posted.
        try {
            while (c != null && c.moveToNext()) {
                long begin = c.getLong(c.getColumnIndex("StartDate"));
                CalendarEvent item = new CalendarEvent();
                item.setType(3);
                item.setDateOfMonth(c.getInt(c.getColumnIndex("DayOfMonth")));
                // Rows with sms_id -1 arrive without a date filter, so they are kept only when
                // their start falls on the same day of the month as the target day; for example, a
                // row starting on March 15 is kept on the 15th of every month.
                if (c.getLong(c.getColumnIndex("sms_id")) == -1L) {
                    Calendar mCalendarTemp = JulianCalendar.fromJulianDay(day,
                            sTimeZoneId);
                    Calendar mCalendartime = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
                    mCalendartime.setTimeInMillis(begin);
                    if (mCalendartime.get(Calendar.DAY_OF_MONTH) != mCalendarTemp
                            .get(Calendar.DAY_OF_MONTH)) {
                        continue;
                    }
                }
                // Rows from the date window are kept as they are, and the item's start time is the
                // raw StartDate.
                item.setEventId(c.getLong(c.getColumnIndex("_id")));
                item.setTitle(c.getString(c.getColumnIndex("Title")));
                item.setStartTime(c.getLong(c.getColumnIndex("StartDate")));
                item.setDescription(c.getString(c.getColumnIndex("Description")));
                events.add(item);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * find Remind Events
     *
     * @param context
     * @param resolver
     * @param day
     * @param events
     */
    private static void loadReminders(Context context, ContentResolver resolver, int day,
            ArrayList<CalendarEvent> events) {
        Logger.info("LoadDayDetailEventReqeust", "loadReminders: "+ day);
        // mCalendarTemp is the target day in the preferred zone, and the weekday and date rules
        // compare it with the reminder's start.
        Calendar mCalendarTemp = JulianCalendar.fromJulianDay(day, sTimeZoneId);
        // A single recurrence calculator expands the rrule of every alarm-type-7 row.
        RecurrenceCalculator rh = new RecurrenceCalculator();
        Cursor c = null;
        // Rows of the listed types are read without any date filter, so every date decision
        // happens inside the loop.
        c = resolver.query(CalendarProviderContract.CalendarUris.CONTENT_URI, null,
                "type=1 OR type=4 OR type=5 OR type=6 OR type=8 OR type=7 OR type=9 OR type=10", null, null);
        try {
            while (c != null && c.moveToNext()) {
                int alarmTypetemp = c.getInt(c.getColumnIndex("alarm_type"));
                Logger.info("LoadDayDetailEventReqeust","loadReminders: alarmType " + alarmTypetemp);
                int type;
                // begin is the stored start, and type 6 rows may move it forward below.
                long begin = c.getLong(c.getColumnIndex("StartDate"));
                int state = c.getInt(c.getColumnIndex("state"));
                Calendar mCalendartime = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
                mCalendartime.setTimeInMillis(begin);
                int startJday = JulianCalendar.toJulianDay(mCalendartime);
                type = c.getInt(c.getColumnIndex("type"));
                // data3 holds the rrule used by alarm type 7, and data1 marks an all-day type 1
                // row with the text "allday".
                String rrule = c.getString(c.getColumnIndex("data3"));
                String allday = c.getString(c.getColumnIndex("data1"));
                // A type 4 row with alarm type 0 is handled as alarm type 6, which repeats yearly
                // on the start's date or lunar date, and the item stores that replaced alarm type.
                if (4 == type && alarmTypetemp == 0) {
                    alarmTypetemp = 6;
                }
                Calendar mCalendarNow = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
                int nowjulianDay = JulianCalendar.toJulianDay(mCalendarNow);
                // -1 in these three values means that no shift was applied.
                long pastTimeMillimax = -1;
                int pastday = -1;
                int pastjulianDay = -1;
                // type 6 items are shifted forward by "org" days, weeks or months
                if (type == 6) {
                    // For example, state 1 with org 3 moves the start 3 weeks. Any state other
                    // than 0, 1 or 2 leaves pastTimeMillimax at -1, and then no shift is made.
                    int beforeValue = c.getInt(c.getColumnIndex("org"));
                    if (state == 0) {
                        pastTimeMillimax = begin + DateUtils.DAY_IN_MILLIS * beforeValue;
                    } else if (state == 1) {
                        pastTimeMillimax = begin + DateUtils.WEEK_IN_MILLIS * beforeValue;
                    }else if(state == 2){
                        // Calendar.set with a month beyond 11 rolls into the next year under the
                        // default lenient calendar, so a shift of 3 from November lands in
                        // February.
                        Calendar timeTmp =Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
                        timeTmp.setTimeInMillis(begin);
                        timeTmp.set(Calendar.MONTH, timeTmp.get(Calendar.MONTH) + beforeValue);
                        pastTimeMillimax = timeTmp.getTimeInMillis();
                    }
                    if (pastTimeMillimax != -1) {
                        Calendar pastTimeMillimaxTmp = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
                        pastTimeMillimaxTmp.setTimeInMillis(pastTimeMillimax);
                        pastday = JulianCalendar.toJulianDay(pastTimeMillimaxTmp);
                    }
                }
                // After a shift, startJday and begin refer to the shifted date, and pastjulianDay
                // keeps the original start day for the lower bound below.
                if (pastday != -1) {
                    pastjulianDay = startJday;
                    startJday = pastday;
                    begin = pastTimeMillimax;
                }
                // Days before the start pass only for types 5 and 6, only from today on, and for
                // type 6 only from the original start. Example: a type 5 reminder starting 10 days
                // from today shows from today through its start day and not on earlier days.
                if (day < startJday) {
                    if (day < nowjulianDay) {
                        continue;
                    }
                    if (5 != type && 6 != type) {
                        continue;
                    }
                    if (day < pastjulianDay && 6 == type) {
                        continue;
                    }
                } else {
                   // Types 5 and 6 never show after their start day, while other types on or after
                   // their start go on to the repeat rule.
                   if (day > startJday
                           && (5 == type || 6 == type)) {
                       continue;
                    }
                }
                // temp is the start, shifted where a shift applies, and the alarm-type rules
                // compare the target day with it.
                Calendar temp = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
                temp.setTimeInMillis(begin);
                switch (alarmTypetemp) {
                    // Alarm type 1 shows on the start day and on every later day.
                    case 1:
                        if (day < JulianCalendar.toJulianDay(temp)) {
                            continue;
                        }
                        break;
                    // Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7, so alarm type 2 shows only
                    // from Monday to Friday.
                    case 2:
                        if (mCalendarTemp.get(Calendar.DAY_OF_WEEK) == 1
                                || mCalendarTemp.get(Calendar.DAY_OF_WEEK) == 7) {
                            continue;
                        }
                        break;

                    // Alarm type 3 repeats weekly on the start's weekday.
                    case 3:
                        if (mCalendarTemp.get(Calendar.DAY_OF_WEEK) != temp.get(Calendar.DAY_OF_WEEK)) {
                            continue;
                        }
                        break;
                    // Alarm type 4 repeats monthly on the same weekday in the same seven-day block
                    // of the month. A start on Tuesday the 9th is in block 1, so it shows on a
                    // Tuesday falling between the 8th and the 14th but not on Tuesday the 15th,
                    // which is in block 2.
                    case 4:
                        int dayWeekOfMonth = (mCalendarTemp.get(Calendar.DATE) - 1) / 7;
                        int startWeekOfMonth = (temp.get(Calendar.DATE) - 1) / 7;
                        int startWeekday = temp.get(Calendar.DAY_OF_WEEK);
                        int dayWeekday = mCalendarTemp.get(Calendar.DAY_OF_WEEK);
                        if (startWeekday != dayWeekday || startWeekOfMonth != dayWeekOfMonth) {
                            continue;
                        }
                        break;
                    // Alarm type 5 repeats monthly. State 0 matches the date, so a start on the
                    // 31st shows only in months that have a 31st; any other state matches the
                    // lunar day.
                    case 5:
                        if (state == 0) {
                            if (temp.get(Calendar.DATE) != mCalendarTemp.get(Calendar.DATE)) {
                                continue;
                            }
                        } else {
                            // The lunar conversion uses a calendar in the device's default zone,
                            // not in sTimeZoneId.
                            Calendar calendar = Calendar.getInstance();
                            LunarCalendarUtil lunarUtil = LunarCalendarUtil.getInstance(context);
                            calendar.setTimeInMillis(begin);
                            LunarDate lunarDate = lunarUtil.solarToLunar(calendar);
                            int headDay = lunarDate.lunarDay;
                            calendar.setTimeInMillis(JulianCalendar.fromJulianDay(day, sTimeZoneId).getTimeInMillis());
                            lunarDate = lunarUtil.solarToLunar(calendar);
                            if (lunarDate.lunarDay != headDay) {
                                continue;
                            }
                        }
                        break;
                    // Alarm type 6 repeats yearly: state 0 matches the month and date, and other
                    // states match the lunar month and lunar day.
                    case 6:
                        if (state == 0) {
                            if (temp.get(Calendar.DATE) != mCalendarTemp.get(Calendar.DATE)
                                || temp.get(Calendar.MONTH) != mCalendarTemp.get(Calendar.MONTH)) {
                                continue;
                            }
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            LunarCalendarUtil lunarUtil = LunarCalendarUtil.getInstance(context);
                            calendar.setTimeInMillis(begin);
                            LunarDate lunarDate = lunarUtil.solarToLunar(calendar);
                            int headDay = lunarDate.lunarDay;
                            int headMonth = lunarDate.lunarMonth;
                            calendar.setTimeInMillis(JulianCalendar.fromJulianDay(day, sTimeZoneId).getTimeInMillis());
                            lunarDate = lunarUtil.solarToLunar(calendar);
                            if (lunarDate.lunarDay != headDay || lunarDate.lunarMonth != headMonth) {
                                continue;
                            }
                        }
                        break;
                    // Alarm type 7 shows when the rrule yields at least one occurrence in the 24
                    // hours from the day's midnight. An empty rrule shows on every day that passed
                    // the earlier checks.
                    case 7:
                        if (!TextUtils.isEmpty(rrule)) {
                            // Determine if we must show this event.
                            Calendar cal = JulianCalendar.fromJulianDay(day,
                                    sTimeZoneId);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            long rangeBegin = cal.getTimeInMillis();
                            long[] dates = rh
                                    .expand(
                                            rrule,
                                            begin,
                                            rangeBegin,
                                            DateUtils.DAY_IN_MILLIS
                                                    + rangeBegin);
                            if (dates.length == 0) {
                                continue;
                            }
                        }
                        break;
                    // Other alarm types show only on or before the start day, which together with
                    // the earlier check leaves only the start day for types other than 5 and 6.
                    default:
                        temp.setTimeInMillis(begin);
                        if(day<=JulianCalendar.toJulianDay(temp))
                            break;
                        continue;

                }
                // The display code passed to the constructor depends on the row type, and for type
                // 1 also on the all-day marker.
                CalendarEvent item = null;
                if (1 == type) {
                    if ("allday".equals(allday)) {
                    	item =new CalendarEvent(41);
                    } else {
                    	item = new CalendarEvent(5);
                    }
                } else if (7 == type) {
                    item = new CalendarEvent(36);
                } else if (9 == type) {
                    item = new CalendarEvent(38);
                } else if (8 == type) {
                    item = new CalendarEvent(37);
                } else if (10 == type) {
                    item = new CalendarEvent(39);
                } else if (11 == type) {
                    item = new CalendarEvent(42);
                } else if (4 == type) {
                    item =new CalendarEvent(12);
                } else if (5 == type || 6 == type) {
                    if (5 == type) {
                        item = new CalendarEvent(13);
                    } else {
                        item = new CalendarEvent(14);
                    }
                    // For types 5 and 6 the countdown label compares the target day with the
                    // start. Type 6 always uses the row's unshifted StartDate here, and type 5
                    // uses begin.
                    if (day < JulianCalendar.toJulianDay(temp)) {
                        Calendar mTime = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
                        if (6 == type) {
                            mTime.setTimeInMillis(c.getLong(c.getColumnIndex("StartDate")));
                        } else {
                            mTime.setTimeInMillis(begin);
                        }
                        Calendar dayCalendar = JulianCalendar.fromJulianDay(day, sTimeZoneId);
                        item.setCountDownTip(DateLabelUtils.getRelativeDayLabel(context, dayCalendar, mTime, false));
                    } else {
                        Calendar mTime = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
                        if (6 == type) {
                            mTime.setTimeInMillis(c.getLong(c.getColumnIndex("StartDate")));
                        } else {
                            mTime.setTimeInMillis(begin);
                        }
                        Calendar dayCalendar = JulianCalendar.fromJulianDay(day, sTimeZoneId);
                        // From the start day on, type 5 shows the today string in brackets instead
                        // of a relative label.
                        item.setCountDownTip(5 == type ?
                        		"["+context.getResources().getString(R.string.str_today)+"]" : DateLabelUtils.getRelativeDayLabel(context, dayCalendar, mTime, false));
                    }
                }
                if (item != null) {
                    item.setEventId(c.getLong(c.getColumnIndex("_id")));
                    item.setTitle(c.getString(c.getColumnIndex("Title")));
                    // For type 6 rows the start time stored on the item is the shifted begin.
                    item.setStartTime(begin);
                    item.setAlarmTime(c.getInt(c.getColumnIndex("alarm_time")));
                    item.setAlarmType(alarmTypetemp);
                    item.setTag(c.getString(c.getColumnIndex("tag")));
                    events.add(item);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop and is only logged; items added before it stay, and the
            // cursor is closed in finally.
            Logger.info("LoadDayDetailEventReqeust", "exception occure during loadReminders");
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Appends a single almanac item for the day, whose title and description are the first and
     * second strings that AlmanacYiJi.getYiJi returns for the day's GanZhiDate.
     */
    private void addAlmanacItem(Context context, int day){
        GanZhiDate lunarInfo = new GanZhiDate(context,day);
        Calendar mCalendarNow = Calendar.getInstance(TimeZone.getTimeZone(PreferenceUtils.getTimeZone(
                context, null)));
        // The item's date comes from the Julian day in the preferred zone; year and day of month
        // are stored as they are, and the month stays 0-based as Calendar.MONTH returns it.
        mCalendarNow = JulianCalendar.fromJulianDay(day, PreferenceUtils.getTimeZone(
                context, null));
        String[] yiji = AlmanacYiJi.getYiJi(context,lunarInfo);
        String mNowText = yiji[0];
        String mNowjiText = yiji[1];

        CalendarEvent item =new CalendarEvent(11);
        item.displayType=91;
        // The almanac item uses event id 1 and display type 91, while the weather item uses id 0.
        item.setEventId(1L);
        item.setTitle(mNowText);
        item.setDescription(mNowjiText);
        item.setJulianDay(day);
        item.year = mCalendarNow.get(Calendar.YEAR);
        item.month = mCalendarNow.get(Calendar.MONTH);
        item.monthDay = mCalendarNow.get(Calendar.DAY_OF_MONTH);
        dayEvents.add(item);
    }

    /**
     * Adds the lunar, gregorian and solar term items of the day.
     *
     * @param context
     * @param lunarUtil
     * @param day
     * @param daylunar
     */
    private static void addLunarItems(Context context, LunarCalendarUtil lunarUtil,
            int day,  ArrayList<CalendarEvent> daylunar) {
        // mMonth is 0-based, as Calendar.MONTH returns it. The calls below mix mMonth and mMonth +
        // 1, so each argument has to stay as written.
        Calendar tempCalendar = JulianCalendar.fromJulianDay(day, sTimeZoneId);
        int mYear = tempCalendar.get(Calendar.YEAR);
        int mMonth = tempCalendar.get(Calendar.MONTH);
        int mDay = tempCalendar.get(Calendar.DAY_OF_MONTH);
        LunarDate lunarDate = lunarUtil.solarToLunar(mYear,mMonth, mDay);
        String lunar = lunarUtil
                .getLunarText(mYear, mMonth, mDay);
        int lunarId = lunarUtil.getLunarId(mYear, mMonth, mDay);
        // Items built with code 9 store the 1-based month together with the lunar year, month and
        // day and the id that getLunarId returns; an empty text adds nothing.
        if(!TextUtils.isEmpty(lunar))
           daylunar.add(new CalendarEvent(9, lunar, mYear, mMonth + 1, mDay, lunarDate.lunarYear,
                    lunarDate.lunarMonth, lunarDate.lunarDay, lunarId));
// !!!!!!!!!!!! DON'T CHANGE  MONTH
        String lunarDinamic = lunarUtil.getDynamicLunarText(mYear, mMonth + 1, mDay);
        // The dynamic lunar text takes the 1-based month while its id takes the 0-based month.
        int dynamicLunarId = lunarUtil.getDynamicLunarId(mYear, mMonth, mDay);
        if(!TextUtils.isEmpty(lunarDinamic))
           daylunar.add(new CalendarEvent(9, lunarDinamic, mYear, mMonth + 1, mDay, lunarDate.lunarYear,
                    lunarDate.lunarMonth, lunarDate.lunarDay, dynamicLunarId));

        // Items built with code 8 store the 0-based month, unlike the code 9 items above.
        String greg = lunarUtil.getGregorianText(mYear, mMonth + 1, mDay);
        if(!TextUtils.isEmpty(greg))
           daylunar.add(new CalendarEvent(8, greg, mYear, mMonth, mDay));

        String gregDinamic = lunarUtil.getDynamicGregorianText(mYear, mMonth + 1, mDay);
        if(!TextUtils.isEmpty(gregDinamic))
        daylunar.add(new CalendarEvent(8, gregDinamic, mYear, mMonth, mDay));
        // solar term
        String solar = lunarUtil.getSolarTerm(mYear, mMonth + 1, mDay);
        if (!TextUtils.isEmpty(solar)) {
            // Only the first part of the solar-term text before ";" is shown; text without ";" is
            // used whole.
            String[] solars = solar.split(";");
            daylunar.add(new CalendarEvent(10, solars[0], mYear, mMonth, mDay));
        }
    }

    /**
     * Adds the items of the winter nine-day periods and the summer dog days of the day.
     *
     * @param context
     * @param lunarUtil
     * @param day
     * @param daylunar
     */
    private static void addTraditionalFestivals(Context context, LunarCalendarUtil lunarUtil,
            int day,  ArrayList<CalendarEvent> daylunar) {
        Calendar tempCalendar = JulianCalendar.fromJulianDay(day, sTimeZoneId);
        int mYear = tempCalendar.get(Calendar.YEAR);
        int mMonth = tempCalendar.get(Calendar.MONTH);
        int mDay = tempCalendar.get(Calendar.DAY_OF_MONTH);
        String festivalText = null;
        // 农历范围是1900.01.01至2050.01.01
        if (mYear >= 1900 && mYear <= 2050) {
            // 冬至
            if (mMonth + 1 == 12) {
                // Column 23 of the year's row gives a December day D. For i from 1 to 8, December
                // D+i is labelled day i+1, so D = 21 labels December 22 as day 2 and December 29
                // as day 9.
                int chongyangFestivalDay = CalendarUtil2.FESTIVAL_TABLE[mYear
                        - 1900][23];
                for (int i = 1; i < 9; i++) {
                    if (mDay == chongyangFestivalDay + i) {
                        festivalText = context.getString(R.string.festival_yijiu)
                                + (i + 1) + context.getString(R.string.festival_tian);
                        daylunar.add(new CalendarEvent(
                                19,
                                festivalText, mYear,
                                mMonth + 1, (mDay) + (i + 1) - 2));
                    }
                }
            }
            // 头伏=夏至決定的,10天
            int xiaZhiFestivalDay = CalendarUtil2.FESTIVAL_TABLE[mYear
                    - 1900][11];
            int cutXiaZhiToChuFu = CalendarUtil2.getSummerOffset(mYear, 6,
                    xiaZhiFestivalDay);
            // The July labels start from S = X + offset - 30, where X is the day in column 11 and
            // the offset comes from getSummerOffset. For i from 2 to 10, July S+i-1 is labelled
            // day i, so S = 15 labels July 16 as day 2 and July 24 as day 10.
            if (mMonth + 1 == 7) {
                int i = 2;
                for (; i < 11; i++) {
                    if(mDay == (xiaZhiFestivalDay
                                    + cutXiaZhiToChuFu - 30 + i - 1)) {
                        festivalText = context.getString(R.string.festival_chufu)
                                + (i) + context.getString(R.string.festival_tian);
                        daylunar.add(new CalendarEvent(28,festivalText, mYear, mMonth + 1, (mDay + i - 2)));
                    }
                }
            }
            // 末伏
            int liqiufestivalDay = CalendarUtil2.FESTIVAL_TABLE[mYear
                    - 1900][14];
            int cutLiQiuToChuFu = CalendarUtil2.getAutumnOffset(mYear, 8,
                    liqiufestivalDay);
            // The August labels use the day in column 14 plus the getAutumnOffset result as a base
            // B: for i from 2 to 10, August B+i-1 is labelled day i.
            if (mMonth + 1 == 8) {
                int i = 2;
                for (; i < 11; i++) {
                    if (mDay == (liqiufestivalDay
                                    + cutLiQiuToChuFu + i - 1)) {
                        festivalText = context.getString(R.string.festival_mofu)
                                + (i) + context.getString(R.string.festival_tian);
                        daylunar.add(new CalendarEvent(30,festivalText, mYear, mMonth + 1, (mDay + i - 2)));
                    }
                }
            }
            // 中伏=夏至決定的
            int zhongfufestivalDay = CalendarUtil2.FESTIVAL_TABLE[mYear
                    - 1900][11];
            // zhongfuday bounds the middle-period loop between the end of the July labels and the
            // August base. Label i falls on July S+10+i-1 while that is at most 31, and otherwise
            // on the same number minus 31 in August. With S = 15, label 2 falls on July 26 and
            // label 8 on August 1.
            int zhongfuday = 31 - (xiaZhiFestivalDay + cutXiaZhiToChuFu - 30 + 10)
                    + liqiufestivalDay + cutLiQiuToChuFu + 1;
            int i = 2;
            for (; i < zhongfuday; i++) {
                if (xiaZhiFestivalDay + cutXiaZhiToChuFu - 30
                        + (10) + i - 1 <= 31) {
                    if (mMonth + 1 == 7) {
                        if (mDay == (zhongfufestivalDay
                                        - 30 + 10 + cutXiaZhiToChuFu + i - 1)) {
                            festivalText = context
                                    .getString(R.string.festival_zhongfu)
                                    + (i) + context.getString(R.string.festival_tian);
                            daylunar.add(new CalendarEvent(29,festivalText, mYear, mMonth + 1, (mDay + i - 2)));
                        }
                    }
                } else {
                    if (mMonth + 1 == 8) {
                        if (mDay == (zhongfufestivalDay
                                        - 30 - 31 + 10 + cutXiaZhiToChuFu + i - 1)) {
                            festivalText = context
                                    .getString(R.string.festival_zhongfu)
                                    + (i) + context.getString(R.string.festival_tian);
                            daylunar.add(new CalendarEvent(
                                    29,
                                    festivalText, mYear,
                                    mMonth + 1, (mDay + i - 2)));
                        }
                    }
                }
            }
        }
        // The winter labels after December read the previous year's row at index mYear - 1900 - 1,
        // which is why this block requires mYear above 1900.
        if (mYear > 1900 && mYear <= 2050) {

          //1.二九
          int festivalday = CalendarUtil2.FESTIVAL_TABLE[mYear-1900][23];
          int festivalday1 = CalendarUtil2.FESTIVAL_TABLE[mYear-1900-1][23];
          // In the second period, i runs from 10 to 17 and label i - 8 goes on December D+i while
          // that is at most 31; larger values use last year's D' and fall in January on D'+i-31.
          // With D = 21, December 31 is label 2, and with D' = 21, January 1 is label 3.
          for (int i = 10; i < 18; i++) {
              if (festivalday +i <= 31 ) {
                  if((mMonth+1 == 12)&&(mDay == (festivalday +i))){
                    int num =i-9+1;
                    festivalText = context
                            .getString(R.string.festival_erjiu) + (num)
                            + context.getString(R.string.festival_tian);
                    daylunar.add(new CalendarEvent(20,festivalText, mYear, mMonth + 1, (mDay )+ num-2));
                  }
              }else if (festivalday1 +i > 31 ) {
                  if((mMonth+1 == 1)&&(mDay == (festivalday1 +i-31))){
                    int num =i-9+1;
                    festivalText = context
                            .getString(R.string.festival_erjiu) + (num)
                            + context.getString(R.string.festival_tian);
                    daylunar.add(new CalendarEvent(20,festivalText, mYear, mMonth + 1, (mDay )+ num-2));
                  }
              }
          }

          //2.三九
          if((mMonth+1 == 1)){
              int festivalday22 = CalendarUtil2.FESTIVAL_TABLE[mYear-1900-1][23];
              for (int i = 19; i < 27; i++) {
                  if (mDay == (festivalday22 +i-31)) {
                    int num =i-18+1;
                    festivalText = context
                            .getString(R.string.festival_sanjiu) + (num)
                            + context.getString(R.string.festival_tian);
                    daylunar.add(new CalendarEvent(21,festivalText, mYear, mMonth + 1, (mDay )+ num-2));
                  }
              }

          }

          //3.四九
          if((mMonth+1 == 1)){
              // The fourth period uses i from 28 to 35 and label i - 26, so D' = 21 puts label 2
              // on January 18.
              int festivalday2 = CalendarUtil2.FESTIVAL_TABLE[mYear-1900-1][23];

              for (int i = 28; i <36; i++) {
                  if (mDay == (festivalday2 +i-31)) {
                    int num =i-27+1;
                    festivalText = context
                            .getString(R.string.festival_sijiu) + (num)
                            + context.getString(R.string.festival_tian);
                    daylunar.add(new CalendarEvent(22,festivalText, mYear, mMonth + 1, (mDay )+ num-2));
                  }
              }

          }

          //4.五九
          int festivalday3 = CalendarUtil2.FESTIVAL_TABLE[mYear-1900-1][23];

          // The fifth period spans January and February: totals up to 62 fall in January (minus
          // 31) and larger ones in February (minus 62). With D' = 21, i = 37 gives January 27 as
          // label 2 and i = 42 gives February 1 as label 7.
          for (int i = 37; i < 45; i++) {
              if (festivalday3 +i <= 62) {
                  if((mMonth+1 == 1)&&(mDay == (festivalday3 +i-31))){
                    int num =i-36+1;
                    festivalText = context
                            .getString(R.string.festival_wujiu) + (num)
                            + context.getString(R.string.festival_tian);
                    daylunar.add(new CalendarEvent(23,festivalText, mYear, mMonth + 1, (mDay )+ num-2));
                  }
              }else if (festivalday3 +i > 62) {
                  if((mMonth+1 == 2)&&(mDay == (festivalday3 +i-62))){
                    int num =i-36+1;
                    festivalText = context
                            .getString(R.string.festival_wujiu) + (num)
                            + context.getString(R.string.festival_tian);
                    daylunar.add(new CalendarEvent(23,festivalText, mYear, mMonth + 1, (mDay )+ num-2));
                  }
              }
          }

          //5.六九
          if((tempCalendar.get(Calendar.MONTH)+1) ==2){
              // The sixth and seventh periods read the same values through tempCalendar instead of
              // mYear and mDay. February D'+i-62 gets label i - 44 for i from 46 to 53, so D' = 21
              // puts label 2 on February 5.
              int festivalday4 = CalendarUtil2.FESTIVAL_TABLE[tempCalendar.get(Calendar.YEAR)-1900-1][23];

              for (int i = 46; i < 54; i++) {
                  if(tempCalendar.get(Calendar.DAY_OF_MONTH) ==(festivalday4 +i-62)){
                    int num =i-45+1;
                    festivalText = context
                            .getString(R.string.festival_liujiu) + (num)
                            + context.getString(R.string.festival_tian);
                    daylunar.add(new CalendarEvent(24,festivalText, tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH)+1, (tempCalendar.get(Calendar.DAY_OF_MONTH) )+ num-2));
                  }
              }

          }

          //6.七九
          if((tempCalendar.get(Calendar.MONTH)+1) ==2){
              // In the seventh period i runs from 55 to 62 with label i - 53, so D' = 21 gives
              // label 2 on February 14.
              int festivalday5 = CalendarUtil2.FESTIVAL_TABLE[tempCalendar.get(Calendar.YEAR)-1900-1][23];

              for (int i = 55; i < 63; i++) {
                  if(tempCalendar.get(Calendar.DAY_OF_MONTH) ==(festivalday5 +i-62)){
                    int num =i-54+1;
                    festivalText = context
                            .getString(R.string.festival_qijiu) + (num)
                            + context.getString(R.string.festival_tian);
                    daylunar.add(new CalendarEvent(25,festivalText, tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH)+1, (tempCalendar.get(Calendar.DAY_OF_MONTH) )+ num-2));
                  }
              }
          }

          //7.八九
          int festivalday6 = CalendarUtil2.FESTIVAL_TABLE[mYear-1900-1][23];

          // The eighth period crosses from February into March, so the cut-over total is 91 in
          // Gregorian leap years (February has 29 days) and 90 otherwise, and the label is i - 62.
          // With D' = 21 in a common year, i = 64 gives February 23 as label 2 and i = 70 gives
          // March 1 as label 8.
          for (int i = 64; i < 72; i++) {
            if(((mYear % 4 ==0) && (mYear % 100 !=0)|| (mYear % 400 ==0 ))){
              if (festivalday6 +i <= 91) {
                  if((mMonth+1 == 2)&&(mDay == (festivalday6 +i-62))){
                    int num =i-63+1;
                    festivalText = context
                            .getString(R.string.festival_bajiu) + (num)
                            + context.getString(R.string.festival_tian);
                    daylunar.add(new CalendarEvent(26,festivalText, mYear, mMonth + 1, (mDay )+ num-2));
                  }
              }else if (festivalday6 +i > 91) {
                  if((mMonth+1 == 3)&&(mDay == (festivalday6 +i-91))){
                    int num =i-63+1;
                    festivalText = context
                            .getString(R.string.festival_bajiu) + (num)
                            + context.getString(R.string.festival_tian);
                    daylunar.add(new CalendarEvent(26,festivalText, mYear, mMonth + 1, (mDay )+ num-2));
                  }
              }
            }else{
              if (festivalday6 +i <= 90) {
                  if((mMonth+1 == 2)&&(mDay == (festivalday6 +i-62))){
                    int num =i-63+1;
                    festivalText = context
                            .getString(R.string.festival_bajiu) + (num)
                            + context.getString(R.string.festival_tian);
                    daylunar.add(new CalendarEvent(26,festivalText, mYear, mMonth + 1, (mDay )+ num-2));
                  }
              }else if (festivalday6 +i > 90) {
                  if((mMonth+1 == 3)&&(mDay == (festivalday6 +i-90))){
                    int num =i-63+1;
                    festivalText = context
                            .getString(R.string.festival_bajiu) + (num)
                            + context.getString(R.string.festival_tian);
                    daylunar.add(new CalendarEvent(26,festivalText, mYear, mMonth + 1, (mDay )+ num-2));
                  }
              }
            }
          }

          //8.九九
          if((mMonth+1 == 3)){
              // The ninth period falls in March on D'+i-91 in leap years or D'+i-90 otherwise,
              // labelled i - 71, so D' = 21 in a common year puts label 2 on March 4.
              int festivalday7 = CalendarUtil2.FESTIVAL_TABLE[mYear-1900-1][23];

              for (int i = 73; i < 81; i++) {
                  if(((mYear % 4 ==0) && (mYear % 100 !=0)|| (mYear % 400 ==0 ))){
                    if (mDay == (festivalday7 +i-91)) {
                      int num =i-72+1;
                      festivalText = context
                              .getString(R.string.festival_jiujiu) + (num)
                              + context.getString(R.string.festival_tian);
                      daylunar.add(new CalendarEvent(27,festivalText, mYear, mMonth + 1, (mDay )+ num-2));
                    }
                  }else{
                    if (mDay == (festivalday7 +i-90)) {
                      int num =i-72+1;
                      festivalText = context
                              .getString(R.string.festival_jiujiu) + (num)
                              + context.getString(R.string.festival_tian);
                      daylunar.add(new CalendarEvent(27,festivalText, mYear, mMonth + 1, (mDay )+ num-2));
                    }
                  }
              }

          }

        }

    }

    /**
     * Reads the platform calendar's instances for the day and adds one item per instance row; it
     * does not clear or sort the list it is given.
     */
    private static void loadCalendarInstances(Context context, ContentResolver resolver,
            int day, ArrayList<CalendarEvent> events) {
        Uri.Builder builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
        // Start and end segments are the same Julian day, so the by-day query asks for that single
        // day.
        ContentUris.appendId(builder, day);
        ContentUris.appendId(builder, day);

        // Instances are read only when this check returns PERMISSION_GRANTED for READ_CALENDAR;
        // otherwise no calendar items are added.
        int hasReadCalendarPermission = android.support.v4.content.ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.READ_CALENDAR);
            if (hasReadCalendarPermission == PackageManager.PERMISSION_GRANTED) {
                // Only instances from visible calendars are read, ordered by start day, then begin
                // time, then title.
                Cursor c = resolver.query(builder.build(), EVENT_PROJECTION, "visible=1", null,
                        Instances.START_DAY + " ASC, " + Instances.BEGIN + " ASC, " + Instances.TITLE
                                + " ASC");
                try {
                    while (c != null && c.moveToNext()) {
                        CalendarEvent item;
                        // Column 3 is ALL_DAY. A value of 1 picks constructor code 32 and anything
                        // else code 6, and setType(6) is then applied to both.
                        if (c.getInt(3) == 1) {
                            item    = new CalendarEvent(32);
                        } else {
                            item    = new CalendarEvent(6);
                        }
                        item.setType(6);
                        item.setStartDay(c.getInt(10));
                        item.setEventId(c.getLong(9));
                        item.setStartTime(c.getLong(7));
                        item.setEndTime(c.getLong(8));
                        item.setAllDay(c.getInt(3));
                        item.setTitle(c.getString(1));
                        // The event location column is stored as the item's description.
                        item.setDescription(c.getString(2));
						item.setRrule(c.getString(6));
                        item.setEndDay(c.getInt(11));
						item.setEventTimezone(c.getString(16));
                        events.add(item);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
    }

    /**
     * Sets the current flag by walking the list in its present order, which is the order the items
     * were appended, not an order sorted by time.
     */
    private static void markCurrentItem(ArrayList<CalendarEvent> dayEvents, int day) {
        CalendarEvent olditem = null;
        CalendarEvent newitem = null;
        Calendar mCalendarNow = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
        long comparedmills = mCalendarNow.getTimeInMillis();
        int nowjulianday = JulianCalendar.toJulianDay(mCalendarNow);
        Iterator<CalendarEvent> it = dayEvents.iterator();
        while(it.hasNext()) {
            if (newitem != null ) {
                olditem = newitem;
            }
            newitem = (CalendarEvent) it.next();
            if (olditem != null) {
                // From the second item on, an item is flagged when now lies between the previous
                // item's start (inclusive) and its own start (exclusive), and an item that fails
                // this keeps its earlier flag. Example: starts of 9:00 and 11:00 with now at 10:00
                // flag the 11:00 item.
                if ((olditem.getStartTime() <= comparedmills) && (comparedmills < newitem.getStartTime())) {
                    newitem.setCurrent(true);
                }
            } else if (comparedmills <= newitem.getStartTime() && day == nowjulianday) {
                newitem.setCurrent(true);
            } else {
                newitem.setCurrent(false);
            }
        }
    }
    /**
     * Adds birthday rows that are not marked deleted and whose solar or lunar month and day match
     * the target day, from the stored year onward.
     */
    private static void loadAnniversaries(LunarCalendarUtil lunarUtil, ContentResolver resolver,
            int day, ArrayList<CalendarEvent> events) {
        Calendar temp = JulianCalendar.fromJulianDay(day, sTimeZoneId);
        Cursor c = null;
        c = resolver.query(CalendarProviderContract.BirthdayUris.CONTENT_URI, null, "is_deleted=0", null,
                null);
        try {
            while (c != null && c.moveToNext()) {
                // t takes the stored year, the stored month (1-based, hence the minus one) and the
                // day. Only date fields are set, so its time of day comes from the current clock.
                Calendar t = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
                t.set(Calendar.YEAR, c.getInt(c.getColumnIndex("year")));
                t.set(Calendar.MONTH, c.getInt(c.getColumnIndex("month")) - 1);
                t.set(Calendar.DAY_OF_MONTH, c.getInt(c.getColumnIndex("day")));
                long time = t.getTimeInMillis();
                int isLunar = c.getInt(c.getColumnIndex("IsLunar"));
                int leap_month = c.getInt(c.getColumnIndex("is_leap_month"));
                // Lunar rows compare the stored month and day with the target day converted to
                // lunar, and they require the stored year to be no later than that lunar year.
                if (isLunar != 0) {
                    LunarDate dayLunar = lunarUtil.solarToLunar(temp.get(Calendar.YEAR),
                            temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH));
                    if (t.get(Calendar.YEAR) <= dayLunar.lunarYear
                            && c.getInt(c.getColumnIndex("month")) == dayLunar.lunarMonth
                            && c.getInt(c.getColumnIndex("day")) == dayLunar.lunarDay) {

                        // A matching leap flag adds the item. With a differing flag the item is
                        // still added unless the stored month is this lunar year's leap month, so
                        // the flag separates the two copies of that month only.
                        if (dayLunar.lunarMonthType == leap_month) {
                            CalendarEvent item;
                            item = new CalendarEvent(1);
                            item.setStartTime(time);
                            item.setEventId(c.getLong(c.getColumnIndex("_id")));
                            item.setTitle(c.getString(c.getColumnIndex("Name")));
                            item.setDescription(c.getString(c.getColumnIndex("note")));
                            item.setLunar(isLunar);
                            events.add(item);
                        } else if (c.getInt(c.getColumnIndex("month")) != lunarUtil.getLeapMonth(dayLunar.lunarYear)){
                            CalendarEvent item;
                            item = new CalendarEvent(1);
                            item.setStartTime(time);
                            item.setEventId(c.getLong(c.getColumnIndex("_id")));
                            item.setTitle(c.getString(c.getColumnIndex("Name")));
                            item.setDescription(c.getString(c.getColumnIndex("note")));
                            item.setLunar(isLunar);
                            events.add(item);
                        }
                    }
                } else {
                    // Solar rows match the same month and day in the stored year or later; a
                    // February 29 row therefore appears only in leap years.
                    if (temp.get(Calendar.YEAR) >= t.get(Calendar.YEAR)
                            && temp.get(Calendar.MONTH) == t.get(Calendar.MONTH)
                            && temp.get(Calendar.DAY_OF_MONTH) == t.get(Calendar.DAY_OF_MONTH)) {
                        CalendarEvent item = new CalendarEvent(1);
                        item.setStartTime(time);
                        item.setEventId(c.getLong(c.getColumnIndex("_id")));
                        item.setTitle(c.getString(c.getColumnIndex("Name")));
                        item.setDescription(c.getString(c.getColumnIndex("note")));
                        item.setLunar(isLunar);
                        events.add(item);
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void setLoading(boolean b) {
        isLoading = b;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Loads the notes of the day.
     */
    private static void loadNotes(ArrayList<CalendarEvent> events, Context context,
            ContentResolver cr, int day) {
        String[] noteProjection = new String[] {
                "_id", "note_time", "note_text",
                "note_pic1","note_pic2","note_pic3",
                "note_pic4","note_pic5","note_voice"
        };
        // No selection is passed, so every note is read, newest first, and the loop does the
        // filtering.
        Cursor mCursor = cr.query(NoteUris.NOTE_URI, noteProjection, null, null,
                "note_time DESC");
        // time holds the target day, and timeNote is reused for each note's time.
        Time time = new Time();
        Time timeNote = new Time();
        time.setJulianDay(day);
        String pic1 =null,pic2=null,pic3=null,pic4=null,pic5=null, voice =null;
        try {
            while (mCursor != null && mCursor.moveToNext()) {
                // An item is built for every row but added only when the note's date matches.
                CalendarEvent item = new CalendarEvent(33);
                int strIndex = mCursor.getColumnIndex("note_text");
                int timeIndex = mCursor.getColumnIndex("note_time");
                int idIndex = mCursor.getColumnIndex("_id");
                int pic1_i = mCursor.getColumnIndex("note_pic1");
                int pic2_i = mCursor.getColumnIndex("note_pic2");
                int pic3_i = mCursor.getColumnIndex("note_pic3");
                int pic4_i = mCursor.getColumnIndex("note_pic4");
                int pic5_i = mCursor.getColumnIndex("note_pic5");
                int voice_i = mCursor.getColumnIndex("note_voice");

                String str = null;
                int noteID = 0;
                long notetime = 0;
                str = mCursor.getString(strIndex);
                noteID = mCursor.getInt(idIndex);
                notetime = mCursor.getLong(timeIndex);
                pic1 =mCursor.getString(pic1_i);
                pic2 =mCursor.getString(pic2_i);
                pic3 =mCursor.getString(pic3_i);
                pic4 =mCursor.getString(pic4_i);
                pic5 =mCursor.getString(pic5_i);
                voice =mCursor.getString(voice_i);

                String datePic,dateVoice;
                timeNote.set(notetime);
                int month = timeNote.month + 1;
                String minute ,hour;
                // Hours and minutes are padded to two digits, so 9:05 becomes "09:05" in the
                // fallback titles.
                if(timeNote.minute <10 && timeNote.minute >=0){
                    minute = "0"+timeNote.minute;
                }else{
                    minute =""+timeNote.minute;
                }
                if(timeNote.hour <10 && timeNote.hour >=0){
                    hour = "0"+timeNote.hour;
                }else{
                    hour =""+timeNote.hour;
                }
                // The fallback titles join the note's date, its padded time and a fixed
                // picture-note or voice-note suffix.
                datePic = timeNote.year + "/" + month + "/" +
                        timeNote.monthDay + "  " + hour + ":" + minute +"图片记事";
                dateVoice = timeNote.year + "/" + month + "/" +
                        timeNote.monthDay + "  " + hour + ":" + minute +"语音记事";
                // Only month and day of month are compared, so a note matches the same calendar
                // date in any year.
                if (time.month == timeNote.month && time.monthDay == timeNote.monthDay
                        && item != null) {

                    // The item's event id is the Julian day, and the note id keeps the row's
                    // identity.
                    item.setEventId(day);
                    item.setNoteId(noteID);
                    item.setPicturePath1(pic1);
                    item.setPicturePath2(pic2);
                    item.setPicturePath3(pic3);
                    item.setPicturePath4(pic4);
                    item.setPicturePath5(pic5);
                    item.setVoicePath(voice);
                    item.setNoteTime(notetime);
                    // Title order: the note text, then the picture fallback when the first picture
                    // is set, then the voice fallback; a note with none of these gets no title.
                    if(!TextUtils.isEmpty(str)){
                        item.setTitle(str);
                    }else if(!TextUtils.isEmpty(pic1) && TextUtils.isEmpty(str)){
                        item.setTitle(datePic);
                    }else if(!TextUtils.isEmpty(voice) && TextUtils.isEmpty(str)){
                        item.setTitle(dateVoice);
                    }
                    item.setHasReminder(false);
                    events.add(item);
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan; notes already added stay, and the cursor is closed in
            // finally.
            return;
        } finally {
            if (mCursor != null) {

                mCursor.close();
            }
        }
    }

    private boolean isPackageInstalled(String Packagename, Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // that exception is logged and the method returns false.
            packageInfo = pm.getPackageInfo(Packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LoadDayDetailEventReqeust", Packagename + " package not found.");
        }
        return packageInfo != null;
    }


    /**
     * add Item For ShowTicket
     *
     * @param events
     * @param day
     * @param mContext
     * @param julianDayTag
     */
    private static void addTicketItem(ArrayList<CalendarEvent> events, int day, Context mContext,int julianDayTag) {

        CalendarEvent item = new CalendarEvent(18);
        // julianDayTag is the viewed day, and day is the travel day whose ticket info supplies the
        // sale-date text.
        item.setJulianDay(julianDayTag);
        Time time = new Time(PreferenceUtils.getTimeZone(mContext, null));
        time.setJulianDay(day);
        TicketInfo grabvotesinfo = BookTicketUtil.getTicketInfo(time);
        String ticketMode = PreferenceUtils.getString(mContext,"preferences_book_ticiet","1");
        String dateString = null;
        // Only modes "0" and "1" build an item; any other stored value adds nothing.
        if(ticketMode.equals("1")||ticketMode.equals("0")){
            // The sale-date text uses the ticket date's month plus one and its day of month,
            // followed by its lunar date in parentheses.
            String sellTickeTimeString = (grabvotesinfo.date.month + 1)
                    + mContext.getString(R.string.tomorrow_mai_month)
                    + grabvotesinfo.date.monthDay+mContext.getString(R.string.tomorrow_mai_day);
            LunarCalendarUtil lunarUtil = LunarCalendarUtil.getInstance(mContext);
            String lunarString = "(农历:"
                    + lunarUtil.getLunarDateString(grabvotesinfo.date.year, grabvotesinfo.date.month, grabvotesinfo.date.monthDay) + ")";
            dateString = mContext.getString(R.string.current_mai) + " " + sellTickeTimeString + " " + lunarString +mContext.getString(R.string.ticke);

            if(item != null){
                // The event id is the viewed Julian day, which also keys the alarm lookup below.
                item.setEventId(julianDayTag);
                item.setTitle(dateString);
                // The start time is the viewed day at the preferred birthday reminder time, which
                // defaults to hour 10 and minute 0. hasReminder is true only while that moment has
                // not yet passed.
                time.setJulianDay(julianDayTag);
                time.set(0,PreferenceUtils.getInt(mContext,"default_birthday_remind_min",0),
                        PreferenceUtils.getInt(mContext,"default_birthday_remind_hour",10),
                        time.monthDay,time.month ,time.year);
                if(time.toMillis(true)>= System.currentTimeMillis()){
                    item.setHasReminder(true);
                }else{
                    item.setHasReminder(false);
                }
                item.setStartTime(time.toMillis(true));
                item.setAlarmTime(10);
            }

            // The reminder switch follows the first alarm row whose OtherDescription equals the
            // event id. It is on unless next_alarm_time is "-1" or HasAlarm is "0", and it is off
            // when no row exists.
            Uri uri = CalendarProviderContract.CalendarUris.ALARM_URI;
            String[] proj = { "_id", "next_alarm_time", "HasAlarm" };
            String select = "OtherDescription=" + item.getEventId();
            Cursor c = mContext.getContentResolver().query(uri, proj, select, null, null);
            boolean mIfExist = (c != null && c.getCount() > 0) ? true
                    : false;
            if (mIfExist) {
                c.moveToFirst();
                String isValidr = c.getString(c.getColumnIndex("next_alarm_time"));
                String isValid = c.getString(c.getColumnIndex("HasAlarm"));
                boolean mIfPast = TextUtils.equals(isValidr, "-1");
                boolean mIfOff = TextUtils.equals(isValid, "0");
                if (mIfPast || mIfOff) {
                    item.setReminderOn(false);
                }else{
                    item.setReminderOn(true);
                }
            }else{
                item.setReminderOn(false);
            }
            if (c != null) {
                c.close();
            }
            events.add(item);
        }

    }

    /**
     * Loads the subscription items of the day from the database, or from the server
     * for days more than 30 days in the past.
     */
    private static void loadSubscriptionEvents(Context context,ContentResolver resolver,
        int julianDay,ArrayList<CalendarEvent> events) {
        Calendar mCalendarNow =Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
        int nowJulianDay =JulianCalendar.toJulianDay(mCalendarNow);
        // Days later than today minus 30 come from the database. With today at day 1000, day 971
        // is read locally and day 970 from the server.
        if (nowJulianDay-30 < julianDay) {
            Log.i("LoadDayDetailEventReqeust", "LoadSubscribe from db");
            //calculate begin and end time of events
            Calendar calendar =JulianCalendar.fromJulianDay(julianDay, sTimeZoneId);
            // begin and end bound the day from 00:00:00.000 to 23:59:59.999 in the preferred zone,
            // and the content query takes begin inclusive and end exclusive.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long begin = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            long end =calendar.getTimeInMillis();
            Log.i("LoadDayDetailEventReqeust", "begin = " + begin + ", end = " + end);
            Cursor cursor = null;
            long mCId = -1;
            String mCName = null;
            int mCPriority = -1;
            boolean mIfSubscribed = false;
            //temp list for event sorting
            List<CalendarEvent> items = new ArrayList<CalendarEvent>();
            String selection = "date>= ? and date<?";
            // link channels are shown for today only
            if (julianDay == nowJulianDay) {
                Cursor mCursor = null;
                // Channels with subscribed 1 and template 2 supply the link items, and a channel
                // that lacks either its link text or its link is skipped.
                String mSelection = "subscribed=1 AND template=2";
                try {
                    mCursor = context.getContentResolver().query(
                            SubscribeContract.Channels.CONTENT_URI,
                            new String[] {"cid",
                                "name",
                                "linkinfotext",
                                    "link",
                                "priority",
                                "template" },
                            mSelection,
                            null, null);
                    if (mCursor != null && mCursor.getCount() > 0) {
                        for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                            if ((null == mCursor.getString(mCursor
                                    .getColumnIndex("linkinfotext")))
                                    || (null == mCursor
                                            .getString(mCursor
                                                    .getColumnIndex("link")))) {
                                continue;
                            }
                            CalendarEvent item = new CalendarEvent();
                            item.setType(17);
                            item.setTitle(mCursor
                                    .getString(mCursor
                                            .getColumnIndex("linkinfotext")));
                            item.setShowDetail(true);
                            item.setHasReminder(false);
                            item.setChannelName(mCursor
                                    .getString(mCursor
                                            .getColumnIndex("name")));
                            item.setChannelPriority(mCursor
                                    .getInt(mCursor
                                            .getColumnIndex("priority")));
                            item.setChannelLink(mCursor
                                    .getString(mCursor
                                            .getColumnIndex("link")));
                            // Link items use the channel id as their event id and copy the
                            // channel's priority and template.
                            item.setEventId(mCursor.getLong(mCursor
                                    .getColumnIndex("cid")));
                            item.setChannelTemplate(mCursor
                                    .getInt(mCursor
                                            .getColumnIndex("template")));
                            items.add(item);
                        }
                    }
                } catch (Exception e) {

                }
                finally {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }
            }

            // The content query runs even when reading the link channels failed, because that
            // failure is caught and ignored.
            String[] selectionArgs = new String[] { String.valueOf(begin),String.valueOf(end)};
            try {
                cursor = context.getContentResolver().query(SubscribeContract.Contents.CONTENT_URI, SUBSCRIPTION_PROJECTION,
                        selection, selectionArgs, "date ASC");
                if (cursor != null ) {
                    while (cursor.moveToNext()) {
                    // Channel details are fetched only when cid differs from the previous row's,
                    // so consecutive rows of one channel reuse the cached name, priority and
                    // subscribed flag. Because the rows are sorted by date, a channel can come
                    // back later and be queried again.
                    long temp = cursor.getLong(cursor.getColumnIndex("cid"));
                        if (mCId != temp) {
                        mCId = temp;
                        Cursor cur = context.getContentResolver().query(SubscribeContract.Channels.CONTENT_URI,
                                new String[] {"name",
                                    "subscribed",
                                    "priority"},
                                "cid=" + temp, null, null);
                                if (cur != null && cur.moveToNext()) {
                                    mCName = cur.getString(cur.getColumnIndex("name"));
                                    if (cur.getInt(cur.getColumnIndex("subscribed")) == 1) {
                                        mIfSubscribed = true;
                                    } else {
                                        mIfSubscribed = false;
                                    }
                                // A stored priority of 0 is replaced with 99.
                                if (cur.getInt(cur.getColumnIndex("priority")) == 0) {
                                    mCPriority = 99;
                                } else {
                                    mCPriority = cur.getInt(cur.getColumnIndex("priority"));
                                }
                                    Log.i("LoadDayDetailEventReqeust","Channel " + mCName + " subscribed:"+ mIfSubscribed);
                                } else {
                                    // With no channel row, the content gets the unknown-channel
                                    // name and priority 99 and counts as unsubscribed, so it is
                                    // dropped.
                                    mCName = context.getResources().getString(R.string.unknown_channel);
                                mCPriority = 99;
                                mIfSubscribed = false;
                            }
                                if (cur != null) {
                                    cur.close();
                            }
                        }
                        // Only contents of subscribed channels become items.
                        if (mIfSubscribed){
                        CalendarEvent item = new CalendarEvent();
                        item.setType(17);
                        item.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                        item.setDescription(cursor.getString(cursor.getColumnIndex("intro")));
                        item.setEventId(cursor.getLong(cursor.getColumnIndex("id")));
                        item.setStartTime(cursor.getLong(cursor.getColumnIndex("date")));
                        // remind and isdisplay map any non-zero value to true.
                        item.setHasReminder(cursor.getInt(cursor.getColumnIndex("remind"))==0 ? false: true);
                        item.setShowDetail(cursor.getInt(cursor.getColumnIndex("isdisplay"))==0 ? false: true);
                        item.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
                        item.setChannelName(mCName);
                        item.setChannelPriority(mCPriority);
                        item.setChannelId(mCId);
                        item.setTopImgUrl(cursor.getString(cursor.getColumnIndex("topimgurl")));
                        // The reminder switch uses the same alarm-row rule as addTicketItem, keyed
                        // by the content id.
                        Uri uri = CalendarProviderContract.CalendarUris.ALARM_URI;
                        String[] proj = { "_id", "next_alarm_time", "HasAlarm" };
                        String select = "OtherDescription=" + item.getEventId();
                        Cursor alarmCursor = context.getContentResolver().query(uri, proj, select, null, null);
                        boolean mIfExist = (alarmCursor != null && alarmCursor.getCount() > 0) ? true
                                : false;
                        if (mIfExist) {
                            alarmCursor.moveToFirst();
                            String isValidr = alarmCursor.getString(alarmCursor.getColumnIndex("next_alarm_time"));
                            String isValid = alarmCursor.getString(alarmCursor.getColumnIndex("HasAlarm"));
                            boolean mIfPast = TextUtils.equals(isValidr, "-1");
                            boolean mIfOff = TextUtils.equals(isValid, "0");
                            item.setReminderOn(!(mIfPast || mIfOff));
                        }else{
                            item.setReminderOn(false);
                        }
                        if (alarmCursor != null) {
                            alarmCursor.close();
                        }
                        items.add(item);
                    }
                }
            }
            // Items reach events only when the content query returned a cursor. Link items come
            // first, and a header with type 0 and the channel name is inserted whenever the name
            // differs from the previous item's, so one channel split by another gets two headers.
            if (cursor != null) {

                mCName = null;
                for (int i = 0; i< items.size(); i++) {
                    CalendarEvent itemContent = items.get(i);
                    if (!TextUtils.equals(mCName, itemContent.getChannelName())) {
                        mCName = itemContent.getChannelName();
                        CalendarEvent itemTitle = new CalendarEvent();
                        itemTitle.setType(0);
                        itemTitle.setTitle(mCName);
                        events.add(itemTitle);
                        Log.i("LoadDayDetailEventReqeust", "Summary added:"+ itemTitle.toString());
                    }
                    events.add(itemContent);
                    Log.i("LoadDayDetailEventReqeust", "Content added:"+ itemContent.toString());
                }
            }

            } catch (Exception e) {
                // Any exception is printed and ends the database branch; items not yet copied into
                // events are dropped.
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

        } else {
            Log.i("LoadDayDetailEventReqeust", "LoadSubscribe from server");
            //check if networks is OK，then add datas
            Calendar endCalendar = JulianCalendar.fromJulianDay(julianDay + 1, sTimeZoneId);
            // Without a network nothing is added for older days, and parsed items are appended
            // without headers.
            if (NetworkChecker.isNetworkAvailable(context)) {
                String data =SubscribePrefs.fetchSubscriptions(context,
                        (endCalendar.getTimeInMillis() / 1000L) -1L);
                ArrayList<CalendarEvent> items =SubscribePrefs.parseSubscriptions(context, data);
                if (items != null) {
                    events.addAll(items);
                }
            }
        }
    }

    /*********************************************
     * load traffic block from db.
     *********************************************/
    private static void loadTrafficBlockEvents(Context context, ContentResolver resolver,
        int julianDay, ArrayList<CalendarEvent> events) {
        Calendar mCalendarNow = Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
        int nowJulianDay = JulianCalendar.toJulianDay(mCalendarNow);

        // Only today and later days get traffic items.
        if(nowJulianDay <= julianDay){
            Log.i("LoadDayDetailEventReqeust", "loadSubscribedTrafficBlockInfo from db");
            Cursor mCursor = null;
            List<CalendarEvent> items = new ArrayList<CalendarEvent>();
            Calendar mCalendarTemp = JulianCalendar.fromJulianDay(julianDay, sTimeZoneId);
            mCalendarTemp.set(Calendar.HOUR_OF_DAY, 0);
            mCalendarTemp.set(Calendar.MINUTE, 0);
            mCalendarTemp.set(Calendar.SECOND, 0);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so weekDay is 0 for Sunday through 6 for
            // Saturday.
            int weekDay = mCalendarTemp.get(Calendar.DAY_OF_WEEK) -1;
            try {
                    // Only subscribed traffic channels are read, and their rules are read through
                    // getColumnIndexOrThrow.
                    mCursor = resolver.query(SubscribeContract.TrafficChild.CONTENT_URI,
                            new String[]{
                                "cid",
                                "name",
                                "template",
                                "normarl_rule",
                                "extension_rule",
                            },
                            "subscribed=1",
                            null, null);
                    if(mCursor != null && mCursor.getCount() > 0){
                        mCursor.moveToFirst();
                        while(!mCursor.isAfterLast()){
                            //normal cases
                            String normal = mCursor.getString(mCursor.getColumnIndexOrThrow(
                                    "normarl_rule"));
                            String extension = mCursor.getString(mCursor.getColumnIndexOrThrow(
                                    "extension_rule"));
                            boolean exRulePrimary = false;
                            //extentions rules: "yyyy-MM-dd:days" entries separated by ";"
                            if(extension != null && !extension.isEmpty()){
                                String[] array = extension.split(";");
                                for (String str : array){
                                    // Entries without exactly one ":" are ignored. A date part
                                    // that is not three numbers joined by "-" throws, which stops
                                    // the whole method before any traffic item reaches events.
                                    String[] arrayInner = str.split(":");
                                    if(arrayInner.length == 2){
                                        String[] dataArray = arrayInner[0].split("-");
                                        Calendar mCalendarTmp =Calendar.getInstance(TimeZone.getTimeZone(sTimeZoneId));
                                        mCalendarTmp.set(Integer.valueOf(dataArray[0]),
                                                Integer.valueOf(dataArray[1]) - 1,
                                                Integer.valueOf(dataArray[2]));
                                        int julianDayExStart = JulianCalendar.toJulianDay(mCalendarTmp);
                                        int julianDayExEnd = julianDayExStart + Integer.valueOf(arrayInner[1]) -1;
                                        // An entry "date:n" covers days S to S+n-1 inclusive, so
                                        // n=3 matches S, S+1 and S+2. Because day == S is tested
                                        // on its own, n=0 still matches S, which sets
                                        // exRulePrimary without adding an item and so suppresses
                                        // the normal rule for that day.
                                        if((julianDayExStart < julianDay && julianDay < julianDayExEnd)
                                            || julianDay == julianDayExStart || julianDay == julianDayExEnd){
                                            exRulePrimary = true;
                                            //exception days rules
                                            if(Integer.valueOf(arrayInner[1]) != 0) {
                                                String channelName = mCursor.getString(mCursor.getColumnIndex
                                                    ("name"));
                                                long cid = mCursor.getLong(mCursor.getColumnIndex
                                                    ("cid"));
                                                int template = mCursor.getInt(mCursor.getColumnIndex
                                                    ("template"));
                                                CalendarEvent item = buildTrafficItem(context, channelName, cid,
                                                    mCalendarTemp.getTimeInMillis(), template);
                                                items.add(item);
                                            }
                                        }
                                    }
                                }
                            }
                            //normal rules
                            if(!exRulePrimary && normal != null && !normal.isEmpty()){
                                // The normal rule is a decimal number whose binary length picks a
                                // single weekday, with blockWeekDay equal to 8 minus the length.
                                // 16 ("10000", length 5) gives weekDay 3, Wednesday, and 64
                                // (length 7) gives 1, Monday; the lower bits do not matter.
                                String binaryNormal = Integer.toBinaryString(Integer.valueOf(normal));
                                int blockWeekDay = 7 - binaryNormal.length() + 1;
                                if(weekDay == blockWeekDay){
                                    String channelName = mCursor.getString(mCursor.getColumnIndex
                                        ("name"));
                                    long cid = mCursor.getLong(mCursor.getColumnIndex
                                        ("cid"));
                                    int template = mCursor.getInt(mCursor.getColumnIndex
                                        ("template"));
                                    CalendarEvent item = buildTrafficItem(context, channelName, cid,
                                        mCalendarTemp.getTimeInMillis(), template);
                                    items.add(item);
                                }
                            }
                            mCursor.moveToNext();
                        }
                    }
                // Items are sorted with CalendarEvent's natural ordering only after every channel
                // has been read, so an exception before this point leaves events without any
                // traffic item.
                Collections.sort(items);
                //add the summary
                String mCName = null;
                // As in loadSubscriptionEvents, a type 0 header with the channel name comes before
                // each run of items that share a name.
                for (int i = 0; i < items.size(); i++) {
                    CalendarEvent itemContent = items.get(i);
                    if (!TextUtils.equals(mCName, itemContent.getChannelName())) {
                        mCName = itemContent.getChannelName();
                        CalendarEvent itemTitle = new CalendarEvent();
                        itemTitle.setType(0);
                        itemTitle.setTitle(mCName);
                        events.add(itemTitle);
                        Log.i("LoadDayDetailEventReqeust", "Summary added:" + itemTitle.toString());
                    }
                    events.add(itemContent);
                    Log.i("LoadDayDetailEventReqeust", "Content added:" + itemContent.toString());
                }
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            } finally {
                if (null != mCursor) {
                    mCursor.close();
                }
            }

        }
    }

    /**
     * Builds one traffic item for a channel and a day's start time. Whether its reminder switch is
     * read depends on whether the 8:00 time has already passed.
     */
    private static CalendarEvent buildTrafficItem(Context context, String channelName, long cid, long startTime, int template){
        CalendarEvent item = new CalendarEvent();
        item.setType(17);
        String tips = context.getResources().getString(R.string.daydetail_traffic_tip);
        // the channel name without its third and fourth characters
        StringBuilder sb = new StringBuilder(channelName.substring(0, 2));
        sb.append(channelName.subSequence(4, channelName.length()));
        item.setTitle(String.format(tips, sb.toString()));
        item.setShowDetail(false);
        item.setHasReminder(true);
        // 8:00 on the given day
        item.setStartTime(28800000L + startTime);
        item.setEventId(cid);
        item.setChannelTemplate(template);
        // The channel name is set, to its first four characters, only when the name is longer than
        // four, so a four-character name leaves it unset.
        if(channelName.length() > 4){
            item.setChannelName(channelName.substring(0, 4));
        }
        item.setChannelPriority(Integer.MAX_VALUE);
        // When the start has already passed, hasReminder is turned off and the alarm lookup is
        // skipped, so reminderOn keeps its default.
        boolean ifTimePast = item.getStartTime() < System.currentTimeMillis() ? true
                : false;
        if(ifTimePast){
            item.setHasReminder(false);
        }else{
            // Otherwise the reminder switch follows the first alarm row keyed by the channel id,
            // with the same "-1" and "0" rules as the other loaders.
            Uri uri = CalendarProviderContract.CalendarUris.ALARM_URI;
            String[] proj = { "_id", "next_alarm_time", "HasAlarm" };
            String select = "OtherDescription=" + item.getEventId();
            Cursor c = context.getContentResolver().query(uri, proj, select, null, null);
            boolean mIfExist = (c != null && c.getCount() > 0) ? true
                    : false;
            if (mIfExist) {
                c.moveToFirst();
                String isValidr = c.getString(c.getColumnIndex("next_alarm_time"));
                String isValid = c.getString(c.getColumnIndex("HasAlarm"));
                boolean mIfPast = TextUtils.equals(isValidr, "-1");
                boolean mIfOff = TextUtils.equals(isValid, "0");
                item.setReminderOn(!(mIfPast || mIfOff));
            }else{
                item.setReminderOn(false);
            }
            if (c != null) {
                c.close();
            }
        }
        return item;
    }

}
