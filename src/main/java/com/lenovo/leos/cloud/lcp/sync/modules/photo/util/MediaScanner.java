/*
 * Asks the system media scanner to index a file, or the direct children of a directory, without
 * waiting for a result.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScanner{
	private Context mContext;
	public MediaScanner(Context context) {
  	  mContext = context;
    }

	public void scan(File file) {
		 List<String> filesToScan = new ArrayList<String>();
		 // Only one level is listed, so files in subdirectories are not added. An empty or
		 // unreadable directory sends an empty list.
		 if(file.isDirectory()) {
			 File[] child = file.listFiles();
			 if(child!=null && child.length>0) {
				 for(File f : child) {
					 filesToScan.add(f.getAbsolutePath());
				 }
			 }
		 }else {
			 filesToScan.add(file.getAbsolutePath());
		 }
		 MediaScannerConnection.scanFile(mContext, filesToScan.toArray(new String[]{}), null, null);
	}
	
}
