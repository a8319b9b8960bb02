/*
 * Feeds a ViewPager with day pages, each page a fresh DayListView whose view id is set to its page
 * position. When the primary page changes, setPrimaryItem restores that list's scroll position and
 * then tells the fragment, first through onPageSelected and then through openEventForDay. Event
 * data reaches a page through setData, which reuses the page's DayDetailAdapter when one exists
 * and otherwise creates one with the fragment as its data-change listener. The adapter also stores
 * the selected julian day for callers to read back.
 */
package com.lenovo.calendar.monthstyle2;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lenovo.calendar.day.CalendarEvent;
import com.lenovo.calendar.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;

public class DayPageAdapter extends PagerAdapter {

    private int selectedJulianDay = -1;

    private DayDetailFragment fragment;
    private Context context;
    private DayListView currentListView;

    public DayPageAdapter(Context context, DayDetailFragment dayDetialFragment) {
        this.context = context;
        this.fragment = dayDetialFragment;
    }

    @Override
    public int getCount() {
        // A fixed page count. Positions run from 0 to 49308 and each one becomes a page's view id.
        return 49309;
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        // Because a page's id is its position, only pages 0 and 1 report POSITION_NONE. On
        // notifyDataSetChanged, the ViewPager therefore destroys and re-creates those two pages
        // and keeps every other page as it is.
        if (view.getId() == 0 || view.getId() == 1)
            return POSITION_NONE;
        else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final DayListView mListView = new DayListView(context, DayDetailFragment.scrollListener);
        mListView.setId(position);
        mListView.setDivider(null);
        container.addView(mListView);
        return mListView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Logger.debug("DayPageAdapter", "setPrimaryItem loadData " + position + " mCurrentListView != object " + (currentListView != object));
        // The ViewPager may call this repeatedly for the same page. The identity check makes the
        // scroll restore and the fragment callbacks run once per change of page.
        if (currentListView != object) {
            currentListView = (DayListView) object;
            currentListView.updateScrollTop();
            fragment.onPageSelected(position);
            fragment.openEventForDay(position);
        }
    }

    /**
     * Only days and mListView are used. A list view with header or footer views wraps its adapter
     * in a HeaderViewListAdapter, so the DayDetailAdapter is unwrapped before its data is
     * replaced. A null list view is ignored.
     */
    public void setData(ArrayList<CalendarEvent> days, Calendar instance, ListView mListView,
                        boolean reload, int position) {
        if (mListView != null) {
            DayDetailAdapter adapter = null;
            if (mListView.getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) mListView.getAdapter();
                adapter = (DayDetailAdapter) headerAdapter.getWrappedAdapter();
            } else {
                adapter = (DayDetailAdapter) mListView.getAdapter();
            }
            if (adapter != null) {
                Logger.debug("DayPageAdapter", "setData changeData adapter != null");
                adapter.changeData(days);
            } else {
                Logger.debug("DayPageAdapter", "setData changeData adapter == null");
                adapter = new DayDetailAdapter(context, fragment, days);
                mListView.setAdapter(adapter);
            }
        }
    }

    /**
     * Only julianDay is stored. The Calendar argument is not kept.
     */
    public void setSelectedDay(Calendar time, int julianDay) {
        selectedJulianDay = julianDay;
    }

    public int getSelectedJulianDay() {
        return selectedJulianDay;
    }

}
