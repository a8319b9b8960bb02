/*
 * Draws a calendar-style icon that shows the day of the month near the bottom and the localized
 * weekday name near the top, over one of two background drawables. Each attach to a window
 * rebuilds the background, text sizes, paddings and Paint through initStyle, then registers a
 * receiver for clock ticks, time changes and time zone changes. Every broadcast moves the shared
 * Time to now, updates the accessibility description and invalidates, so onDraw repaints from that
 * Time. Detaching unregisters the receiver, so it is registered only while the view is attached.
 */
package com.lenovo.calendar.actionicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lenovo.calendar.R;
import com.lenovo.calendar.systemprop.SystemPropertiesUtil;
import com.lenovo.calendar.util.DialogHelper;

/**
 * The annotation lets this view be inflated inside RemoteViews layouts, which accept only classes
 * marked this way.
 */
@RemoteViews.RemoteView
public class ActionIcon extends View {

    /**
     * Current local time shown by the icon; created in initStyle and again on registration, and
     * moved to now by refreshTime.
     */
    private Time time;

    // padding of week and date
    private float topPadding;
    /**
     * Pixel distances: topPadding runs from the view's top to the top of the weekday text,
     * bottomPadding from the view's bottom to the date's baseline.
     */
    private float bottomPadding;

    // text color of date and week
    private int dateColor = 0xffffffff;
    private int weekColor = 0xffffffff;

    private Paint paint;
    private float dateTextSize;
    private float weekTextSize;

    /**
     * Guards against registering timeChangeReceiver a second time while it is already registered.
     */
    private boolean receiverRegistered;

    private boolean needsUpdate;

    /**
     * Set only on the setBackground path and dropped again on detach.
     */
    private Drawable background;
    //使用zuk风格图标的机型
    private String[] supportedModels = new String[]{"ZUK", "XT1789", "XT1710", "XT1799", "XT1925-10","K350t","Lenovo K520"};

    public ActionIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ActionIcon(Context context) {
        this(context, null);
    }

    public ActionIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Chooses the background, text sizes and paddings, then creates the Paint used by onDraw.
     * Sizes are integer dp resources multiplied by display density, so a value of 14 on a
     * density-2.0 screen gives 28 px.
     */
    private void initStyle() {
        Resources r = getResources();
        float density = getResources().getDisplayMetrics().density;
        // Devices matched by isZuiDevice use the alternate background, and their sizes also depend
        // on the layout setting.
        if (isZuiDevice()) {
            // setBackground needs API 16, so older releases use setBackgroundResource instead.
            if (DialogHelper.isJellyBeanOrLater()) {
                background = r.getDrawable(R.drawable.action_icon_bg_zuk);
                setBackground(background);
            } else {
                setBackgroundResource(R.drawable.action_icon_bg_zuk);
            }
            String iconConfig = getLayoutConfig(getContext());
            // getLayoutConfig turns a missing setting into "4x5" and returns null only for a null
            // context; both cases take the default sizes here.
            if((iconConfig!= null && iconConfig.equals("4x5")) || iconConfig == null){
                weekTextSize = r.getInteger(R.integer.action_icon_week_size_zuk) * density;
                dateTextSize = r.getInteger(R.integer.action_icon_date_size_zuk) * density;

                topPadding = r.getInteger(R.integer.action_icon_top_padding_zuk) * density;
                bottomPadding = r.getInteger(R.integer.action_icon_bottom_padding_zuk) * density;
            }else if(iconConfig != null && (iconConfig.equals("5x5") || iconConfig.equals("5x6"))){
                weekTextSize = r.getInteger(R.integer.action_icon_week_size_zuk_5x5) * density;
                dateTextSize = r.getInteger(R.integer.action_icon_date_size_zuk_5x5) * density;

                topPadding = r.getInteger(R.integer.action_icon_top_padding_zuk_5x5) * density;
                bottomPadding = r.getInteger(R.integer.action_icon_bottom_padding_zuk_5x5) * density;
            }
        } else {
            if (DialogHelper.isJellyBeanOrLater()) {
                background = r.getDrawable(R.drawable.action_icon_bg);
                setBackground(background);
            } else {
                setBackgroundResource(R.drawable.action_icon_bg);
            }

            weekTextSize = r.getInteger(R.integer.action_icon_week_size) * density;
            dateTextSize = r.getInteger(R.integer.action_icon_date_size) * density;

            topPadding = r.getInteger(R.integer.action_icon_top_padding) * density;
            bottomPadding = r.getInteger(R.integer.action_icon_bottom_padding) * density;
        }

        time = new Time();

        paint = new Paint();
        // Centre alignment makes the x passed in onDraw the horizontal middle of each string.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(weekColor);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Style is rebuilt on every attach, so a changed resource or layout setting takes effect
        // when the view is next attached.
        initStyle();

        if (!receiverRegistered) {
            receiverRegistered = true;
            // listen for time changes
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered
            // at runtime, as this one is.
            getContext().registerReceiver(timeChangeReceiver, filter, null, null);

            time = new Time();
            // Sets the time and description right away instead of waiting up to a minute for the
            // first tick.
            refreshTime();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (receiverRegistered) {
            // Balances the registration made on attach; clearing the flag lets a later attach
            // register again.
            getContext().unregisterReceiver(timeChangeReceiver);
            receiverRegistered = false;
        }
        background = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsUpdate = true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final boolean changed = needsUpdate;
        if (changed) {
            needsUpdate = false;
        }

        final float x = getWidth() / 2f;
        // The date number's baseline sits bottomPadding above the bottom edge.
        float y = getHeight() - bottomPadding;

        paint.setTextSize(dateTextSize);
        paint.setColor(dateColor);
        canvas.drawText(String.valueOf(time.monthDay), x, y, paint);

        paint.setTextSize(weekTextSize);
        paint.setColor(weekColor);
        // ascent() is negative, so subtracting it puts the weekday baseline one ascent below
        // topPadding. With ascent -30 and topPadding 8, the baseline lands at y 38 and the text
        // top near y 8.
        y = 0 - paint.ascent() + topPadding;
        String weekDay = DateUtils.formatDateTime(getContext(), time.toMillis(false), DateUtils.FORMAT_SHOW_WEEKDAY);
        canvas.drawText(weekDay, x, y, paint);
    }

    /**
     * Canvas-drawn text is not exposed to accessibility services, so the full date with year is
     * set as the content description.
     */
    private void updateDescription(Time time) {
        String contentDescription = DateUtils.formatDateTime(getContext(),
                time.toMillis(false), DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR);
        setContentDescription(contentDescription);
    }

    /**
     * The zone is read afresh on each call, so a time zone broadcast moves the displayed day into
     * the new zone.
     */
    private void refreshTime() {
        time.timezone = Time.getCurrentTimezone();
        time.setToNow();
        Log.e("ActionIcon", "time changed: time = " + time);
        needsUpdate = true;
        updateDescription(time);
    }

    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered with no handler runs on the main thread, so invalidate can be
            // called directly.
            refreshTime();
            invalidate();
        }
    };
    //判断是否为ZUI设备
    private boolean isZuiDevice() {
        // Property type 6 is checked by substring against each entry of supportedModels; any match
        // returns true.
        String productName = SystemPropertiesUtil.getPropertyByType(6);
        if (!TextUtils.isEmpty(productName)) {
            for (String model : supportedModels) {
                if (productName.contains(model)) return true;
            }
        }

        // Failing that, any non-empty value for property type 7 also selects the alternate style.
        String productVersion = SystemPropertiesUtil.getPropertyByType(7);
        if (!TextUtils.isEmpty(productVersion)) {
            return true;
        }
        return false;
    }
    //获取当前布局配置 (extra_new_layout_config)
    private String getLayoutConfig(Context mContext)
    {
        if (mContext == null)
        {
            Log.d("ThemeRes", "isNavigationShowing mContext ==null");
            return null;
        }
        // Settings.System.getString returns null when the key was never written, and that case
        // becomes "4x5".
        String config = Settings.System.getString(mContext.getContentResolver(), "extra_new_layout_config");
        Log.d("tester0120", "extra_new_layout_config: " + config);
        if (config == null) {
            config = "4x5";
        }
        return config;
    }
}
