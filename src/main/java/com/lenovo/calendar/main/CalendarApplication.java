package com.lenovo.calendar.main;

import android.app.Application;
import android.os.Build;

import com.lenovo.calendar.account.AccountSyncManager;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.track.TrackServiceImpl;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LsfService4_5_0;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.CalendarAutoSyncController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

/**
 * The calendar's application: sets up the cloud SDK, the image loader and the start-up job, and
 * keeps the display settings the month, week and day views read.
 */
public class CalendarApplication extends Application {

    private String weekStart;
    private boolean showWeekNumber;
    private boolean showLunar;
    private String timeZoneId;
    private boolean showAlmanac;

    @Override
    public void onCreate() {
        super.onCreate();
        // LcpConfigHub takes this application through ContextUtil.
        LcpConfigHub.init().setLenovoPsService(new LsfService4_5_0());
        LcpConfigHub.init().setTrackService(TrackServiceImpl.getInstance());
        // The auto-sync switch the account screen stores; unlocks read it from the controller.
        CalendarAutoSyncController.setIsAutoSync(AccountSyncManager.isAutoSyncEnabled(this));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ApplicationInitialJobService.scheduleInit(this);
        } else {
            ApplicationInitialService.startInit(this);
        }
        refreshSettings();
    }

    /** Re-reads the display settings. */
    public void refreshSettings() {
        weekStart = PreferenceUtils.getString(this, "preferences_week_start_day", "-1");
        showWeekNumber = PreferenceUtils.getBoolean(this, "preferences_show_week_num", false);
        showLunar = PreferenceUtils.isUseAltCalendar(this);
        timeZoneId = PreferenceUtils.getTimeZone(this, null);
        // The almanac's lines are Chinese only, like the day list's other lunar lines.
        showAlmanac = Locale.getDefault().getLanguage().equals("zh");
    }

    /** The stored week start: "-1" for the locale's, else 1 Sunday .. 7 Saturday. */
    public String getWeekStartSetting() {
        return weekStart;
    }

    public boolean isShowWeekNumber() {
        return showWeekNumber;
    }

    public boolean isShowLunar() {
        return showLunar;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    /** Whether the day list shows the almanac's lines. */
    public boolean isShowAlmanac() {
        return showAlmanac;
    }
}
