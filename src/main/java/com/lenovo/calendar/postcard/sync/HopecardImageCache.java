/*
 * Downloads postcard images into a fixed folder on external storage and shows them in an
 * ImageView. loadImage decodes the file directly when it already exists. Otherwise a background
 * thread runs downloadImage and then signals a Handler, which decodes the file and sets the image.
 * The last decoded bitmap is kept in a static field. saveUrl is a separate download-to-file
 * helper.
 */
package com.lenovo.calendar.postcard.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class HopecardImageCache {
	/**
	 * Holds a strong reference to the bitmap most recently decoded by loadImage. Every call
	 * replaces it.
	 */
	private static Bitmap cachedBitmap = null;
	/**
	 * Writes the response body to getImageDir() plus the URL's last path segment. It returns false
	 * when the folder is unavailable or any exception occurs.
	 */
	public static boolean downloadImage(String mUrl){
		String imgPath = getImageDir();
		String imgName = getImageNameFromUrl(mUrl);
		if(imgPath.isEmpty()){
			return false;
		}
		try {
			URL url = new URL(mUrl);
			HttpURLConnection httpURLconnection = (HttpURLConnection) url.openConnection();
			httpURLconnection.setRequestMethod("GET"); 
			// Only a read timeout of 6000 ms is set.
			httpURLconnection.setReadTimeout(6000);
			if(httpURLconnection.getResponseCode() == HttpURLConnection.HTTP_OK){				
				InputStream in = httpURLconnection.getInputStream();
				// The whole body is buffered in memory before the file is opened. readStream also
				// closes the input stream.
				byte[] result = readStream(in);
				FileOutputStream outImg = new FileOutputStream(new File(imgPath+imgName));  
				try {
					outImg.write(result);
					in.close();
				} finally {
					outImg.close();
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return false;
		}
		return true;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
	 */
	private static byte[] readStream(InputStream inStream) throws Exception{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while( (len=inStream.read(buffer)) !=-1 ){
		    bos.write(buffer, 0, len);
		}
		bos.close();
		inStream.close();
		return bos.toByteArray();
	}
	
	public static boolean fileExists(String path){
		File file = new File(path);    	
		return file.exists();		
	}
	/**
	 * Returns the folder path ending in "/", creating it if needed. It returns "" when the
	 * external root is null or mkdirs fails, and callers test for that empty value.
	 */
	private static String getImageDir() {
		String path = "";
		String root = Environment.getExternalStorageDirectory().getPath();		
		if(root!=null){
			String dir = root+"/ExampleApp/.hopecard/";
			File mFile = new File(dir);
			if(!mFile.exists()){
				if(mFile.mkdirs()){
					path = root+"/ExampleApp/.hopecard/";
				}
			}else{
				path = root+"/ExampleApp/.hopecard/";
			}
		}
		
		return path;
	}
	// Returns the last path segment of the url with its leading "/", or null if it has no "."
	public static String getImageNameFromUrl(String url){
		Log.i("Hopecard","getImgNameFromUrl:url:"+url);
		if(url.contains("/")){
			String imgName = url.substring(url.lastIndexOf("/"));
			if(imgName.contains(".")) return imgName;
		}
		return null;
	}
	
	public static void loadImage(final Context context,final String url,final ImageView target){
		if(url == null)	return;
	    final String path = getImageDir()+HopecardImageCache.getImageNameFromUrl(url);          
        
        // The no-argument Handler binds to the calling thread's Looper, so loadImage must run on a
        // thread that has one. handleMessage then runs on that same thread.
        final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				// get() is called immediately, so the weak reference adds nothing: the bitmap
				// stays reachable through cachedBitmap. decodeFile gives null when the file is
				// absent.
				cachedBitmap = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path)).get();	
				target.setImageBitmap(cachedBitmap);	
			}
        };
        if(HopecardImageCache.fileExists(path)){	        	
        	cachedBitmap = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path)).get();	
        	target.setImageBitmap(cachedBitmap);
        }else{
        	new Thread(new Runnable() {				
				@Override
				public void run() {
					HopecardImageCache.downloadImage(url);
					// The message is sent whether or not the download succeeded.
					handler.sendEmptyMessage(0);
				}
			}).start();
        }
	}

	/** Saves what url answers into file; a failed download leaves no file. */
	public static boolean saveUrl(String url, File file) {
		try {
			// The parent directories are created before connecting. A non-200 reply returns before
			// any file is created.
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				// Copies the response in 8192-byte chunks, and both streams are closed even if a
				// write fails.
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			file.delete();
			return false;
		}
	}
}
