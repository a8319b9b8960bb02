/*
 * Static helpers that convert between epoch times, Date objects and formatted strings, and that
 * compute day bounds for a whole-hour GMT offset. Each call builds a fresh SimpleDateFormat, so
 * patterns follow its syntax and use the default locale and time zone. isToday builds on
 * dayStartEpochSeconds and dayEndEpochSeconds, and each of those reads the current clock on its
 * own. parseToEpochMillis builds on parseDate.
 */
package com.lenovo.calweather.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class TimeUtils {
	
	/**
	 * 参考formatDate
	 * 按照指定的格式格式化Epoch时间，单位秒
	 * 
	 * @param epochSecond
	 * @param format
	 * @return
	 */
	public static String formatEpoch(long epochSecond, String format) {
		// Seconds are scaled to milliseconds, so 1430892000 becomes 1430892000000; the output uses
		// the device's default time zone.
		long epochMilli = epochSecond * 1000;
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date date = new Date();
		date.setTime(epochMilli);
		return formatter.format(date);
	}
	
	/**
	 * 参考formatDate
	 * 按照指定的格式格式化当前时间
	 * 
	 * @param format
	 * @return
	 */
	public static String formatNow(String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Calendar now = Calendar.getInstance();
		return formatter.format(now.getTime());
	}
	
	/**
	 * 格式化日期，日期格式可参考:
	 * <p>(English locale)
	 * <p>"yyyy-MM-dd HH:mm:ss" =>  2015-05-06 14:00:00
	 * <p>"HH:mm a 'o''clock' zzzz"  =>  11:55 PM o'clock PRC
	 * <p>"yy/MM/dd" =>  15/05/06
	 * <p>"EEEE, MMM/dd yyyy" => Wednesday, May/06 2015
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.applyPattern(format);
		return formatter.format(date);
	}
	
	/**
	 * 参考formatDate
	 * @param string
	 * @return
	 */
	public static Date parseDate(String string, String format) {
		Date date = null;
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.applyPattern(format);
		try {
			date = formatter.parse(string);
		} catch (ParseException e) {
			// A parse failure is rethrown unchecked, with an empty message and the ParseException
			// as its cause, so callers need no checked handling.
			throw new RuntimeException("", e);
		}
		return date;
	}
	
	
	/**
	 * 系统当前时间（Epoch时间）
	 * @return
	 */
	public static long nowEpochSeconds() {
        Date date = new Date();
        // Integer division drops the millisecond remainder, so 1500 ms yields 1.
        return date.getTime() / 1000;
	}
	
	/**
	 * 参考formatDate
	 * 字符串转Epoch时间，单位毫秒
	 * 
	 * @param timeString
	 * @return
	 */
	public static long parseToEpochMillis(String timeString, String format) {
		Date date = null;
		date = parseDate(timeString, format);
		return date.getTime();
	}
	
	/**
	 * 参考TimeZone
	 * 给定时区的一天的开始时间，返回Epoch时间，单位秒
	 * 
	 * @param timeZone
	 * @return
	 */
	public static long dayStartEpochSeconds(int timeZone) {
		String offset = "";
		
		// Zero and positive offsets get an explicit plus sign, so 8 builds GMT+8, while -5 already
		// carries its minus sign and builds GMT-5.
		if (timeZone >= 0) {
			offset = String.format("+%d", timeZone);
		} else {
			offset = String.format("%d", timeZone);
		}

		TimeZone timeZoneShort = TimeZone.getTimeZone("GMT" + offset);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(timeZoneShort);

		Date date = new Date();
		// Starting from now in the target zone and zeroing every time field gives midnight of that
		// zone's current date; dividing by 1000 turns it into seconds.
		calendar.setTimeInMillis(date.getTime());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTimeInMillis() / 1000;
	}

	/**
	 * 参考TimeZone
	 * 给定时区的一天的结束时间，返回Epoch时间，单位秒
	 * 
	 * @param timeZone
	 * @return
	 */
	public static long dayEndEpochSeconds(int timeZone) {
		String offset = "";
		
		if (timeZone >= 0) {
			offset = String.format("+%d", timeZone);
		} else {
			offset = String.format("%d", timeZone);
		}
		
		TimeZone timeZoneShort = TimeZone.getTimeZone("GMT" + offset);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(timeZoneShort);
		
		Date date = new Date();
		calendar.setTimeInMillis(date.getTime());
		// Setting 23:59:59.999 gives the last millisecond of the zone's current date, so on the
		// same day this is the start plus 86399 seconds, because a fixed GMT offset has no
		// daylight-saving shift.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		
		return calendar.getTimeInMillis() / 1000;
	}

	/**
	 * 格式化一天中的时间，按系统设置使用12或24小时制
	 * @param context
	 * @param epochSecond
	 * @param timeZone
	 * @return
	 */
	public static String formatTimeOfDay(Context context, long epochSecond,int timeZone) {
		String timeStr = "";
		TimeZone timeZoneShort = null;
		// Unlike the day-bound helpers, zero falls to the else branch and is appended without a
		// sign.
		if (timeZone > 0) {
			timeZoneShort = TimeZone.getTimeZone("GMT+"+timeZone);
		} else {
			timeZoneShort = TimeZone.getTimeZone("GMT"+timeZone);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(timeZoneShort);
		calendar.setTimeInMillis(epochSecond * 1000);
		int minuteCal = calendar.get(Calendar.MINUTE);
		String minute = "";
		// Minutes are padded to two digits but hours are not, so the 24-hour form reads like 9:05.
		if (minuteCal < 10) {
			minute = "0" + minuteCal;
		} else {
			minute = minuteCal + "";
		}
		if(!DateFormat.is24HourFormat(context)) {
			//12小时制
			int hourCal = calendar.get(Calendar.HOUR);
			// Calendar.HOUR is 0 at both midnight and noon, so 0 is shown as 12; HOUR_OF_DAY then
			// picks the AM or PM marker from the default locale's symbols.
			hourCal = (hourCal == 0) ? 12 : hourCal;
			String[] amPm = new DateFormatSymbols().getAmPmStrings();
			if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
				timeStr = hourCal + ":"+minute+" "+amPm[Calendar.PM];
			} else {
				timeStr = hourCal + ":"+minute+" "+amPm[Calendar.AM];
			}
		} else {
			//24小时制
			int hourCal = calendar.get(Calendar.HOUR_OF_DAY);
			timeStr = hourCal + ":"+minute;
		}

		return timeStr;
	}
	
	/**
	 * 指定时间是否是指定时区的今天
	 * @param epochSecond
	 * @param timeZone
	 * @return
	 */
	public static boolean isToday(long epochSecond, int timeZone) {
		long todayStart = dayStartEpochSeconds(timeZone);
		long todayEnd = dayEndEpochSeconds(timeZone);
		// Both bounds are inclusive, so with offset 0 any second from 00:00:00 through 23:59:59
		// UTC of the current day counts.
		if (epochSecond >= todayStart && epochSecond <= todayEnd) {
			return true;
		}
		return false;
	}

}
