package com.lenovo.calendar.main;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.lenovo.calendar.R;

import java.util.TimeZone;

/**
 * The settings the app reads from its default preferences, under the keys it reads them by:
 * week start, week numbers, lunar calendar and festivals, home time zone, alert ringtone, weather
 * updates, ticket tips, SMS cards and birthday sync.
 */
public class GeneralSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.general_preferences);
        ListPreference homeTz = (ListPreference) findPreference("preferences_home_tz");
        String[] ids = TimeZone.getAvailableIDs();
        homeTz.setEntries(ids);
        homeTz.setEntryValues(ids);
        if (homeTz.getValue() == null) {
            homeTz.setValue(TimeZone.getDefault().getID());
        }
    }
}
