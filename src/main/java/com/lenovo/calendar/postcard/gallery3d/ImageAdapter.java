/*
 * Supplies a gallery with one prebuilt ImageView for each image URL. loadImages must run before
 * the adapter is shown: it creates each view at 155 dp square and hands it to HopecardImageCache
 * to fill from its URL. Until then, getView returns null entries. getView always returns the
 * stored view for a position and ignores convertView, so views are never recycled.
 */
package com.lenovo.calendar.postcard.gallery3d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lenovo.calendar.postcard.sync.HopecardImageCache;

public class ImageAdapter extends BaseAdapter {

	private String[] imageUrls;
	private Context context;
	public ImageView[] imageViews;

	public ImageAdapter(Context context, String[] imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
		// The array's length matches the URL count, and its entries stay null until loadImages
		// fills them.
		imageViews = new ImageView[this.imageUrls.length];
	}

	public boolean loadImages() {
		int index = 0;
		for (String url : imageUrls) {

			imageViews[index] = new ImageView(context);
			int IMAGE_WIDTH = ImageAdapter.dpToPx(context, 155);
			ViewGroup.LayoutParams lp = new Gallery.LayoutParams(IMAGE_WIDTH,
					IMAGE_WIDTH);
			imageViews[index].setLayoutParams(lp);
	        // The index is incremented inside the call, so each URL's view lands in the slot with
	        // the same index as that URL.
	        HopecardImageCache.loadImage(context,url,imageViews[index++]);

		}
		return true;
	}

	@Override
	public int getCount() {
		return imageUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position at or past the URL count falls back to the first view.
		return imageViews[position<imageUrls.length?position:0]; 
	}

	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 155 dp at density 1.5 gives 232.5, returned as
		// 233.
		return (int) (dp * scale + 0.5f);
	}

}
