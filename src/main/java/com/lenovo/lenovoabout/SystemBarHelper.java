package com.lenovo.lenovoabout;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints the status bar of an activity whose content then reaches under the bar; callers pad
 * their toolbar by {@link Config#getStatusBarHeight()}.
 */
public class SystemBarHelper {
    private final Window mWindow;
    private final Config mConfig;

    public SystemBarHelper(Activity activity) {
        mWindow = activity.getWindow();
        mConfig = new Config(activity.getResources());
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        View decor = mWindow.getDecorView();
        if (enabled) {
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        }
    }

    public void setStatusBarTintColor(int color) {
        mWindow.setStatusBarColor(color);
    }

    public Config getConfig() {
        return mConfig;
    }

    public static class Config {
        private final int mStatusBarHeight;

        Config(Resources res) {
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            mStatusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return mStatusBarHeight;
        }
    }
}
