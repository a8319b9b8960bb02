/*
 * Static helpers for the photo sync module that turn image URLs, paths and metadata into cache
 * keys and IDs, read image headers and EXIF orientation, and query device storage and memory.
 * getCacheKey passes a URL through getNetUriQueryString or its own '?' split, then
 * parseUriParameter and wrapNetImageKey, to build a key. The ID builders feed UTF-8 or
 * platform-default bytes into Adler-32 and CRC-32 checksums. photoColsInGrid is mutable static
 * state shared by every caller.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.CrcAdlerUtil;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ChecksumUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.PhotoConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The private constructor blocks instances, so every member is reached statically.
 */
public final class PhotoUtils {
	private static final String TAG = "PhotoUtils";
	//每行展示图片的列数
	private static int photoColsInGrid = 4;
	
	private PhotoUtils() {
	}

	/**
	 * Format names that getImageFormat and parseImageFormat return; FORMAT_NONE means the header
	 * matched no known signature or could not be read.
	 */
	public static interface PhotoFormat {
		public static final String FORMAT_NONE = "NONE";
		public static final String FORMAT_JPG = "JPG";
		public static final String FORMAT_PNG = "PNG";
		public static final String FORMAT_GIF = "GIF";
		public static final String FORMAT_BMP = "BMP";
	}
	/**
	 * 获取本地图片所占的空间
	 * @param ctx
	 * @return 
	 */
	public static long getImageSizeCount(Context ctx) {
		// Stays 0 when the cursor is null, has no row, the SQL sum is NULL because no image
		// matched, or the query throws.
		long size = 0;
		try {
			// Asks MediaStore for one aggregate row, the sum of _size over external images whose
			// DATA path does not contain "/Photo/".
			Cursor cursor = ctx.getContentResolver().query(
					Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { "sum(_size)" },
					ImageColumns.DATA +" not like '%/Photo/%' ",
					null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && !cursor.isNull(0)) {
					size = cursor.getLong(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return size;
	}

	/**
	 * 获取缓存的键
	 * 
	 * @param netUrl
	 * @param userName
	 * @return 不含冒号的本地地址返回 "/local/..."，网络地址返回 "/http/" + userName + "..."，取自问号后的查询串
	 */
	public static String getCacheKey(Context ctx, String netUrl, String userName) {
		String cacheKey = null;
		// Empty or null input falls through and returns null.
		if (TextUtils.isEmpty(netUrl)) {
		} else if (netUrl.indexOf(':') == -1) {
			int index = netUrl.indexOf('?');
			if (index != -1) {
				String queryString = netUrl.substring(index + 1);
				// Example: if getNetUriKey yields "/s/7.jpg", the key is "/local/s/7.jpg".
				cacheKey = "/local/" + getNetUriKey(ctx, queryString);
			}
		} else {
			String queryString = getNetUriQueryString(netUrl);
			// Network keys put the user name between "/http" and the parsed key, so equal URLs for
			// different users get different keys.
			cacheKey = "/http/" + userName + getNetUriKey(ctx, queryString);
		}
		return cacheKey;
	}

	private static String getNetUriKey(Context ctx, String queryString) {
		String netUrlKey = null;
		// Returns null unless the query string contains the cache-key parameter name; the format
		// parameter may still be absent.
		if (!TextUtils.isEmpty(queryString)
				&& queryString.indexOf(PhotoConstants.PHOTO_CACHE_KEY) != -1) {

			String cacheKey = parseUriParameter(queryString, PhotoConstants.PHOTO_CACHE_KEY);
			String format = parseUriParameter(queryString, PhotoConstants.PHOTO_FORMAT);

			netUrlKey = wrapNetImageKey(ctx, cacheKey, format);

		}
		return netUrlKey;
	}

	private static String wrapNetImageKey(Context ctx, String key,
			String format) {
		StringBuilder key4Net = new StringBuilder();
		// Builds "/" + format + "/" + key + ".jpg", e.g. format "s" and key "7" give "/s/7.jpg".
		key4Net.append("/").append(format).append("/");
		key4Net.append(key);
		key4Net.append(".jpg");
		return key4Net.toString();
	}
	/**
	 * 解析图片的URL 
	 * @param netUrl
	 * @return
	 */
	private static String getNetUriQueryString(String netUrl) {
		String queryString = null;
		try {
			URL aURL = new URL(netUrl);
			queryString = aURL.getQuery();
		} catch (MalformedURLException e) {
			// A malformed URL is logged and null is returned, which later parsing treats as no
			// parameters.
			ThrowableExtension.printStackTrace(e);
		}
		return queryString;
	}

	/**
	 * 获取请求路径
	 * 
	 * @param uri
	 * @return
	 */
	public static String getRequestPath(String uri) {
		// Cuts off the query, e.g. "a/b?x=1" becomes "a/b"; a URL with no '?' is returned as is,
		// and empty input gives null.
		if (!TextUtils.isEmpty(uri)) {
			int index = uri.indexOf('?');
			if (index != -1) {
				uri = uri.substring(0, index);
			}
		} else {
			uri = null;
		}
		return uri;
	}

	public static String getRequestParameter(String uri, String parameterName) {
		String value = null;
		if (TextUtils.isEmpty(uri)) {
		} else {
			String queryString = null;
			if (uri.indexOf(':') == -1) {
				// For local URIs the substring starts at the '?' itself, so the query text keeps
				// its leading '?'.
				queryString = uri.substring(uri.indexOf('?'));
			} else {
				queryString = getNetUriQueryString(uri);
			}
			value = parseUriParameter(queryString, parameterName);
		}
		return value;
	}

	private static String parseUriParameter(String queryString,
			String parameterName) {
		String value = null;
		if (!TextUtils.isEmpty(queryString)) {
			// Finds the first occurrence of the name anywhere in the query, then takes the text
			// after it up to the next '&' or the end. Example: name "id=" in "id=7&f=s" gives
			// nameIndex 0, ampIndex 4 and value "7".
			int nameIndex = queryString.indexOf(parameterName);
			if (nameIndex != -1) {
				int ampIndex = queryString.indexOf("&", nameIndex +1);
				if (ampIndex != -1) {
					value = queryString.substring(parameterName.length()
							+ nameIndex, ampIndex);
				} else {
					value = queryString.substring(parameterName.length()
							+ nameIndex);
				}
			}
		}
		return value;
	}
	/**
	 * 过滤文件名不支持的字符
	 * @param fileName
	 * @return
	 */
	public static String filterFileName(String fileName) {
	    if(fileName != null) {
	        // Replaces each of \ / : ? * > < " | ' & = with '_', e.g. "a:b?c" becomes "a_b_c".
	        return fileName.replaceAll("[\\\\/:\\?\\*\\>\\<\"\\|\'\\&=]","_");
	    }
	    
	    return fileName;
	}
	
	public static String encode(String val) {
	    String desc = null;
	    try {
	        // Form-encodes the value as UTF-8, so spaces become '+'; desc stays null only if the
	        // charset is rejected.
	        desc = URLEncoder.encode(val, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	        ThrowableExtension.printStackTrace(e);
	    }
	    return desc;
	}

	/**
	 * image's unique key = MediaStore.ImageColumns._ID + "$" + SIZE
	 * @param image
	 */
	public static String buildUniqueKey(ImageInfo image) {
		// Example: _id 12 and size 3456 give "12$3456".
		return new StringBuilder().append(image._id).append("$").append(image.size).toString();
	}
	
	/**
	 * picture unique code = adler32 + "_" + crc32
	 * @param uniqueKey
	 * @return
	 */
	public static String buildUniqueCode(String uniqueKey) {
		byte[] bytes;
		try {
			bytes = uniqueKey.getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			// The checked encoding exception is rethrown unchecked, so callers need no try block.
			throw new IllegalArgumentException(e1);
		}
		// Adler-32 and CRC-32 of the same bytes are joined with "_".
		return new StringBuilder()
			.append(ChecksumUtil.adler32(bytes))
			.append("_")
			.append(ChecksumUtil.crc32(bytes)).toString();
	}

	public static float getImageOrietation(String photoURI) throws IOException {
		ExifInterface exif = new ExifInterface(photoURI);
		return getExifOrientation(exif);
	}

	/**
	 * 获取图片的角度
	 * 
	 * @param exif
	 * @return
	 */
	private static float getExifOrientation(ExifInterface exif) {
		float degree;
		// A missing orientation tag reads as ORIENTATION_NORMAL, which maps to 0 degrees.
		int exifOrientation = exif.getAttributeInt(
				ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		// Normal, mirrored and unknown values all give 0 degrees and are only logged.
		default:
			degree = 0;
			Log.d(TAG, "unknow orientation[not in (1,3,6,8)]: "
					+ exifOrientation);
		}
		return degree;
	}

	public static Bitmap checkAndRotateImage(String imgPath, Bitmap protoBitmap)
			throws IOException {
		Bitmap target = protoBitmap;
		float degree = getImageOrietation(imgPath);
		// Rotates only for 90, 180 or 270 degrees; for 0 the same bitmap is returned untouched.
		if (degree > 0) {
			Matrix matrix = new Matrix();
			matrix.preRotate(degree);
			target = Bitmap.createBitmap(protoBitmap, 0, 0,
					protoBitmap.getWidth(), protoBitmap.getHeight(), matrix,
					true);
			// The source bitmap is recycled only when createBitmap returned a new one, so after a
			// rotation callers must use only the returned bitmap.
			if (!target.equals(protoBitmap)) {
				protoBitmap.recycle();
			}
		}
		return target;
	}

	public static String getImageFormat(File imgFile) {
		String strs = PhotoFormat.FORMAT_NONE;
		FileInputStream is = null;
		try {
			// Ten bytes are read because parseImageFormat looks no further than byte 9.
			byte[] fileHeader = new byte[10];
			is = new FileInputStream(imgFile);
			is.read(fileHeader);
			strs = parseImageFormat(fileHeader);
		} catch (FileNotFoundException e) {
			// Open or read failures are logged, and FORMAT_NONE is returned.
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IOUtil.close(is);
		}
		return strs;
	}

	public static String parseImageFormat(byte[] fileHeader) {
		String strFileExtendName = PhotoFormat.FORMAT_NONE;
		// Headers shorter than 10 bytes are never inspected and give FORMAT_NONE.
		if (fileHeader != null && fileHeader.length >= 10) {
			// Branches run in order and the first match wins, so the six-byte GIF test comes
			// before the JPG tests on bytes 6 to 9, and the two-byte BMP test before PNG.
			if ((fileHeader[0] == 71) && (fileHeader[1] == 73)
					&& (fileHeader[2] == 70) && (fileHeader[3] == 56)
					&& ((fileHeader[4] == 55) || (fileHeader[4] == 57))
					&& (fileHeader[5] == 97)) {
				strFileExtendName = PhotoFormat.FORMAT_GIF;
			} else if ((fileHeader[6] == 74) && (fileHeader[7] == 70)
					&& (fileHeader[8] == 73) && (fileHeader[9] == 70)) {
				strFileExtendName = PhotoFormat.FORMAT_JPG;
			} else if ((fileHeader[6] == 69) && (fileHeader[7] == 120)
					&& (fileHeader[8] == 105) && (fileHeader[9] == 102)) {
				strFileExtendName = PhotoFormat.FORMAT_JPG;
			} else if ((fileHeader[0] == 66) && (fileHeader[1] == 77)) {
				strFileExtendName = PhotoFormat.FORMAT_BMP;
			} else if ((fileHeader[1] == 80) && (fileHeader[2] == 78)
					&& (fileHeader[3] == 71)) {
				strFileExtendName = PhotoFormat.FORMAT_PNG;
			}
		}
		return strFileExtendName;
	}
	

	/**
	 * 可用的内存大小
	 * @param ctx
	 * @return
	 */
	public static String getAvailMemory(Context ctx) {// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		// Fills mi with the system-wide memory snapshot; availMem is then formatted into a
		// human-readable size string.
		am.getMemoryInfo(mi);
		
		return Formatter.formatFileSize(ctx, mi.availMem);// 将获取的内存大小规格化
	}
	
	public static int getPhotoColsInGrid() {
		return photoColsInGrid;
	}

	public static void setPhotoColsInGrid(int photoColsInGrid) {
		PhotoUtils.photoColsInGrid = photoColsInGrid;
	}
	
	public static String getAdlerCrcCacheKey(String strKey) {
		// Null or empty keys are returned unchanged instead of being hashed.
		if (!TextUtils.isEmpty(strKey)) {
			byte[] bytes = getBytes(strKey);
			// The Adler-32 and CRC-32 decimal values are concatenated with no separator, unlike
			// buildUniqueCode.
			return String.valueOf(CrcAdlerUtil.adler32(bytes)) + CrcAdlerUtil.crc32(bytes);
		}
		return strKey;
	}
	
	public static byte[] getBytes(Object obj) {
		byte[] data = null;
		// A null object gives null; any other object is encoded through its toString().
		if (obj != null) {
			String elementString = obj.toString();
			try {
				data = elementString.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtil.e(e);
				throw new IllegalArgumentException(e);
			}
		}
		return data;
	}
	
	public static String getLocalCacheKey(ImageInfo imageInfo) {
		String localCacheKey = "";
		// A null image gives the empty string.
		if (imageInfo == null) {
			return localCacheKey;
		}
		final File imageFile = new File(imageInfo.dataPath);
		// Uses the on-disk file name when the file exists, otherwise the stored title, then
		// appends the size, e.g. "a.jpg" and 100 give "a.jpg100".
		final String fileName = imageFile.exists() ? imageFile.getName() : imageInfo.title;
		localCacheKey = fileName + imageInfo.size;
		return localCacheKey;
	}
	
	//LesyncDownload
	public static String getPhotoLocalUID(ImageInfo imageInfo) {
		return getPhotoLocalUID(imageInfo.dataPath, String.valueOf(imageInfo.size));
	}
	
	public static String getOldPhotoLocalUID(ImageInfo imageInfo) {
		return getOldPhotoLocalUID(imageInfo.dataPath, String.valueOf(imageInfo.size));
	}
	
	public static String getPhotoLocalUID(String dataPath, String size) {
		// The path is cut to start at "/LesyncDownload/", so the same file under different storage
		// roots gets the same ID.
		int index = dataPath.indexOf("/LesyncDownload/");
		String relPath = dataPath;
		if (index != -1) {
			relPath = dataPath.substring(index);
		} 
		// Example: "/sdcard/LesyncDownload/a.jpg" with size "100" hashes
		// "/LesyncDownload/a.jpg100" in the platform default charset, then appends "100".
		byte[] datas = (relPath + size).getBytes();
		return String.valueOf(CrcAdlerUtil.computeAdler32(datas)) + size;
	}
	
	public static String getOldPhotoLocalUID(String dataPath, String size) {
		int index = dataPath.indexOf("/LesyncDownload/");

		String relPath = dataPath;
		if (index != -1) {
			relPath = dataPath.substring(index);
		} 
		byte[] datas = (relPath + size).getBytes();
		// Same hash as getPhotoLocalUID but without the size appended to the result.
		return String.valueOf(CrcAdlerUtil.computeAdler32(datas));
	}
	
	public static boolean onNoneSpaceIOException(Context context, Exception e) {
		String str = e.toString();
		// Detects out-of-space errors only by matching these two phrases in the exception's
		// toString().
		return str.contains("enough space")||str.contains("No space left on device");
	}

	/**
	 * Synchronized on the class; each call builds a new roller from the photo server address, the
	 * given URL and the current account id.
	 */
	public static  synchronized BizURIRoller getURIRoller(String buzzURL){
	    
	    LenovoId lenovoId = LcpConfigHub.init().getLenovoId();

	    return new BizURIRoller(LDSUtil.getPhotoServer(),buzzURL,
                lenovoId,"photo.cloud.example");
	}


}
