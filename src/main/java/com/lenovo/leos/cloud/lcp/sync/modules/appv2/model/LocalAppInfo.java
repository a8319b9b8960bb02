/*
 * Wraps one Android app, either installed or read from an APK archive, as an AppInfo that can be
 * reported to a sync server and passed between components. Constructors fill the package metadata,
 * a display label and an MD5 of the signing public key; newAppInfo picks a subclass when the
 * installed APK file is missing or empty. The size, version, checksum and JSON getters read from
 * the held ApplicationInfo and PackageInfo, and getVersion packs them into a Version. Signature
 * MD5s of installed apps are cached per package name in a static map shared by all instances.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.StringUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.ByteArrayUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.LocalAppUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.PublicKeyUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.SignatureUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelling writes and reads fields in one fixed order, and icon, res, size and dataZipFile are
 * not carried across a parcel.
 */
public class LocalAppInfo extends AppInfo implements Parcelable {

	public static final String TAG = "AppManagerImpl";
	public static final String PACKAGE_NAME = "pn";
	public static final String VERSION_CODE = "vc";
	public static final String PACKAGE_KEY = "pk";

    /**
     * Unchecked, so the archive constructor can fail without a throws clause; result holds a
     * numeric code such as 404.
     */
    public static class ParsedAppInfoException extends RuntimeException {
        private static final long serialVersionUID = -4058057167923440676L;
        private int result;
        private String errorMsg;

        public ParsedAppInfoException(int result, String msg) {
            this.result = result;
            this.errorMsg = msg;
        }

        public int getResult() {
            return result;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }

	protected PackageInfo packageInfo;
	protected Resources res;

    private String packageMd5;                  // 签名公钥的MD5
    private String dataDir;                     // app data目录
    private String excludeDataDir;              // 排除的app data目录

	/**
	 * Copies references only, so both objects share the same ApplicationInfo and PackageInfo;
	 * size, status and icon are not copied.
	 */
	public LocalAppInfo(LocalAppInfo info) {
		this.name = StringUtil.trim(info.getName());
		this.appInfo = info.getAppInfo();
		this.packageInfo = info.getPackageInfo();
        this.packageMd5 = info.getPKMD5();
        this.dataDir = info.getDataDir();
        this.excludeDataDir = info.getExcludeDataDir();
	}

	public LocalAppInfo(){}

	private File dataZipFile;

	public File getDataZipFile() {
		return dataZipFile;
	}

	public void setDataZipFile(File dataZipFile) {
		this.dataZipFile = dataZipFile;
	}

	/**
	 * True only for a regular, non-empty file at publicSourceDir, which is what newAppInfo uses to
	 * choose the plain class.
	 */
	public static boolean isAvailable(ApplicationInfo info){
		File file = new File(info.publicSourceDir);
		return file.isFile() && file.length() > 0;
	}

	/**
	 * A missing or empty APK gets a FileAppInfo; if building that throws IOException, a plain
	 * LocalAppInfo is returned anyway.
	 */
	public static LocalAppInfo newAppInfo(Context context, ApplicationInfo info){
		LocalAppInfo appInfo;
		if(isAvailable(info)){
			appInfo = new LocalAppInfo(context, info);
		}else{
			try {
				appInfo = new FileAppInfo(context, info);
			} catch (IOException e) {
				e.printStackTrace();
				appInfo = new LocalAppInfo(context, info);
			}
		}
		return appInfo;
	}

	/**
	 * The size field is set only when the APK exists.
	 */
	public LocalAppInfo(Context context, ApplicationInfo appInfo) {
		this.appInfo = appInfo;
		final PackageManager pm = context.getPackageManager();
		this.name = StringUtil.trim(pm.getApplicationLabel(this.appInfo).toString());
        File file = new File(this.appInfo.publicSourceDir);
        if(file.exists()) this.size = file.length();
        // Both steps share one try, so an exception while finding the MD5 also leaves packageInfo
        // null, and then getVersionName gives "" and getVersionCode gives 0.
        try {
			packageMd5 = findPackageMd5(context, pm);
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			LogUtil.w(e);
		}
	}

    /**
     * Static Hashtable that lives as long as the class, keyed by package name, so later instances
     * of the same package skip recomputing the signature MD5.
     */
    private static Map<String, String> appMd5Map = new Hashtable<>();

    private String findPackageMd5(Context context, PackageManager pm) {
        String md5 = appMd5Map.get(this.appInfo.packageName);
        // An empty cached value counts as a miss, so a package whose key could not be read is
        // recomputed on every construction.
        if(TextUtils.isEmpty(md5)) {
            md5 = calcSignMd5(context, pm);
            appMd5Map.put(this.appInfo.packageName, md5);
        }
        return md5;
    }

    private String calcSignMd5(Context context, PackageManager pm) {
        String publickKey = null;
        Signature[] signs = SignatureUtil.getSignatures(context, getPackageName());
        // With more than one signature the key is read from the APK file itself; otherwise it is
        // taken through SignatureUtil, and only that path's exceptions are caught here, leaving
        // the key null and the MD5 "".
        if(signs != null && signs.length > 1) {
            publickKey = PublicKeyUtil.getPublickKey(this.appInfo.publicSourceDir);
        } else {
            try {
                publickKey = SignatureUtil.getAPKPublicKey(context, getPackageName());
            } catch (Exception e) {
                LogUtil.w(e);
            }
        }
        return parseToMD5(publickKey);
    }

	/**
	 * Unlike the installed-app constructor, this one neither uses nor fills appMd5Map and does not
	 * set the size field.
	 */
	public LocalAppInfo(Context context, File apkFile) {
		// An unparseable archive throws ParsedAppInfoException with result 404.
		PackageInfo pInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_ACTIVITIES);
		if (pInfo == null || TextUtils.isEmpty(pInfo.packageName)) {
			throw new ParsedAppInfoException(404, "the package could not be successfully parsed." + apkFile.getPath());
		}
		// Pointing both source paths at the archive makes getSize, getChecksum and asFile read
		// this file.
		pInfo.applicationInfo.sourceDir = apkFile.getPath();
		pInfo.applicationInfo.publicSourceDir = apkFile.getPath();
		appInfo = pInfo.applicationInfo;
		packageInfo = pInfo;
		final PackageManager pm = context.getPackageManager();
		name = StringUtil.trim(pm.getApplicationLabel(appInfo).toString());
		try {
			String publickKey = "";
			Signature[] signs = SignatureUtil.getSignatures(context, getPackageName());
			if(signs != null && signs.length > 1) {
			    publickKey = PublicKeyUtil.getPublickKey(appInfo.publicSourceDir);
			} else {
			    publickKey = SignatureUtil.getAPKPublicKey(context, getPackageName());
			}
			packageMd5 = parseToMD5(publickKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public String getDataDir() {
        return dataDir;
    }

    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }

    public String getExcludeDataDir() {
        return excludeDataDir;
    }

    public void setExcludeDataDir(String excludeDataDir) {
        this.excludeDataDir = excludeDataDir;
    }

    @Override
	public String getPackageName() {
	    // Objects built by the no-argument or Parcel constructor may have no ApplicationInfo, so
	    // the superclass value is used then.
	    return (appInfo == null) ? super.getPackageName() : appInfo.packageName;
	}

	/**
	 * A cached icon wins; otherwise the icon is loaded from the PackageManager on each call
	 * without being stored.
	 */
	public Drawable getIcon(Context context) {
		Drawable drawable = getIcon();
		if (drawable == null && appInfo != null) {
			drawable = appInfo.loadIcon(context.getPackageManager());
		}
		return drawable;
	}

    /**
     * Unlike getIcon(Context), this stores the loaded drawable in icon, so later calls reuse it.
     */
    public void loadIcon(ImageView itemIcon) {
        Drawable drawable = getIcon();
        if(drawable == null) {
            Context context = ContextUtil.getContext();
            assert(context != null && appInfo != null);
            drawable = appInfo.loadIcon(context.getPackageManager());
        }
        // Setting the view only when the drawable differs avoids redundant redraws when a list row
        // is rebound.
        if(itemIcon.getDrawable() != drawable) {
            itemIcon.setImageDrawable(drawable);
        }
        this.icon = drawable;
    }

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public void setPackageInfo(PackageInfo pinfo) {
		this.packageInfo = pinfo;
	}

	public Resources getResources() {
		return this.res;
	}

	public void setResources(Resources res) {
		this.res = res;
	}

	@Override
	public String getVersionName() {
		// Never returns null: a missing PackageInfo or versionName both give "".
		String version = getPackageInfo() == null ? "" : getPackageInfo().versionName;
		return version == null ? "" : version;
	}

    @Override
    public int getVersionCode() {
        return getPackageInfo() == null ? 0 : getPackageInfo().versionCode;
    }

	@Override
	public long getSize() {
		long length = 0;
		if (appInfo != null) {
			File file = new File(appInfo.publicSourceDir);
            if(file.exists()) length = file.length();
		}
		return length;
	}

	/**
	 * Reads the whole file through an Adler32 stream in 8192-byte chunks, then turns the 32-bit
	 * value into bytes and base16 text; an IOException is caught and yields "ERROR".
	 */
	public static String doChecksum(String filename) throws IOException {
		CheckedInputStream cis = null;
		try {
			cis = new CheckedInputStream(new FileInputStream(filename), new Adler32());
			byte[] buffer = new byte[8192];
			// The loop body is empty because the CheckedInputStream updates the checksum as a side
			// effect of each read.
			while (cis.read(buffer) != -1) {
			}
			byte[] checksumBytes = ByteArrayUtil.int2ByteArray((int) cis.getChecksum().getValue());
			return ByteArrayUtil.base16(checksumBytes);
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
		    IOUtil.close(cis);
		}
		return "ERROR";
	}

	public String getChecksum() {
		try {
			return doChecksum(appInfo.publicSourceDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only for exceptions that escape doChecksum, giving the file length as text
		// instead of a checksum.
		return Long.toString(new File(appInfo.publicSourceDir).length());
	}

    public String getPKMD5() {
        return packageMd5;
    }

    public void setPKMD5(String md5) {
        this.packageMd5 = md5;
    }

    /**
     * Returns "" for null or empty input and when no MD5 digest is available; otherwise base16 of
     * the MD5 of the string's default-charset bytes.
     */
    private String parseToMD5(String originStr) {
        String digestStr = "";
        if(TextUtils.isEmpty(originStr)) {
            return digestStr;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return digestStr;
        }
        digest.update(originStr.getBytes());
        digestStr = ByteArrayUtil.base16(digest.digest());
        return digestStr;
    }

	@Override
    public JSONObject asJson() {
    	JSONObject json = new JSONObject();
    	try {
    		json.put(PACKAGE_NAME, getPackageName());
    		json.put(VERSION_CODE, getVersionCode());
			json.put(PACKAGE_KEY, getPKMD5());
    	} catch (JSONException e) {
    		e.printStackTrace();
		}
    	return json;
	}
	
	/**
	 * The md5 field of the result holds the Adler32 checksum from getChecksum, and match is always
	 * MATCH_OK for a local app.
	 */
	public Version getVersion() {
		Version version = new Version();
		version.setMd5(getChecksum());
		version.setSize(getSize());
		version.setVersionCode(getVersionCode());
		version.setVersionName(getVersionName());
		version.setMatch(Version.MATCH_OK);
		return version;
	}

	@Override
	public String toString() {
		return "LocalAppInfo [mAppInfo=" + appInfo + ", packageInfo=" + packageInfo + ", res="
				+ res + "]";
	}

	public File asFile() {
		return appInfo != null ? new File(appInfo.publicSourceDir) : null;
	}

    public boolean isSystemApp() {
        return LocalAppUtils.isSystemApp(appInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LocalAppInfo> CREATOR = new Parcelable.Creator<LocalAppInfo>() {
        @Override
        public LocalAppInfo[] newArray(int size) {
            return new LocalAppInfo[size];
        }

        @Override
        public LocalAppInfo createFromParcel(Parcel source) {
            return new LocalAppInfo(source);
        }
    };

    public LocalAppInfo(Parcel in) {
        // Read order must match writeToParcel exactly; a mismatch shifts every later field.
        ClassLoader cl = Version.class.getClassLoader();
        appInfo = in.readParcelable(cl);
        packageInfo = in.readParcelable(cl);
        appStatus = (AppStatus) in.readSerializable();
        name = in.readString();
        packageMd5 = in.readString();
        appDataSize = in.readLong();
        zipedDataSize = in.readLong();
        dataDir = in.readString();
        excludeDataDir = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(appInfo, 0);
        dest.writeParcelable(packageInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeSerializable(appStatus);
        dest.writeString(name);
        dest.writeString(packageMd5);
        // Null boxed sizes are written as 0, so a round trip turns null into 0.
        dest.writeLong(appDataSize == null ? 0 : appDataSize);
        dest.writeLong(zipedDataSize == null ? 0 : zipedDataSize);
        dest.writeString(dataDir);
        dest.writeString(excludeDataDir);
    }
}
