/*
 * Helpers for contact cloud sync. They build a RawContact from a field and build contact-server
 * URLs for the current account. They ask the server for the cloud contact count and the data
 * version, returning -1 on failure instead of throwing. They also compose display names from
 * structured name JSON and queue delete operations for a raw contact.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.util;

import android.content.ContentProviderOperation;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Field;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class ContactUtil {
	/**
	 * Matches one CJK ideograph in the range U+4E00 to U+9FA5; it decides the name order below.
	 */
	private static final Pattern ZH_PATTERN = Pattern.compile("[\u4e00-\u9fa5]");

	private ContactUtil(){}

	/**
	 * Copies only the contact id, star flag and source id; every other RawContact member keeps its
	 * default.
	 */
	public static RawContact buildRawContact(Field f){
		RawContact rawContact = new RawContact();
		rawContact.cid = f.cid;
		rawContact.starred = f.stared;
		rawContact.sourceid = f.sid;
		return rawContact;
	}

	public synchronized static BizURIRoller getURIRoller(String buzzURL ) {
		return getURIRoller(buzzURL, true);
	}

	/**
	 * 请求联系人URL的构造器
	 */
	public synchronized static BizURIRoller getURIRoller(String buzzURL, boolean isGzip) {
		if(isGzip){
			// Appends a query string, so buzzURL must not already carry one; "v4/count.action"
			// becomes "v4/count.action?ys=true".
			buzzURL += "?ys=true";
		}
		LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
		// The LenovoId is read again on every call, so the URL follows the account that is current
		// at that moment.
		return new BizURIRoller(LDSUtil.getContactServer(), buzzURL, lenovoId,"sync.example");
	}

	public static int doQueryCloudContactNumber(){
		HttpRequestMachine httpMachine = new HttpRequestMachine();
		try {
			String responseStr = httpMachine.getForText(getURIRoller("v4/count.action"));
			JSONObject json = new JSONObject(responseStr);
			int result = json.optInt("result");
			if(result == 0){
				// The count arrives as a string; a non-numeric value throws, is caught below, and
				// the method returns -1.
				return Integer.parseInt(json.optString("count"));
			}else{
				LogUtil.e("ContactUtil 返回结果错误,result:"+result);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		// -1 covers both a nonzero result code and any exception, which keeps it apart from a real
		// count of 0.
		return -1;
	}

	public static String parseContactDisplayName(JSONObject jsonName){
		String displayName;
		if(jsonName == null){
			displayName = "";
			return displayName;
		}
		// Tests the whole JSON text, so a CJK character in any value, even the prefix, switches to
		// family-first order.
		boolean isContainsZhongwen = ZH_PATTERN.matcher(jsonName.toString()).find();
		if(isContainsZhongwen){
			// Family name comes first and the parts are joined with no separator: familyName "王"
			// and givenName "小明" give "王小明". The suffix is appended directly, and only the prefix
			// is separated by a space.
			displayName =  jsonName.optString("familyName") + jsonName.optString("middleName")
					+ jsonName.optString("givenName") + jsonName.optString("suffix");
			if(TextUtils.isEmpty(jsonName.optString("prefix")) == false)
				displayName = jsonName.optString("prefix") + " " + displayName;
		}else{
			// Given name comes first and the parts are joined with no spaces: givenName "John" and
			// familyName "Smith" give "JohnSmith". A prefix or suffix is added with a space.
			displayName =  jsonName.optString("givenName") + jsonName.optString("middleName")
					+ jsonName.optString("familyName");
			if(TextUtils.isEmpty(jsonName.optString("prefix")) == false)
				displayName = jsonName.optString("prefix") + " " + displayName;
			if(TextUtils.isEmpty(jsonName.optString("suffix")) == false)
				displayName = displayName + " " + jsonName.optString("suffix");
		}

		return displayName;
	}

	// ************查询服务器版本号*********//
	public static Long getServerVersion() {
		Long version;
		try {
			String buzzURL = "v4/version.action";
			LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
			// Builds the same URL as getURIRoller(buzzURL, false), without the gzip query.
			BizURIRoller roller = new BizURIRoller(LDSUtil.getContactServer(), buzzURL, lenovoId,"sync.example");
			HttpRequestMachine httpMachine = new HttpRequestMachine();
			String respString = httpMachine.getForText(roller);
			JSONObject respJson = new JSONObject(respString);
			// optLong gives 0 when "version" is missing, so 0 may mean the key was absent; -1
			// means an exception.
			version = respJson.optLong("version");
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			version = -1l;
		}
		return version;
	}

	public static void buildDeleteContactOperations(RawContactDao contactDao,
			List<ContentProviderOperation> ops, int rawContactId){
		// The raw-contact delete is queued before the deletes for its fields, so all of them go
		// into the same batch when committed.
		ops.add(contactDao.newDeleteOpertion(rawContactId));
		contactDao.buildDeleteAllFieldsOpertions(ops, rawContactId);
	}
}
