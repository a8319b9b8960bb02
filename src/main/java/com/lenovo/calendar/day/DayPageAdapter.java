/*
 * Backs a ViewPager with 49309 pages, each a new DayListView whose id is its page position.
 * setPrimaryItem notices when a different page becomes current and has the fragment select and
 * open that day. setData later fills a page's list, reusing its DayDetailAdapter (even behind a
 * header wrapper) or creating one with the fragment as listener. setSelectedDay stores the julian
 * day that getItemPosition compares with page ids when pages are refreshed.
 */
package com.lenovo.calendar.day;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lenovo.calendar.monthstyle2.DayListView;
import com.lenovo.calendar.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;

public class DayPageAdapter extends PagerAdapter{

    private Context context;
    private DayDetailFragment fragment;
    private DayListView currentListView;
    /**
     * Stays -1 until setSelectedDay is called.
     */
    private int julianDay = -1;

    public DayPageAdapter(Context context, DayDetailFragment fragment) {
        super();
        this.context = context;
        this.fragment = fragment;
    }
    
    @Override
    public int getCount() {

        return 49309;
    }

    @Override
    public int getItemPosition(Object object) {

        View view = (View) object;
        int currentPage = getJulianDay();
        int returnValue = POSITION_NONE;
        // Pages whose id equals the julian day or is one away from it return POSITION_NONE and are
        // recreated on notifyDataSetChanged. Pages with id 0 or 1 are also recreated, and all
        // others keep their place. For example, julian day 100 rebuilds pages 99, 100 and 101.
        if ( currentPage == view.getId() || Math.abs(currentPage - view.getId()) ==1) {
           Logger.debug("DayPageAdapter", "getItemPosition currentPage:" + currentPage + " view.getId: " + view.getId());
        } else {
            if (view.getId() != 0 && view.getId() != 1) {
                returnValue = POSITION_UNCHANGED;
            }
        }

        return returnValue;
        
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DayListView mListView = new DayListView(context, DayDetailFragment.scrollTouchListener);
        mListView.setId(position);
        container.addView(mListView);
        return mListView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView( (View)object);
    }
    
    @Override
    public void setPrimaryItem( ViewGroup container, int position, Object object) {
        Logger.debug("DayPageAdapter", "setPrimaryItem loadData " + position + " mCurrentListView != object " + (currentListView != object));
        // The identity check keeps repeated calls for the same current page from reloading it.
        if (currentListView != object) {
            currentListView = (DayListView) object;
            currentListView.updateScrollTop();
            fragment.onDayPageSelected(position);
            fragment.openDayAt(position);
        }
    }

    public void setData(ArrayList<CalendarEvent> data, Calendar selectedDayTime, ListView listview, boolean loadData, int position) {

        // A null listview does nothing.
        if(listview  != null) {
            DayDetailAdapter dayDetailAdapter;
            if(listview.getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter adapter = (HeaderViewListAdapter)listview.getAdapter();
                dayDetailAdapter = (DayDetailAdapter)adapter.getWrappedAdapter();
            } else {
                dayDetailAdapter = (DayDetailAdapter)listview.getAdapter();
            }

            if( dayDetailAdapter != null) {
                Logger.debug("DayPageAdapter", "setData changeData adapter != null");
                dayDetailAdapter.setData(data);
            } else {
                Logger.debug("DayPageAdapter", "setData changeData adapter == null");
                DayDetailAdapter mAdapter = new DayDetailAdapter(context, fragment, data);
                listview.setAdapter(mAdapter);
            }

        }
    }

    public void setSelectedDay(Calendar selectedDay, int julianDay) {
        this.julianDay = julianDay;
    }

    public int getJulianDay() {
        return julianDay;
    }

}
