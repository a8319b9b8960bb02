/*
 * Opens a contact's photo stream. It prefers the three-argument openContactPhotoInputStream,
 * looked up by reflection, which can ask for the high-resolution photo, and falls back to the
 * two-argument platform call when that method is not available. The result of the lookup is cached
 * in static fields on first use. getContactPhotoLength reads a whole stream to count its bytes.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class ContactPhotoProxy {
	/**
	 * Cached reflective handle; it stays null until a public static match is found.
	 */
	private static Method hdPhotoMethod = null;
	/**
	 * Set to true once the lookup throws, so later calls do not try the lookup again.
	 */
	private static boolean onlySD = false;
	
	private ContactPhotoProxy(){}
	
	private static void initPhotoMethod(){
		// If the method exists but is not public static, neither field changes, so the lookup runs
		// again on every call.
		if(hdPhotoMethod == null && !onlySD){
			//区分高清和低清头像
			try{
				trySetHDMethod();
			}catch(Exception e){
				onlySD = true;
			}
		}
	}
	
	private static void trySetHDMethod() throws NoSuchMethodException{
		Method hdMethod = ContactsContract.Contacts.class.getMethod("openContactPhotoInputStream", ContentResolver.class,Uri.class, boolean.class);
		// Only a public static method is kept, because invoke is later called with a null
		// receiver.
		if(Modifier.isPublic(hdMethod.getModifiers()) && Modifier.isStatic(hdMethod.getModifiers())){
			hdPhotoMethod = hdMethod;
		}
	}
	
	public static InputStream openContactPhotoInputStream(Context ctx ,long contactId){
		initPhotoMethod();
		InputStream openStream;
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		if(hdPhotoMethod != null){
			try {
				// Passing true asks for the high-resolution photo; if invoke fails the result is
				// null, and the two-argument call is not tried.
				openStream = (InputStream) hdPhotoMethod.invoke(null, ctx.getContentResolver(), contactUri , true);
			} catch (Exception e) {
				LogUtil.w(e);
				openStream = null;
			}
		} else {
			// This lower-resolution path is used only when no high-resolution method was cached.
			openStream = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), contactUri);
		}
		return openStream;
	}
	
	public static int getContactPhotoLength(Context ctx , long contactId){
		initPhotoMethod();
		int size = 0;
		InputStream inputStream = openContactPhotoInputStream(ctx, contactId);
		if(inputStream != null){
			try {
				byte[] b = new byte[4096];
				int temp = 0;
				// Reads in 4096-byte chunks; a 10000-byte photo is counted as 4096+4096+1808. The
				// result is 0 when there is no photo, and only a partial count if reading fails
				// partway.
				while ((temp = inputStream.read(b)) > 0) {
					size +=temp;
				}
			}catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			} finally{
				try {
					inputStream.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
		return size;
	}
}
