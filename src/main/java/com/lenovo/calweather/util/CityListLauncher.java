/*
 * Opens the city list screen for a result, unless the stored city count is already above the
 * limit, in which case it shows a short toast instead.
 */
package com.lenovo.calweather.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.calweather.activity.CityListActivity;
import com.lenovo.calweather.db.WeatherDatabase;

/**
 * 城市列表启动
 */
public abstract class CityListLauncher {

	/**
	 * 城市数目上限
	 */
	static final int LIMIT_CITY_COUNT = 8;
	
	/**
	 * 启动城市列表
	 * @param context
	 * @param requestCode
	 */
	public static void launchCityList(Activity context, int requestCode) {
		// Any exception, from the count query or from starting the activity, is caught and only
		// printed.
		try {
			int cityCount = WeatherDatabase.getCityCount(context);
			
			// The test is strictly greater than, so with a limit of 8 a count of 8 still opens the
			// list, and only 9 or more shows the toast.
			if (cityCount > LIMIT_CITY_COUNT) {
				Toast.makeText(context, R.string.city_num_full, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(context, CityListActivity.class);
				context.startActivityForResult(intent, requestCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
