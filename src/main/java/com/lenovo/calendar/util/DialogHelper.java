package com.lenovo.calendar.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.calendar.theme.ThemeManager2;

import java.util.Locale;

/**
 * Styling of windows, dialogs and progress bars in the theme colour, and the platform and locale
 * checks the screens branch on.
 */
public class DialogHelper {

    /** The colour of the theme the user chose. */
    public static int getThemeColor(Context context) {
        return ThemeManager2.getInstance(context).getThemeColor();
    }

    /** Colours the status bar in the theme colour, where the platform allows it. */
    public static void applyWindowStyle(Activity activity) {
        if (isLollipopOrLater()) {
            activity.getWindow().setStatusBarColor(getThemeColor(activity));
        }
    }

    /** Colours a shown dialog's buttons in the theme colour. */
    public static void styleDialog(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        int color = getThemeColor(dialog.getContext());
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }

    public static void applyLinkColor(Context context, TextView textView) {
        textView.setLinkTextColor(getThemeColor(context));
    }

    public static void styleProgressBar(Context context, ProgressBar progressBar) {
        if (isLollipopOrLater() && progressBar != null) {
            ColorStateList tint = ColorStateList.valueOf(getThemeColor(context));
            progressBar.setIndeterminateTintList(tint);
            progressBar.setProgressTintList(tint);
        }
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList tint) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, tint);
        return wrapped;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isApi17OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean supportsAnimatorPause() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isTranslucentStatusSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The scheduled work runs as JobScheduler jobs (API 21+), else on AlarmManager alarms. */
    public static boolean isJobSchedulerAvailable() {
        return isLollipopOrLater();
    }

    /** From Android N on, files are shared through the FileProvider with a read grant. */
    public static boolean needsFileProvider() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isChineseLocale() {
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    public static boolean isEnglishSystem() {
        return Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
