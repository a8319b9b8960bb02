package com.lenovo.calweather.util;

import com.lenovo.calendar.R;

/**
 * City helpers of the weather module.
 */
public class CityManager {

    /** The air-quality level name for an AQI value (China's six bands). */
    public static int getAqiLevelRes(int aqi) {
        if (aqi <= 50) {
            return R.string.aqi_level_excellent;
        } else if (aqi <= 100) {
            return R.string.aqi_level_good;
        } else if (aqi <= 150) {
            return R.string.aqi_level_light;
        } else if (aqi <= 200) {
            return R.string.aqi_level_moderate;
        } else if (aqi <= 300) {
            return R.string.aqi_level_heavy;
        }
        return R.string.aqi_level_severe;
    }
}
