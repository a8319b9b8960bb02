/*
 * Shows three lists of analytical events in a swipeable pager below a custom strip of flight,
 * train and hotel tabs, with a themed toolbar and status bar. onCreate sets up the toolbar, then
 * builds the pager with one list fragment per tab, then wires up the tabs. Tapping a tab moves the
 * pager, and the page-change listener then moves the underline and brightens that tab's label, so
 * swipes and taps end in the same state. A feedback button opens the SMS template screen, and
 * resume and pause are reported to analytics.
 */
package com.lenovo.calendar.analytical.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.Analytics;
import com.lenovo.calendar.sms.SmsTemplateActivity;
import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.lenovoabout.SystemBarHelper;
import com.lenovo.calendar.util.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AnalyticalEventListActivity extends AppCompatActivity{
    Toolbar toolbar;
    ThemeManager2 theme;
    SystemBarHelper statusBarHelper;
    private ViewPager viewPager;
    private LinearLayout tabLayout;
    private LinearLayout flightTab;
    private LinearLayout trainTab;
    private LinearLayout hotelTab;
    /**
     * These are the tab underlines, and onPageSelected makes exactly one of them visible.
     */
    private TextView flightLine;
    private TextView trainLine;
    private TextView hotelLine;
    /**
     * These are the tab labels: the selected one is drawn at alpha 1.0 and the others at 0.7.
     */
    private TextView flightText;
    private TextView trainText;
    private TextView hotelText;

    /**
     * The page listener is attached after initTabs because onPageSelected uses the line and text
     * fields that initTabs assigns.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        // This runs before super.onCreate and setContentView, so the window style is applied
        // before any view is created.
        DialogHelper.applyWindowStyle(this);
        super.onCreate(icicle);
        setContentView(R.layout.analytical_event_list_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getTitle());
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so getSupportActionBar is non-null here. The up arrow
        // it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupToolbar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.pager_container);
        initViewPager();
        initTabs();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 highlights flight, 1 highlights train, and any other position
                // highlights hotel. For example, selecting page 2 shows only hotelLine and sets
                // hotelText to full opacity while the other two labels drop to 0.7.
                if (position == 0) {
                    flightLine.setVisibility(View.VISIBLE);
                    trainLine.setVisibility(View.INVISIBLE);
                    hotelLine.setVisibility(View.INVISIBLE);
                    flightText.setAlpha(1.0f);
                    trainText.setAlpha(0.7f);
                    hotelText.setAlpha(0.7f);
                } else if (position == 1) {
                    flightLine.setVisibility(View.INVISIBLE);
                    trainLine.setVisibility(View.VISIBLE);
                    hotelLine.setVisibility(View.INVISIBLE);
                    flightText.setAlpha(0.7f);
                    trainText.setAlpha(1.0f);
                    hotelText.setAlpha(0.7f);
                } else {
                    flightLine.setVisibility(View.INVISIBLE);
                    trainLine.setVisibility(View.INVISIBLE);
                    hotelLine.setVisibility(View.VISIBLE);
                    flightText.setAlpha(0.7f);
                    trainText.setAlpha(0.7f);
                    hotelText.setAlpha(1.0f);
                }
            }
        });

    }

    private void initTabs() {
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        // The strip uses the same theme color that setupToolbar gives the toolbar and status bar.
        tabLayout.setBackgroundColor(ThemeManager2.getInstance(this).getThemeColor());

        // The color_* and image_* views serve as the flight and train tabs. The indexes 0, 1 and 2
        // used below must match the fragment order in initViewPager.
        flightTab = (LinearLayout) findViewById(R.id.color_tab);
        trainTab = (LinearLayout) findViewById(R.id.image_tab);
        hotelTab = (LinearLayout) findViewById(R.id.hotel_tab);

        flightLine = (TextView) findViewById(R.id.color_line);
        trainLine = (TextView) findViewById(R.id.image_line);
        hotelLine = (TextView) findViewById(R.id.hotel_line);

        flightText = (TextView) findViewById(R.id.color_text);
        trainText = (TextView) findViewById(R.id.image_text);
        hotelText = (TextView) findViewById(R.id.hotel_text);

        flightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This smooth-scrolls to page 0, and onPageSelected then updates the highlight, so
                // the click handlers only move the pager.
                viewPager.setCurrentItem(0, true);
            }
        });
        trainTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });
        hotelTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2, true);
            }
        });

        findViewById(R.id.feedback_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AnalyticalEventListActivity.this, SmsTemplateActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setupToolbar(Toolbar mToolBar) {

        theme = ThemeManager2.getInstance(getApplicationContext());
        toolbar.setBackgroundColor(theme.getThemeColor());
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // Without translucent status support, the status bar is not tinted and the toolbar keeps
        // its layout padding.
        if (DialogHelper.isTranslucentStatusSupported()) {
            statusBarHelper = new SystemBarHelper(this);
            statusBarHelper.setStatusBarTintEnabled(true);
            statusBarHelper.setStatusBarTintColor(theme.getThemeColor());
            SystemBarHelper.Config config = statusBarHelper.getConfig();
            // Keep the toolbar below the tinted status bar
            toolbar.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }

    private void initViewPager() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Page order must match the tab order (flight, train, hotel), because the tabs select pages
        // 0, 1 and 2.
        fragmentList.add(AnalyticalEventListFragment.newInstance(7));
        fragmentList.add(AnalyticalEventListFragment.newInstance(9));
        fragmentList.add(AnalyticalEventListFragment.newInstance(11));
        // The adapter receives the prebuilt list and serves it by position, so the pager has three
        // pages.
        AnalyticalPagerAdapter adapter = new AnalyticalPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Analytics.onResume here is paired with MobclickAgent.onPause in onPause.
        Analytics.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * FragmentPagerAdapter first looks a page up in the fragment manager and calls getItem only
     * when that page is not there yet. After the activity is restored, the fragments shown may
     * therefore not be the instances held in this list.
     */
    class AnalyticalPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public AnalyticalPagerAdapter(FragmentManager fm, List<Fragment> fragList) {
            super(fm);
            this.fragments = fragList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // This adds no behavior over the base class.
            return super.instantiateItem(container, position);
        }
    }
}
