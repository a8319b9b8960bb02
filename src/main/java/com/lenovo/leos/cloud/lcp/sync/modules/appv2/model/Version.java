/*
 * Holds one version of an app, with code, name, size, download URL, checksum, backup flag,
 * compatibility result and time. A Version is filled from a server JSON object by fromJson,
 * rebuilt from a Parcel by CREATOR, or set field by field by callers. toVersionNumber turns a
 * dotted version name into a long that VersionComparator uses to order versions.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.protocol.HttpResult;

import java.io.Serializable;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Version implements Parcelable {
	
	public static final Pattern VERSION = Pattern.compile("([0-9]+)(\\.[0-9]{1,3}){0,2}"); // N . 0 - 999 . 0 - 999

	public int versionCode;
	private String versionName;
	private long size;
	private String url;
	private String md5;
	private boolean backup;
	/**0: OK, 1: OS version no right, 2: screen fail*/
	private int match;
	private long time;

    public static final int MATCH_OK = 0;
    public static final int MATCH_OSVERSION_NO_RIGHT = 1;
    public static final int MATCH_SCREEN_FAIL = 2;

	public int getMatch() {
		return match;
	}

	public void setMatch(int match) {
		this.match = match;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match createFromParcel; match is an int written before the backup
	 * byte.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(versionCode);
		dest.writeString(versionName);
		dest.writeLong(size);
		dest.writeString(url);
        dest.writeString(md5);
        dest.writeInt(match);
        dest.writeByte((byte) (backup ? 1 : 0));
        dest.writeLong(time);
	}

	public static final Creator<Version> CREATOR = new Creator<Version>() {

		@Override
		public Version[] newArray(int size) {
			return new Version[size];
		}

		@Override
		public Version createFromParcel(Parcel source) {
			Version version = new Version();
			version.setVersionCode(source.readInt());
			version.setVersionName(source.readString());
			version.setSize(source.readLong());
			version.setUrl(source.readString());
            version.setMd5(source.readString());
            version.setMatch(source.readInt());
            version.setBackup(source.readByte() == 1);
            version.setTime(source.readLong());
			return version;
		}
	};
	
	/**
	 * backup stays false unless the key is present; missing keys fall back to "", 0 or 0, and the
	 * checksum key fills md5.
	 */
	public static Version fromJson(JSONObject json) throws JSONException {
	    Version version = new Version();
	    if(json.has("backup")) {
	       version.backup = json.getBoolean("backup");
        }
        version.md5 = HttpResult.getString(json, "checksum", "");
        version.size = HttpResult.getLong(json, "size", 0);
        version.time = HttpResult.getLong(json, "time", 0);
        version.url = HttpResult.getString(json, "url", "");
        version.match = HttpResult.getInt(json, "match", 0);
        version.versionCode = HttpResult.getInt(json, "vc", 0);
        version.versionName = HttpResult.getString(json, "vn", "");
	    return version;
	}


	/**
	 * 调整了版本号的控制区间为 [0.0.0 --->999.999.999]
	 * @return
	 * -1 如果输入为空，或者格式不对就返回-1
	 */
	public static long toVersionNumber(String versionName){
		long all = -1;

		// Names starting with "@" are resource references rather than real version text, so they
		// give -1 like empty input.
		if (TextUtils.isEmpty(versionName) || versionName.startsWith("@")) return all;

		Matcher matcher;
		if ((matcher= VERSION.matcher(versionName)).find()){

			String version = matcher.group();
			if (version!=null) {

				String[] sectionStr = version.split("\\.");


				if (sectionStr.length > 0) {
					long major = 0; /// 第一段
					long minor = 0; /// 第二段
					long patch = 0; /// 第三段

					patch = sectionStr.length > 2 ? Integer.valueOf(sectionStr[2]) : 0; /// 第三段
					minor = sectionStr.length > 1 ? Integer.valueOf(sectionStr[1]) : 0; /// 第二段
					major = sectionStr.length > 0 ? Integer.valueOf(sectionStr[0]) : 0; /// 第一段
					// Each section takes three decimal places: "2.10.5" gives 2*1000000 + 10*1000
					// + 5 = 2010005, and "3" gives 3000000.
					all = (long)(major * Math.pow(1000, 2) + 1000 * minor + patch);

				}
			}
		}

		return all;
	}




	public int getVersionCode() {
		return versionCode;
	}



	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}



	public String getVersionName() {
		return versionName;
	}



	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}



	public long getSize() {
		return size;
	}



	public void setSize(long size) {
		this.size = size;
	}



	public String getUrl() {
		return url;
	}



	public void setUrl(String url) {
		this.url = url;
	}



	public String getMd5() {
		return md5;
	}



	public void setMd5(String md5) {
		this.md5 = md5;
	}

    public boolean isBackup() {
        return backup;
    }

    public void setBackup(boolean backup) {
        this.backup = backup;
    }

    /**
     * Orders by numeric version name, so "1.9" (1009000) sorts before "1.10" (1010000) even though
     * text order says otherwise.
     */
    public static class VersionComparator implements Serializable, Comparator<Version> {

	    private static final long serialVersionUID = 7363365752244311173L;

        @Override
        public int compare(Version object1, Version object2) {
            if (object1 == null && object2 == null) {
                return 0;
            }
            // A null sorts after any non-null Version, and two nulls are equal.
            if (object2 == null) {
                return -1;
            }
            if (object1 == null) {
                return 1;
            }
            if (object1.equals(object2)) {
                return 0;
            }

            // Unparsable names map to -1, so they sort before every valid version.
            Long vn1 = toVersionNumber(object1.getVersionName());
            Long vn2 = toVersionNumber(object2.getVersionName());

            return vn1.compareTo(vn2);
        }
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }	

}
