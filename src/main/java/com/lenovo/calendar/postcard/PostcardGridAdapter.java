/*
 * Binds a list of string maps to a grid of postcard cells, one map per cell, and handles taps on
 * each cell's image. getView fills the image, name, hit count and size, and shows the marker image
 * only when the card's file already exists locally. Tapping the image adds one to the stored hit
 * count, then opens the stored card in PostcardActivity, offers a download dialog, or shows a
 * toast when the network check or the shared canDownload flag fails.
 */
package com.lenovo.calendar.postcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.NetworkChecker;
import com.lenovo.calendar.R;
import com.lenovo.calendar.postcard.storage.PostcardManager;
import com.lenovo.calendar.postcard.sync.FileUtil2;
import com.lenovo.calendar.postcard.sync.HopecardImageCache;

import java.util.List;
import java.util.Map;

public class PostcardGridAdapter extends BaseAdapter{
	private Activity activity;
	/**
	 * Each map must hold the keys itemNameGrid, hitNum, size, link and id, plus itemImgGrid,
	 * channelTitle and cid as used below; the list is read by index and not copied here.
	 */
	private List<Map<String, String>> data;
	private LayoutInflater inflater;
	private Toast toast = null;

	public PostcardGridAdapter(Activity activity, List<Map<String, String>> data) {
		this.activity = activity;
		this.data = data;
		this.inflater = activity.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * With every position disabled, the grid's own item selection does nothing, so taps act only
	 * through the image's click listener.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is, so every field and the marker visibility must be set
		// again on each call to clear the previous item's values.
		if(convertView==null)
			convertView = inflater.inflate(R.layout.postcard_grid_item, null);
		final Map<String, String> map = data.get(position);
		ImageView item_img = (ImageView) convertView.findViewById(R.id.postcard_item_img_grid);
		TextView item_name = (TextView) convertView.findViewById(R.id.postcard_item_name_grid);
		TextView hitNum = (TextView) convertView.findViewById(R.id.postcard_item_hitnum_grid);
		TextView size = (TextView) convertView.findViewById(R.id.postcard_item_size_grid);
		ImageView item_new = (ImageView) convertView.findViewById(R.id.postcard_item_new_grid);
		HopecardImageCache.loadImage(activity, map.get("itemImgGrid"), item_img);
		// A missing itemNameGrid or hitNum key makes toString throw NullPointerException.
		item_name.setText(map.get("itemNameGrid").toString());
		hitNum.setText(map.get("hitNum").toString());
		// A size value of "120" shows as "120 KB"; a missing key shows "null KB".
		size.setText(map.get("size")+" KB");
		if(FileUtil2.isFileExists(FileUtil2.getFileNameFromUrl(map.get("link")))){
			item_new.setVisibility(View.VISIBLE);
		}else{
			item_new.setVisibility(View.GONE);
		}
		item_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id must be a decimal string, or Integer.valueOf throws NumberFormatException
				// before the hit count changes.
				final int id = Integer.valueOf(map.get("id"));
				final String link = map.get("link");
				final String name = FileUtil2.getFileNameFromUrl(link); 
				// Count the click, then offer a download or open the stored card
				PostcardManager localData = new PostcardManager(activity);
				// The count is read and then written back as a separate step, so a stored count of
				// 4 becomes 5.
				localData.putHitCount(id, localData.getHitCount(id)+1);
				if(!FileUtil2.isFileExists(name)){
					if(NetworkChecker.isNetworkAvailable(activity) && PostcardMainActivity.canDownload){
					AlertDialog dailog = new AlertDialog.Builder(activity).setTitle(R.string.postcard_dialog_download_title)
							.setPositiveButton(R.string.postcard_dialog_download_positive, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									new FileUtil2(link, activity, map.get("itemNameGrid"),map.get("channelTitle")).execute();
								}
							}).setNegativeButton(R.string.postcard_dialog_download_negative, null).create();
					dailog.show();
					Logger.debug("themechange", "test");
					// Styling is applied after show because the dialog is created and shown first.
					DialogHelper.styleDialog(dailog);
				}else{
					// One toast per adapter is reused, and cancelling it before showing again
					// restarts it instead of queuing repeats.
					if(toast == null) {
						toast = Toast.makeText(activity, R.string.share_wrong, Toast.LENGTH_LONG);
					} else {
						toast.cancel();
					}
					toast.show();
				}
		}else{
					Intent intent = new Intent();
					// The stored file path, channel title, name and cid are passed as extras for
					// PostcardActivity to open.
					String path = FileUtil2.getFilePath(link);
					intent.putExtra("path", path);
					intent.putExtra("channelTitle", map.get("channelTitle"));
					intent.putExtra("name", map.get("itemNameGrid"));
					intent.putExtra("cid", map.get("cid"));
					intent.setClass(activity, PostcardActivity.class);
					activity.startActivity(intent);
				}
			}
		});

		return convertView;
	}

}
