/*
 * Turns a yyyyMMdd day string into that local day's start and end, both as Unix seconds.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间线中的时间段
 */
public class TimelineVO {
	
	/**
	 * 起始时间
	 */
	public long startTime;
	
	/**
	 * 结束时间
	 */
	public long endTime;

	/**
	 * 通过timeline字符串,获得该时间点的起始时间
	 * 
	 * @param timeline yyyyMMdd
	 */
	public TimelineVO(String timeline){
		// Parsing uses the default time zone, and dividing milliseconds by 1000 gives seconds. If
		// parsing fails, the exception is printed and both fields stay 0.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		try {
			Date date = format.parse(timeline);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			
			//起始时间
			startTime = calendar.getTimeInMillis() / 1000;
			
			//结束时间 = 起始时间 + 23小时59分59秒
			calendar.add(Calendar.HOUR_OF_DAY, 23);
			calendar.add(Calendar.SECOND, 59);
			calendar.add(Calendar.MINUTE, 59);
			// After adding 23 hours, 59 seconds and 59 minutes, the calendar reads 23:59:59 of the
			// same day, so endTime is startTime plus 86399 on a 24-hour day.
			endTime = calendar.getTimeInMillis() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
