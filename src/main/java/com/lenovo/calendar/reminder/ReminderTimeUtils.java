/*
 * Turns a reminder timestamp in milliseconds into display text and checks against the current
 * moment, and splits lengths of time into value and unit text. The date-based methods share one
 * approach: each builds a Time for the reminder and one for now, converts both to Julian day
 * numbers using each Time's own GMT offset, and branches on the difference (earlier, today,
 * tomorrow, later). Labels and units come from string resources through the passed Context.
 * Nothing is shared between calls, so the methods that compare with now read the clock again on
 * each call.
 */
package com.lenovo.calendar.reminder;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.lenovo.calendar.R;

public class ReminderTimeUtils {

	/**
	 * Only the year is ever dropped from the output. Past reminders, reminders today or tomorrow,
	 * and reminders in another year use FORMAT_SHOW_DATE, while later days of the current year add
	 * FORMAT_NO_YEAR. Example: if now is in March and the reminder is in October of the same year,
	 * the fifth branch prints the date without the year.
	 */
	public static String formatReminderTime(Context context, long reminderDate){
		Time mTime = new Time();
		mTime.set(reminderDate);
		mTime.normalize(true);
		Time present = new Time();
		present.setToNow();
		present.normalize(true);
		// Julian day numbers compare calendar days rather than 24-hour spans, so 23:50 tonight and
		// 00:10 tomorrow differ by one.
		int reminderDay = Time.getJulianDay(reminderDate, mTime.gmtoff);
		int todayDay = Time.getJulianDay(present.toMillis(true), present.gmtoff);
		StringBuffer sb = new StringBuffer();
		// A timestamp at or before now is caught first, so a time earlier today takes this branch
		// rather than the same-day one.
		if(reminderDate <= present.toMillis(true)){
			sb.append(DateUtils.formatDateTime(context,
					reminderDate, DateUtils.FORMAT_SHOW_DATE));
			return sb.toString();
		}
		else if(reminderDay == todayDay){
			sb.append(DateUtils.formatDateTime(context,
					reminderDate, DateUtils.FORMAT_SHOW_DATE));
			return sb.toString();
		}else if(reminderDay == todayDay + 1){
			sb.append(DateUtils.formatDateTime(context,
					reminderDate, DateUtils.FORMAT_SHOW_DATE));
			return sb.toString();
		}else if(mTime.year == present.year && mTime.month == present.month){
			sb.append(DateUtils.formatDateTime(context,
					reminderDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR));
			return sb.toString();
		}else if(mTime.year == present.year ){
			sb.append(DateUtils.formatDateTime(context,
					reminderDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR));
			return sb.toString();
		}
		else{
			sb.append(DateUtils.formatDateTime(context,
					reminderDate, DateUtils.FORMAT_SHOW_DATE));
			return sb.toString();
		}
	}

	/**
	 * Any earlier day gives the expired text, and a difference of 0 or 1 gives the today or
	 * tomorrow text. Otherwise the day count is followed by the day_left_ind string, so a reminder
	 * five days ahead gives "5" plus that string.
	 */
	public static String getDayLabel(Context context, long date) {
		Time mTime = new Time();
		mTime.set(date);
		Time now = new Time();
		now.setToNow();
		int reminderDay = Time.getJulianDay(date, mTime.gmtoff);
		int todayDay = Time.getJulianDay(now.toMillis(true), now.gmtoff);
		if(reminderDay < todayDay){
			return context.getString(R.string.reminder_expired);
		}else if(reminderDay == todayDay){
			return context.getString(R.string.today);
		} else if(reminderDay == todayDay + 1){
			return context.getString(R.string.tomorrow);
		}else{
			long dayCounts = reminderDay - todayDay;
			return  dayCounts + context.getString(R.string.day_left_ind);
		}	
	}
	
	public static boolean isTodayOrTomorrow(long date){
		Time mTime = new Time();
		mTime.set(date);
		Time now = new Time();
		now.setToNow();
		int reminderDay = Time.getJulianDay(date, mTime.gmtoff);
		int todayDay = Time.getJulianDay(now.toMillis(true), now.gmtoff);
		if(reminderDay == todayDay){
			return true;
		} else if(reminderDay == todayDay + 1){
			return true;
		}else{ 
			return false;
		}
	}
		
	/**
	 * Only whole days are compared, so a reminder at an earlier hour today is not expired. Only a
	 * previous calendar day returns true.
	 */
	public static boolean isExpired(long date) {
		Time mTime = new Time();
		mTime.set(date);
		Time now = new Time();
		now.setToNow();
		int reminderDay = Time.getJulianDay(date, mTime.gmtoff);
		int todayDay = Time.getJulianDay(now.toMillis(true), now.gmtoff);
		if(reminderDay < todayDay){
			return true;
		}else{
			return false;
		} 
	}
	
	/**
	 * The count is returned only when the reminder is two or more days ahead, for example "3" for
	 * three days. Past, today and tomorrow give an empty string; for those cases getDayStatusText
	 * supplies a word instead.
	 */
	public static String getDaysLeftNumber(Context context, long date) {
		Time mTime = new Time();
		mTime.set(date);
		Time now = new Time();
		now.setToNow();
		int reminderDay = Time.getJulianDay(date, mTime.gmtoff);
		int todayDay = Time.getJulianDay(now.toMillis(true), now.gmtoff);

		if(reminderDay < todayDay){
			return "";
		}else if(reminderDay == todayDay){
			return "";
		} else if(reminderDay == todayDay + 1){
			return "";
		}else{
			long dayCounts = reminderDay - todayDay;
			return  dayCounts + "";
		}	
	}
	
	/**
	 * Uses the same day classes as getDayLabel, but the last case returns day_left_ind alone
	 * without the count, which getDaysLeftNumber provides separately.
	 */
	public static String getDayStatusText(Context context, long date) {
		Time mTime = new Time();
		mTime.set(date);
		Time now = new Time();
		now.setToNow();

		int reminderDay = Time.getJulianDay(date, mTime.gmtoff);
		int todayDay = Time.getJulianDay(now.toMillis(true), now.gmtoff);
		return reminderDay < todayDay ? context.getString(R.string.reminder_expired) : (reminderDay == todayDay ? context.getString(R.string.today) :
			      (reminderDay == todayDay + 1 ? context.getString(R.string.tomorrow) :
			        	context.getString(R.string.day_left_ind)));

	}
	// Returns {larger value, its unit, smaller value, its unit}
	public static String[] splitDuration(Context context, long duration) {
    	// Milliseconds are truncated to whole seconds. Up to 60 s, the larger pair is empty. The
    	// limits are inclusive, so exactly 3600 s reads as 60 min 00 s. Example: 3,725,000 ms is
    	// 3725 s, which lands in the hour branch as {"01", hour, "02", min}, and the remaining 5 s
    	// are not shown. Day counts are not zero-padded.
    	long seconds = duration/1000;
    	String[] string;
    	if(seconds <= 60){
    		string = new String[]{
        			"",
        			"",
        			String.format("%02d", seconds),
        			context.getResources().getString(R.string.sec_text)
        	};
    	}else if(seconds <= 3600){
    		string = new String[]{
        			String.format("%02d", seconds/60),
        			context.getResources().getString(R.string.min_text),
        			String.format("%02d",seconds%60),
        			context.getResources().getString(R.string.sec_text),
        	};
    	}else if(seconds <= 24*3600 ){
    		string = new String[]{
        			String.format("%02d",seconds/3600),
        			context.getResources().getString(R.string.hour_text),
        			String.format("%02d",seconds%3600/60),
        			context.getResources().getString(R.string.min_text),
        	};
    	}else{
    		string = new String[]{
        			String.valueOf(seconds/(24*3600)),
        			context.getResources().getString(R.string.str_days),
        			String.format("%02d",seconds%(24*3600)/3600),
        			context.getResources().getString(R.string.hour_text),
        	};
    	}
    	return string;
	}
	/**
	 * Example: 3700 s is over 3600, giving 1 hour and 100/60 = 1 minute. Exactly 3600 s falls to
	 * the minute branch as 60 minutes. 90 s gives 1 minute, and the remaining seconds are not
	 * shown. Numbers are not zero-padded, unlike in splitDuration.
	 */
	public static String formatSeconds(Context context, int seconds){
		String timeText;
		if(seconds > 3600){
    		int hour = seconds /3600;
    		int miniate = (seconds %3600)/60;
    		timeText =  hour
    				+ context.getResources().getString(R.string.hour_text)
    				+ miniate 
    				+ context.getResources().getString(R.string.min_text);
    	}else if(seconds >=60){
    		int miniate = seconds /60;
    		timeText =  miniate 
    				+ context.getResources().getString(R.string.min_text);
    	}else{
    		timeText =  seconds 
    				+ context.getResources().getString(R.string.sec_text);
    	}
		
		return timeText;
    
	}
	
}
