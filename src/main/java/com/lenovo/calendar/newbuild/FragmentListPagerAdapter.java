/*
 * Serves a fixed list of fragments to a ViewPager, one per position, with the page count taken
 * from the list size. destroyItem does nothing, so fragments that scroll off screen are never
 * detached and keep their state.
 */
package com.lenovo.calendar.newbuild;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Stored as given, not copied; a fragment's index in this list is its page position.
	 */
	private List<Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragList) {
	       super(fm);
	       this.fragments = fragList;
	}
	@Override
    public Fragment getItem(int position) {
		return fragments .get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// pages are kept alive; nothing is destroyed
	}
	
	@Override
	public Object instantiateItem(ViewGroup arg0, int arg1) {
		return super.instantiateItem(arg0, arg1);
	}

}
