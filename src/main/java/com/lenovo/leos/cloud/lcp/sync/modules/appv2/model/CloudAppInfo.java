package com.lenovo.leos.cloud.lcp.sync.modules.appv2.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app as stored in the cloud: its backed-up version (APK address and size) and its data zip.
 */
public class CloudAppInfo extends AppInfo {

	private Version version;
	private String iconUrl;
	private String dataurl;

	public CloudAppInfo() {
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDataurl() {
		return dataurl;
	}

	public void setDataurl(String dataurl) {
		this.dataurl = dataurl;
	}

	@Override
	public String getVersionName() {
		return version == null ? "" : version.getVersionName();
	}

	@Override
	public int getVersionCode() {
		return version == null ? 0 : version.getVersionCode();
	}

	@Override
	public long getSize() {
		return version == null ? 0 : version.getSize();
	}

	@Override
	public JSONObject asJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(LocalAppInfo.PACKAGE_NAME, getPackageName());
			json.put(LocalAppInfo.VERSION_CODE, getVersionCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(name);
		dest.writeString(iconUrl);
		dest.writeString(dataurl);
		dest.writeLong(getAppDataSize());
		dest.writeLong(getZipedAppDataSize());
		dest.writeParcelable(version, flags);
	}

	public static final Parcelable.Creator<CloudAppInfo> CREATOR = new Parcelable.Creator<CloudAppInfo>() {
		@Override
		public CloudAppInfo createFromParcel(Parcel in) {
			CloudAppInfo app = new CloudAppInfo();
			app.packageName = in.readString();
			app.name = in.readString();
			app.iconUrl = in.readString();
			app.dataurl = in.readString();
			app.appDataSize = in.readLong();
			app.zipedDataSize = in.readLong();
			app.version = in.readParcelable(Version.class.getClassLoader());
			return app;
		}

		@Override
		public CloudAppInfo[] newArray(int size) {
			return new CloudAppInfo[size];
		}
	};
}
