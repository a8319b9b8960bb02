/*
 * Static helpers that build explicit intents for the calendar's screens and start them from a
 * caller's Context, so no instance is ever created. Each method fills an Intent with extras under
 * string keys that the receiving activity reads back, so a key changed here must be changed in the
 * target as well. A few launches first log a "click_bottom_menu" event through MobclickAgent. The
 * only shared state is lastFestivalId, written by openFestivalDetail. Only openEditNote and
 * openAlmanac catch ActivityNotFoundException; the other launches let it reach the caller.
 */
package com.lenovo.calendar.main;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.text.format.Time;
import android.util.Log;

import com.lenovo.almanac.AlmanacActivity;
import com.lenovo.calendar.account.AccountAndSyncInfoActivity;
import com.lenovo.calendar.account.AccountSyncManager;
import com.lenovo.calendar.agenda.AgendaActivity;
import com.lenovo.calendar.analytical.AnalyticalEventInfoActivity;
import com.lenovo.calendar.analytical.list.AnalyticalEventListActivity;
import com.lenovo.calendar.birthday.BirthdayDetailActivity;
import com.lenovo.calendar.birthday.BirthdayListActivity;
import com.lenovo.calendar.bookticket.GrabVoteInfoActivity;
import com.lenovo.calendar.event.EditEventActivity;
import com.lenovo.calendar.festival.FestivalDetail;
import com.lenovo.calendar.menu.MenuFragmentActivity;
import com.lenovo.calendar.newbuild.NewBuildActivity;
import com.lenovo.calendar.reminder.ReminderInfoActivity;
import com.lenovo.calendar.reminder.ReminderListActivity;
import com.lenovo.calendar.selectcalendars.SelectVisibleCalendarsActivity;
import com.lenovo.calendar.selectevent.SelectEventActivity;
import com.lenovo.calendar.sms.CreditcardListActivity;
import com.lenovo.calendar.sms.EditCreditCardActivity;
import com.lenovo.calendar.subscription.ui.ContentDetailActivity;
import com.lenovo.calendar.subscription.ui.SubScriptionListActivity;
import com.lenovo.lenovoabout.LenovoAboutActivity;
import com.lenovo.calendar.util.CalendarUtil2;
import com.lenovo.calendar.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;

public class CalendarLauncher {
    /**
     * Festival id most recently sent by openFestivalDetail; being static, it keeps its value
     * across calls for the life of the process, and no other method here writes it.
     */
    private static int lastFestivalId;

	public static void openVisibleCalendars(Context context){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(context, SelectVisibleCalendarsActivity.class);
		// SINGLE_TOP with REORDER_TO_FRONT brings an existing instance of the activity forward in
		// the task instead of stacking a second copy; setFlags replaces any flags already on the
		// intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	public static void openAnalyticalEventList(Context context){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(context, AnalyticalEventListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
    /**
     * Delegates to buildEditEventIntent, so creating an event directly and building the intent for
     * later use always carry identical extras.
     */
    public static void createEvent(Context context,
            long startTime, long endTime, boolean isAllDayEvent,
            String title, long calendarId) {

        Intent intent = buildEditEventIntent(context, startTime, endTime,
                isAllDayEvent, title, calendarId);
        context.startActivity(intent);
    }

    /**
     * Times and calendar id are passed through unchecked, so an endTime before startTime is not
     * rejected here. Unlike editEvent, no event URI is set and the action is VIEW rather than
     * EDIT.
     */
    public static Intent buildEditEventIntent(Context context,
            long startTime, long endTime, boolean isAllDayEvent,
            String title, long calendarId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, EditEventActivity.class);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
        intent.putExtra(Events.ALL_DAY, isAllDayEvent);
        intent.putExtra(Events.CALENDAR_ID, calendarId);
        intent.putExtra(Events.TITLE, title);
        return intent;
    }
    
    /**
     * @param context the activity's context 
     * @param eventId the event's id
     */
    public static void openEventInfo(Context context, long eventId, long startTime, long endTime, int attendeeStatus) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
        intent.setData(uri);
        intent.setClass(context, EventInfoActivity.class);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
        // The attendee's response status rides under the CalendarContract Attendees column name as
        // the extra key.
        intent.putExtra(Attendees.ATTENDEE_STATUS, attendeeStatus);
        // CLEAR_TOP removes any activities stacked above an existing EventInfoActivity in the
        // task, so returning from it does not land on a stale screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    
    /**
     * Fire this intent if you want to modify one event.
     */
    public static void editEvent(Context context, long eventId, long beginTime, long endTime, boolean editMode){
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
        // ACTION_EDIT together with the event URI identifies an existing event, in contrast to
        // buildEditEventIntent, which sends a VIEW intent without one.
        Intent intent = new Intent(Intent.ACTION_EDIT, uri);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
        intent.setClass(context, EditEventActivity.class);
        // "editMode" is a plain string key rather than a CalendarContract constant;
        // EditEventActivity must read it under exactly this name.
        intent.putExtra("editMode", editMode);
        context.startActivity(intent);
    }
    
    
    public static void editCreditCard(Context context,long cardId){
    	Intent intent = new Intent(context,EditCreditCardActivity.class);
    	intent.putExtra("id", cardId);
    	context.startActivity(intent);
    }
    
    public static void deleteEvent(Context context,
            long eventId, long beginTime, long endTime) {
    	// Passes no parent activity and -1 as the exception delete source, so the helper's third
    	// argument becomes false.
    	deleteEventInternal(context, null, eventId, beginTime, endTime, -1);
    }
    
    private static void deleteEventInternal(Context context,
            Activity parentActivity, long eventId, long beginTime, long endTime, int exceptionDeleteSource) {
        // The third argument is derived from whether a parent activity was supplied; its only
        // caller here passes null, so it is false on this path.
        DeleteEventHelper deleteEventHelper = new DeleteEventHelper(
                context, parentActivity, parentActivity != null);
        deleteEventHelper.delete(beginTime, endTime, eventId, exceptionDeleteSource);
    }

    public static void startSearch(Context context, long eventId, String searchQuery, ComponentName launchComponent) {
        final SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        // The search activity is resolved from launchComponent's searchable configuration, so the
        // query goes to whichever activity that component declares.
        SearchableInfo searchInfo = searchManager.getSearchableInfo(launchComponent);
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, searchQuery);
        intent.setComponent(searchInfo.getSearchActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void openSelectEvent(Context context, int mode){
        // The custom action string does not route the intent; the explicit class set next does.
        Intent intent = new Intent("android.intent.action.SELECTEVENT");
        intent.setClass(context, SelectEventActivity.class);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }
    
    public static void openAccountAndSync(Activity activity){
    	// A logged-in user goes straight to the account screen with the user name attached;
    	// otherwise AccountSyncManager is left to show its own account page.
    	if(AccountSyncManager.isUserLogin(activity)){
	    	Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("account_name", AccountSyncManager.getUserName(activity));
			intent.setClass(activity, AccountAndSyncInfoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
	                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
    	} else {
    		AccountSyncManager.showAccountPage(activity);
    	}
    }
    
    public static void openNewBuild(Context context,Calendar mTime){
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("sub_event", "new_event");
		// Logged before any time is computed, so the event is recorded even if the launch later
		// fails.
		MobclickAgent.onEvent(context, "click_bottom_menu",map);
    	Time time = new Time();
    	time.setToNow();
    	//设置新建日程的开始时间，分钟大于30分的从整点+1开始，分钟小于30的从半点开始
    	if(time.minute>30)
    	{
    		time.hour++;
    		time.minute=0;
    	}
    	else
    		time.minute=30;
    	time.second=0;
    	Logger.debug("launchNewBuild", "mTime!=null "+ (mTime!=null));
    	// Only year, month and day are copied from mTime; the time of day stays the rounded
    	// current time. Calendar.MONTH and Time.month are both zero-based, so January copies as 0.
    	if(mTime!=null)
    	{
    		time.year=mTime.get(Calendar.YEAR);
    		Logger.debug("launchNewBuild", "year "+mTime.get(Calendar.YEAR));
    		time.monthDay=mTime.get(Calendar.DAY_OF_MONTH);
    		Logger.debug("launchNewBuild", "mTime.monthDay "+mTime.get(Calendar.DAY_OF_MONTH));
    		time.month=mTime.get(Calendar.MONTH);
    		Logger.debug("launchNewBuild", "mTime.month "+mTime.get(Calendar.MONTH));
    	}
    	Intent intent=new Intent(context,
				NewBuildActivity.class);
		Bundle bundle=new Bundle();
		// parseLong("-1") gives -1L, stored under "id".
		bundle.putLong("id", Long.parseLong("-1"));
		// Passing true makes the conversion ignore the isDst field when computing milliseconds.
		bundle.putLong("time", time.toMillis(true));
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
    
    public static void openReminderList(Context context){
    	Intent intent = new Intent(context,ReminderListActivity.class);
		context.startActivity(intent);
    }
    
	public static void openAgenda(Context context){
		Intent intent = new Intent(context,AgendaActivity.class);
		context.startActivity(intent);
	}
	
	public static void openBirthdayList(Context context){
	    	Intent intent = new Intent(context,BirthdayListActivity.class);
			context.startActivity(intent);
	}

    public static void openCreditcardList(Context context){
        Intent intent = new Intent(context, CreditcardListActivity.class);
        context.startActivity(intent);		
    }
	
	public static void openSubscriptionList(Context context){
        HashMap<String,String> map=new HashMap<String, String>();
        map.put("sub_event", "subscribe");
        // Shares the event name with openNewBuild and openSettingsMenu; only the "sub_event" value
        // tells the three apart.
        MobclickAgent.onEvent(context, "click_bottom_menu",map);
		Intent intent = new Intent(context,SubScriptionListActivity.class);
		context.startActivity(intent);
	}
	
	public static void openSettingsMenu(Context context){
        HashMap<String,String> map=new HashMap<String, String>();
        map.put("sub_event", "settings");
        MobclickAgent.onEvent(context, "click_bottom_menu",map);
		Intent intent = new Intent(context,MenuFragmentActivity.class);
		context.startActivity(intent);
	}
	
	public static void openGeneralSettings(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(context, GeneralSettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	public static void openAbout(Context context) {
        Intent aboutItem = new Intent(context, LenovoAboutActivity.class);
		context.startActivity(aboutItem);
	}
	
    /**
     * All eight values go into one Bundle under keys equal to the parameter names;
     * ContentDetailActivity has to read them by these exact strings.
     */
    public static void openContentDetail(Context context,long id,String title,String topimg,
    		String link, long date,boolean isreminder,boolean isdisplay,String detail){
    	Intent intent=new Intent(context, ContentDetailActivity.class);
    	Bundle bundle=new Bundle();
		bundle.putLong("id", id);
		bundle.putString("title", title);
		bundle.putString("topimg", topimg);
		bundle.putString("link", link);
		bundle.putLong("date", date);
		bundle.putBoolean("isreminder", isreminder);
		bundle.putBoolean("isdisplay", isdisplay);
		bundle.putString("detail", detail);
		intent.putExtras(bundle);
		context.startActivity(intent);
    }

    public static void openAnalyticalEventInfo(Context context,long eventId){
    	Intent intent = new Intent(context,AnalyticalEventInfoActivity.class);
    	intent.putExtra("extra_key_event_id", eventId);
		context.startActivity(intent);
    }
    
    public static void openReminderInfo(Context context,long id){
    	Intent intent = new Intent(context,ReminderInfoActivity.class);
    	intent.putExtra("id", id);
		context.startActivity(intent);
    }

    public static void openBirthdayDetail(Context context,long id){
    	Intent intent = new Intent(context,BirthdayDetailActivity.class);
    	intent.putExtra("id", id);
		context.startActivity(intent);
    }
    
    public static void openGrabVoteInfo(Context context) {
		Intent intent =new Intent();
		intent.setClass(context, GrabVoteInfoActivity.class);
		context.startActivity(intent);
	}
    
    public static void openEditNote(Context context, int id, String title, String pic1, String pic2, String pic3, String pic4, String pic5, String voicepath, long timemillions){
    	Intent intent=new Intent();
    	// NEW_TASK lets this start from a non-activity context and runs the editor in its own
    	// task; EXCLUDE_FROM_RECENTS keeps that task out of the recent-apps list.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    	intent.putExtra("title", title);
    	// "isNew" is fixed at false, so this path always opens an existing note with the given id
    	// and attachment paths.
    	intent.putExtra("isNew", false);
    	intent.putExtra("id", id);
    	intent.putExtra("pic1", pic1);
    	intent.putExtra("pic2", pic2);
    	intent.putExtra("pic3", pic3);
    	intent.putExtra("pic4", pic4);
    	intent.putExtra("pic5", pic5);
    	intent.putExtra("voicepath", voicepath);
    	intent.putExtra("notetime", timemillions);
    	// Targets an activity in a separate package by name; if that package is absent,
    	// startActivity throws ActivityNotFoundException, which is caught and printed so the
    	// caller carries on.
    	ComponentName cn = new ComponentName("com.lenovo.calendar.notes","com.lenovo.calendar.notes.EditNoteActivity");
    	intent.setComponent(cn);
    	try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    
    public static void openFestivalDetailById(Context context, int year,int month,int day){
		// Uses the three-argument static CalendarUtil2 lookups on a single date, unlike
		// openFestivalDetail, which passes lunar and solar dates together.
		int id = CalendarUtil2.getFestivalId(year, month, day);
		int imageId = CalendarUtil2.getFestivalImageId(year, month, day);
		Intent intent = new Intent();
		intent.putExtra("IsFestivalOrNot", true);
		intent.putExtra("FestivalID", id);
		intent.putExtra("FestivalIMAGEID", imageId);
		intent.setClass(context, FestivalDetail.class);
		context.startActivity(intent);
    }
    
    /**
     * For festivalId 5 the intent carries FestivalID 5 whatever the dates are, while
     * FestivalIMAGEID still comes from the six-date lookup; lastFestivalId ends up holding the id
     * that was sent.
     */
    public static void openFestivalDetail(Context context, int lunarYear,
    		int lunarMonth, int lunarDay, 
    		int year, int month, int day, int festivalId){
    	// a non-zero id given by the caller wins over the looked-up one
    	if(festivalId!=0)
    		lastFestivalId=festivalId;
    	else
    		lastFestivalId = CalendarUtil2.getFestivalId(lunarYear, 
        		lunarMonth, lunarDay, 
        		year, month, day);
		// The image id is always looked up from the dates, even when festivalId overrides the
		// looked-up festival id.
		int imageId = CalendarUtil2.getFestivalImageId(lunarYear, lunarMonth, lunarDay, 
				year, month, day);
		Intent intent = new Intent();
		intent.putExtra("IsFestivalOrNot", true);
		intent.putExtra("FestivalID", lastFestivalId);
		intent.putExtra("FestivalIMAGEID", imageId);
		intent.setClass(context, FestivalDetail.class);
		context.startActivity(intent);
	}
	
	public static void openFestivalDetailFromCalendar(Context context, int year, int month, int monthDay){
		CalendarUtil2 calendarUtil = CalendarUtil2.getInstance(context);
		// Uses an instance query that needs the context, unlike the static lookups, and sends
		// IsFestivalOrNot false with no FestivalIMAGEID extra.
		int id = calendarUtil.queryFestivalId(year, month, monthDay);
		Intent intent = new Intent();
		intent.putExtra("IsFestivalOrNot", false);
		intent.putExtra("FestivalID", id);
		intent.setClass(context, FestivalDetail.class);
		context.startActivity(intent);
	}

	/**
	 * No lookup happens here: id and image resource id go to FestivalDetail exactly as given.
	 */
	public static void openFestivalDetailWithSolar(Context context, int id, int imgResId) {
		Intent intent = new Intent();
		intent.putExtra("IsFestivalOrNot", true);
		intent.putExtra("FestivalID", id);
		intent.putExtra("FestivalIMAGEID", imgResId);
		intent.setClass(context, FestivalDetail.class);
		context.startActivity(intent);
	}

	public static void openAlmanac(Context context, int julianDay) {
    	Intent intent = new Intent(context, AlmanacActivity.class);
    	intent.putExtra("key_julianday", julianDay);
    	
    	// A missing AlmanacActivity is only logged; the exception does not reach the caller.
    	if(context != null){
    		try {
    			context.startActivity(intent);
    		} catch (ActivityNotFoundException e) {
    			Log.e("LauncherHelp", "yykkmm AlmanacActivity ActivityNotFoundException");
    		}
    	}
    }
	
}
