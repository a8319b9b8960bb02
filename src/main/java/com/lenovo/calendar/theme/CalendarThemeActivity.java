/*
 * Base activity for themed screens. On create and on resume it passes itself to
 * Context4BindServiceUtil.set before the superclass call, and on create it also reports an app
 * start to the push agent. Subclasses supply the toolbar through getToolbar. initToolbar and
 * setToolbarTitle both style it through styleToolbar. setTintEnabled only affects toolbars styled
 * after it is called.
 */
package com.lenovo.calendar.theme;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lenovo.calendar.R;
import com.lenovo.lenovoabout.SystemBarHelper;
import com.lenovo.leos.cloud.lcp.wrap.Context4BindServiceUtil;
import com.lenovo.calendar.util.DialogHelper;
import com.umeng.message.PushAgent;

public abstract class CalendarThemeActivity extends AppCompatActivity {
    private boolean tintEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the binding context is already set while the superclass
        // initialises.
        Context4BindServiceUtil.set(this);
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
    }

    public void initToolbar() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            styleToolbar(toolbar);
        }
    }

    public void setToolbarTitle(String title) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            styleToolbar(toolbar);
            // The title is set after styling because styleToolbar overwrites it with the
            // activity's own title.
            toolbar.setTitle(title);
        }
    }

    public abstract Toolbar getToolbar();

    protected void styleToolbar(Toolbar toolbar) {
        toolbar.setTitle(getTitle());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // With tinting off, the toolbar is transparent and the status bar tint below is left as it
        // was.
        if (tintEnabled) {
            toolbar.setBackgroundColor(ThemeManager2.getInstance(this).getCurrentColor());
        } else {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        }
        SystemBarHelper systemBarTintManager;
        systemBarTintManager = new SystemBarHelper(this);
        if (tintEnabled) {
            systemBarTintManager.setStatusBarTintEnabled(true);
            systemBarTintManager.setStatusBarTintColor(ThemeManager2.getInstance(this).getCurrentColor());
        }
        SystemBarHelper.Config config = systemBarTintManager.getConfig();
        // Under a translucent status bar the toolbar is padded by the bar height so its content
        // sits below it. Otherwise the padding is reset to zero, so no earlier padding remains.
        if (DialogHelper.isTranslucentStatusSupported()) {
            toolbar.setPadding(0, config.getStatusBarHeight(), 0, 0);
        } else {
            toolbar.setPadding(0, 0, 0, 0);
        }
    }

    public void setTintEnabled(boolean enable) {
        tintEnabled = enable;
    }

    @Override
    protected void onResume() {
        Context4BindServiceUtil.set(this);
        super.onResume();
    }
}
