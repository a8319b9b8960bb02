/*
 * Shows a festival's detail pages in a ViewPager, opening on the page that matches the festival
 * id. onCreate restores the id and flag and asks for external-storage write permission under
 * request code 4. The pager is built in onCreateView and built again when that permission is
 * granted. setupPager maps the id to a page index and page type and passes both to
 * FestivalDetailAdapter.
 */
package com.lenovo.calendar.festival;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lenovo.calendar.R;

/**
 * The two-argument constructor's values are kept in the saved state, so a fragment recreated
 * through the no-argument constructor opens on the same festival.
 */
@SuppressLint("ValidFragment")
public class FestivalFragment extends Fragment implements ViewPager.OnPageChangeListener {
	private int festivalId;
	private boolean isFestival;
	private int currentIndex;
	private ViewPager viewPager;
	/**
	 * Stays -1 until setupPager finds the id: 0 for festivals, 1 for otherFestivals; if neither
	 * table matches, it keeps its last value.
	 */
	private int pageType = -1;

	public FestivalFragment() {
	}

	public FestivalFragment(int festivalId, boolean isFestival) {
		this.festivalId = festivalId;
		this.isFestival = isFestival;

	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (icicle != null) {
			festivalId = icicle.getInt("FestivalID");
			isFestival = icicle.getBoolean("IsFestivalOrNot");
		}

		int hasAccessStoragePermission = ContextCompat.checkSelfPermission(
				getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");

		// Requested only when not already granted; the answer arrives in
		// onRequestPermissionsResult with the same code 4.
		if (hasAccessStoragePermission != PackageManager.PERMISSION_GRANTED)
			requestPermissions(
					new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
					4);

	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case 4: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0) {
				// Only the first result is checked, since a single permission was requested; a
				// grant rebuilds the pager.
				if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.permission_denied_toast_writestorage),
							Toast.LENGTH_SHORT).show();
				} else
					setupPager();
			}

			break;
		}

		default:

			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.festival_day, null);
		viewPager = (ViewPager) view.findViewById(R.id.festivalpager);
		viewPager.setOnPageChangeListener(this);
		setupPager();
		return view;
	}

	/**
	 * For festivals, the id is matched against the first column of FestivalDetail.festivals, then
	 * FestivalDetail.otherFestivals; an id equal to festivals[3][0] gives currentIndex 3 and
	 * pageType 0. With no match, currentIndex keeps its previous value. For anything else, the id
	 * itself is the page index.
	 */
	public void setupPager() {
		boolean bFind = false;

		if (isFestival) {
			for (int i = 0; i < FestivalDetail.festivals.length; i++) {
				if (festivalId == FestivalDetail.festivals[i][0]) {
					currentIndex = i;
					bFind = true;
					pageType = 0;
					break;
				}
			}

			if (!bFind) {
				for (int i = 0; i < FestivalDetail.otherFestivals.length; i++) {
					if (festivalId == FestivalDetail.otherFestivals[i][0]) {
						currentIndex = i;
						pageType = 1;
						break;
					}
				}
			}

		} else {
			currentIndex = festivalId;
		}

		viewPager.setAdapter(new FestivalDetailAdapter(getActivity(),
				festivalId, isFestival, pageType, currentIndex));
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the id and flag are saved; setupPager works out the page index and type again after
		// recreation.
		outState.putInt("FestivalID", festivalId);
		outState.putBoolean("IsFestivalOrNot", isFestival);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

}
