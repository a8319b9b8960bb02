/*
 * Maps numeric weather IDs to widget icons, app and city background drawables, and a severity
 * rank, and chooses day or night forecast fields by the current hour. getWorstWeatherId ranks IDs
 * through WEATHER_LEVEL_MAP, while the three drawable lookups each use their own switch table and
 * fallback. getWeekdayName turns a weekday index, with -1 meaning today, into a localized string.
 * The remaining constants hold intent action names, a broadcast action and a preferences file
 * name.
 */
package com.lenovo.calweather.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lenovo.calendar.R;
import com.lenovo.calweather.data.Forcast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WeatherUtils {
	/*日历和天气启动相互的intent-action和计时广播*/
	public static String LAUNCH_CALENDAR_ACTION="com.lenovo.acwea.action.launchCalendar";
	public static String LAUNCH_DESKCLOCK_ACTION="com.lenovo.weather.action.launchDeskclock";
	public static String TIME_TICK_ACTION="com.lenovo.laweather.action.TIME_TICK";
	
	public static String PREF_NAME = "com.lenov.laweather_pref";
	
	// 天气严重程度等级，数值越大越严重
	@SuppressLint("UseSparseArrays")
	public static final Map<Integer, Integer> WEATHER_LEVEL_MAP = new HashMap<Integer, Integer>(){
		{
			// Keys are weather IDs and values are ranks, so ID 59 ranks 39 and ID 0 ranks 0;
			// several IDs share a rank, such as 19, 20, 21 and 43 at 37, and IDs 9, 10, 27 and 28
			// have no entry.
			put(0, 0);
			put(1, 1);
			put(2, 1);
			put(3, 2);
			put(4, 5);
			put(5, 6);
			put(6, 6);
			put(7, 7);
			put(8, 8);
			put(11, 13);
			put(12, 22);
			put(13, 22);
			put(14, 22);
			put(15, 24);
			put(16, 24);
			put(17, 24);
			put(18, 20);
			put(19, 37);
			put(20, 37);
			put(21, 37);
			put(22, 35);
			put(23, 35);
			put(24, 27);
			put(25, 25);
			put(26, 26);
			put(29, 32);
			put(30, 4);
			put(31, 9);
			put(32, 10);
			put(33, 1);
			put(34, 1);
			put(35, 5);
			put(36, 5);
			put(37, 6);
			put(38, 6);
			put(39, 22);
			put(40, 22);
			put(41, 24);
			put(42, 24);
			put(43, 37);
			put(44, 35);
			put(45, 18);
			put(46, 20);
			put(47, 23);
			put(48, 29);
			put(49, 30);
			put(50, 31);
			put(51, 19);
			put(52, 21);
			put(53, 28);
			put(54, 33);
			put(55, 35);
			put(56, 38);
			put(57, 34);
			put(58, 36);
			put(59, 39);
			put(60, 40);
			put(61, 13);
			put(62, 14);
			put(63, 14);
			put(64, 26);
			put(65, 26);
			put(66, 27);
			put(67, 16);
			put(68, 11);
			put(69, 12);
			put(70, 17);
			put(71, 3);
			put(72, 3);
		}
	};
	
	// 天气ID直接映射
	public static final Map<Integer, Integer> IDENTITY_MAP = new HashMap<Integer, Integer>(){
		{
			// Maps each ID from 0 to 14 to itself; get returns null for any ID outside that range.
			put(0, 0);
			put(1, 1);
			put(2, 2);
			put(3, 3);
			put(4, 4);
			put(5, 5);
			put(6, 6);
			put(7, 7);
			put(8, 8);
			put(9, 9);
			put(10, 10);
			put(11, 11);
			put(12, 12);
			put(13, 13);
			put(14, 14);
		}
	};
	
	/**
	 * 根据天气ID获得对应天气图标
	 * @param context
	 * @param weatherId
	 * @return
	 */
	public static int getWeatherIcon(Context context, int weatherId) {
		int resId = R.drawable.laweather_widget_icon_cloud_light;
		
		// The initial light-cloud icon is kept only for IDs 4, 35 and 36, which break without
		// assigning; any other unlisted ID, such as 9 or 72, gets the unknown icon from default.
		switch (weatherId) {
		case 1:
		case 2:
			resId = R.drawable.laweather_widget_icon_sunny;
			break;
		case 3:
			resId = R.drawable.laweather_widget_icon_cloudy_sunny;
			break;
		case 4:
		case 35:
		case 36:
			// 保持默认图标
			break;
		case 5:
		case 6:
			resId = R.drawable.laweather_widget_icon_cloudy;
			break;
		case 7:
		case 8:
			resId = R.drawable.laweather_widget_icon_cloudy_sunny;
			break;
		case 11:
			resId = R.drawable.laweather_widget_icon_fog;
			break;
		case 12:
		case 13:
		case 14:
			resId = R.drawable.laweather_widget_icon_rain_shower; 
			break;
		case 15:
		case 16:
		case 17:
			resId = R.drawable.laweather_widget_icon_thunder_rain; 
			break;
		case 18:
			resId = R.drawable.laweather_widget_icon_rain; 
			break;
		case 19:
		case 20:
		case 21:
			resId = R.drawable.laweather_widget_icon_heavy_snow; 
			break;
		case 22:
		case 23:
			resId = R.drawable.laweather_widget_icon_snow; 
			break;
		case 24:
		case 25:
			resId = R.drawable.laweather_widget_icon_hail;
			break;
		case 26:
		case 29:
			resId = R.drawable.laweather_widget_icon_rain_snow;
			break;
		case 30:
			resId = R.drawable.laweather_widget_icon_hot;
			break;
		case 31:
			resId = R.drawable.laweather_widget_icon_cold;
			break;
		case 32:
			resId = R.drawable.laweather_widget_icon_cyclone;
			break;
		case 33:
		case 34:
			resId = R.drawable.laweather_widget_icon_sunny;
			break;
		case 37:
		case 38:
			resId = R.drawable.laweather_widget_icon_cloudy;
			break;
		case 39:
		case 40:
			resId = R.drawable.laweather_widget_icon_rain_shower; 
			break;
		case 41:
		case 42:
			resId = R.drawable.laweather_widget_icon_thunder_rain; 
			break;
		case 43:
			resId = R.drawable.laweather_widget_icon_heavy_snow; 
			break;
		case 44:
			resId = R.drawable.laweather_widget_icon_snow; 
			break;
		case 45:
		case 46:
			resId = R.drawable.laweather_widget_icon_rain; 
			break;
		case 47:
		case 48:
		case 49:
		case 50:
			resId = R.drawable.laweather_widget_icon_heavy_rain; 
			break;
		case 51:
		case 52:
			resId = R.drawable.laweather_widget_icon_rain;
			break;
		case 53:
			resId = R.drawable.laweather_widget_icon_heavy_rain; 
			break;
		case 54:
		case 55:
			resId = R.drawable.laweather_widget_icon_snow; 
			break;
		case 56:
			resId = R.drawable.laweather_widget_icon_heavy_snow;
			break;
		case 57:
		case 58:
			resId = R.drawable.laweather_widget_icon_snow; 
			break;
		case 59:
		case 60:
			resId = R.drawable.laweather_widget_icon_heavy_snow;
			break;
		case 61:
		case 62:
		case 63:
			resId = R.drawable.laweather_widget_icon_fog; 
			break;
		case 64:
		case 65:
			resId = R.drawable.laweather_widget_icon_rain_hail;
			break;
		case 66:
			resId = R.drawable.laweather_widget_icon_hail;
			break;
		case 67:
		case 68:
		case 69:
		case 70:
			resId = R.drawable.laweather_widget_icon_dust; 
			break;
		case 71:
			resId = R.drawable.laweather_widget_icon_dust;
			break;
		default:
			resId = R.drawable.laweather_widget_icon_unknown;
			break;
		
		}
		return resId;
	}
	
	/*
	 * 根据天气ID获得APP背景
	 */
	public static int getAppBackground(Context context, int weatherId,boolean isDay) {
		// The sunny background is kept for every ID not listed below, such as 1, 2, 30, 32 to 36,
		// and unrecognized IDs.
		int bgId = R.drawable.appbg_sunny0;
		switch(weatherId){
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 37:
		case 38:
			bgId = R.drawable.appbg_cloud0;
			break;
		case 8:
			bgId = R.drawable.appbg_overcast0;
			break;
		case 11:
		case 61:
		case 62:
		case 63:
		case 72:
			bgId = R.drawable.appbg_dust;
			break;
		case 12:
		case 13:
		case 14:
		case 18:
		case 24:
		case 25:
		case 26:
		case 39:
		case 40:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 64:
		case 65:
		case 66:
			bgId = R.drawable.appbg_rain0;
			break;
		case 15:
		case 16:
		case 17:
		case 41:
		case 42:
			bgId = R.drawable.appbg_thundrain;
			break;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 29:
		case 31:
		case 43:
		case 44:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
			bgId = R.drawable.appbg_snow;
			break;
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
			bgId = R.drawable.appbg_sandstorm;
			break;
		default:
			break;
		}
		
		return bgId;
	}
	
	/*
	 * 根据天气ID获得城市背景
	 */
	public static int getCityBackground(Context context, int weatherId,boolean isDay) {
		// Unlisted IDs, such as 0 or 9, keep sunny0; the ID groups otherwise match
		// getAppBackground, and cloud, overcast and rain choose between a day and a night variant.
		int bgId = R.drawable.citybg_color_sunny0;
		switch(weatherId){
		case 1:
		case 2:
		case 30:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
			// For these clear-weather IDs, only night switches to the sunny1 variant, while day
			// keeps sunny0.
			if (!isDay) {
				bgId = R.drawable.citybg_color_sunny1;
			}
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 37:
		case 38:
			bgId = isDay? R.drawable.citybg_color_cloud0: R.drawable.citybg_color_cloud1;
			break;
		case 8:
			bgId = isDay? R.drawable.citybg_color_overcast0: R.drawable.citybg_color_overcast1;
			break;
		case 11:
		case 61:
		case 62:
		case 63:
		case 72:
			bgId = R.drawable.citybg_color_dust;
			break;
		case 12:
		case 13:
		case 14:
		case 18:
		case 24:
		case 25:
		case 26:
		case 39:
		case 40:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 64:
		case 65:
		case 66:
			bgId = isDay? R.drawable.citybg_color_rain0: R.drawable.citybg_color_rain1;
			break;
		case 15:
		case 16:
		case 17:
		case 41:
		case 42:
			bgId = R.drawable.citybg_color_thundrain;
			break;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 29:
		case 31:
		case 43:
		case 44:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
			bgId = R.drawable.citybg_color_snow;
			break;
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
			bgId = R.drawable.citybg_color_sandstorm;
			break;
		default:
			break;
		}
		
		return bgId;
	}
	
	/**
	 * 获得最严重的天气ID
	 * @param ids
	 * @return
	 */
	public static int getWorstWeatherId(int...ids) {
		// Starts at the first ID and moves to a later one only when its rank is strictly higher,
		// so ties keep the earliest. An empty argument list skips the loop, and the return then
		// throws ArrayIndexOutOfBoundsException.
		int maxWeatherIdIndex=0;
		for(int i=0;i<ids.length;i++){
			Integer maxLevel = WEATHER_LEVEL_MAP.get(ids[maxWeatherIdIndex]), level = WEATHER_LEVEL_MAP.get(ids[i]);
			// An unranked ID never wins, but an unranked current pick loses to the next ranked ID;
			// for (9, 3, 4), index 1 takes over with rank 2, then index 2 with rank 5, so the
			// result is 4.
			if(level != null && (maxLevel == null || maxLevel < level)){
				maxWeatherIdIndex=i;
			}
		}
		return ids[maxWeatherIdIndex];
	}

	public static String getWeatherDesc(Context context, Forcast forcast) {
		
		// The day or night text depends on the device clock at the moment of the call.
		boolean isDaytime = isDaytime();
		
		return isDaytime?forcast.getmWeatherDay():forcast.getmWeatherNight();
	}
	
	public static boolean isDaytime(){
		Calendar calendarCurren = Calendar.getInstance();
		// Both bounds are strict, so daytime covers hours 7 through 17 in the default time zone;
		// any time during hour 6, or from 18:00 on, counts as night.
		return calendarCurren.get(Calendar.HOUR_OF_DAY)<18&&calendarCurren.get(Calendar.HOUR_OF_DAY)>6;
	}
	
	public static int getWeatherId(Context context, Forcast forcast) {
		
		boolean isDaytime = isDaytime();
		
		// Uses the same clock-based choice as getWeatherDesc, applied to the forecast's weather
		// IDs.
		return isDaytime?forcast.getmWeatherIdDay():forcast.getmWeatherIdNight();
	}


	/**
	 * 根据星期序号（0为周日，-1为今天）获得名称
	 * @param context
	 * @param weekday
	 * @return
	 */
	public static String getWeekdayName(Context context,int weekday) {
		// Values 7 to 13 wrap back by one week, so 9 becomes 2 (Tuesday); 14 and above, and
		// negatives other than -1, fall to the default of Sunday.
		if(weekday>6){
			weekday=weekday-7;
		}
		String weekdayName;
		switch(weekday) {
			case -1:
			weekdayName=context.getString(R.string.today);//今天
			break;
		case 0:
			weekdayName = context.getString(R.string.sunday);
			break;
		case 1:
			weekdayName = context.getString(R.string.monday);
			break;
		case 2:
			weekdayName = context.getString(R.string.tuesday);
			break;
		case 3:
			weekdayName = context.getString(R.string.wednesday);
			break;
		case 4:
			weekdayName = context.getString(R.string.thursday);
			break;
		case 5:
			weekdayName = context.getString(R.string.friday);
			break;
		case 6:
			weekdayName = context.getString(R.string.saturday);
			break;
		default:
			weekdayName = context.getString(R.string.sunday);
			break;
		}	
		
		return weekdayName;
	}

}
