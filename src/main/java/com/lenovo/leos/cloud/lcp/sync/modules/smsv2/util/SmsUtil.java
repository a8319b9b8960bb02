/*
 * Static helpers for SMS sync: they normalize phone numbers, build SQL selection fragments from
 * conversations, a time range and a keyword, build JSON request bodies and service URI rollers,
 * and compute a checksum key that identifies a message. They also count messages, locally through
 * SmsDaoV2Impl and on the server through HttpRequestMachine. A write-permission probe inserts a
 * test message through a content provider batch and then deletes it.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.util.CrcAdlerUtil;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.SmsDaoV2;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.SmsDaoV2Impl;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.SmsConversation;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SmsUtil {
	private SmsUtil() {
	}

	/**
	 * Separator placed between the quoted items of the IN lists built below.
	 */
	public static final String ARRAY_SPLITE = ",";
	/**
	 * Concatenates the adler32 result and then the crc32 result of the key's UTF-8 bytes into one
	 * string; null or empty input is returned unchanged.
	 */
	private static String buildAdlerCrcKey(String strKey) {

		if (!TextUtils.isEmpty(strKey)) {
			byte[] bytes = getBytes(strKey);
			StringBuilder s = new StringBuilder();
			s.append(CrcAdlerUtil.adler32(bytes)).append(CrcAdlerUtil.crc32(bytes));
			strKey = s.toString();
		}
		return strKey;

	}

	/**
	 * Pairs the SMS server address from LDSUtil with the given request path and the current
	 * LenovoId; doQuerySmsCloudCount uses it with "pcs/v3/total".
	 */
	public static BizURIRoller getSmsURIRoller(String requestUrl) {
		LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
		// 初始化服务URI的计算器
		return new BizURIRoller(LDSUtil.getSmsServer(),
				requestUrl, lenovoId, "sms.cloud.example");
	}

	/**
	 * The key covers the normalized address, the date truncated to whole seconds, the body text
	 * and the type, and is then reduced to a checksum string by buildAdlerCrcKey.
	 */
	public static String getSmsUid(Sms sms) {

		StringBuilder sb = new StringBuilder();
		String tempAddress = SmsUtil.formatPhone(sms.getAddress());
		sb.append("address:{" + tempAddress + "}");
		// Dividing and then multiplying by 1000 drops the milliseconds: 1500123456789 becomes
		// 1500123456000, so two copies that differ only in milliseconds get the same key.
		sb.append("date:{" + sms.getDate() / 1000 * 1000 + "}");
		sb.append("body:{"
				+ sms.getBody() == null ? "" : new StringBuilder()
				.append(sms.getBody()).append("}").toString());
		sb.append("type:{" + sms.getType() + "}");
		return buildAdlerCrcKey(sb.toString());

	}

	/**
	 * 将手机号  去掉非英文和数字的字符 包括去掉+86 用于对比
	 */
	public static String formatPhone(String phone) {
		// Null or empty input is returned as is; "+86" is removed only as a prefix, and then every
		// character that is not an ASCII letter or digit is removed, so "+86 138-0013-8000"
		// becomes "13800138000".
		if (!TextUtils.isEmpty(phone)) {
			String tempAddress = phone;
			String otherNum = "+86";
			if (phone.startsWith(otherNum)) {
				tempAddress = phone.substring(otherNum.length());
			}
			tempAddress = tempAddress.replaceAll("[^a-zA-Z0-9]", "");
			phone = tempAddress;
		}
		return phone;
	}
	/**
	 * 
	 * @param list 查找的列表  可以为空
	 */
	public static boolean isBlackListContainsPhone(List<String> list, String phone) {
		// Only the phone is normalized, so the list entries must already be in formatPhone form to
		// match.
		if (list != null && !list.isEmpty() && list.contains(formatPhone(phone))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns "" for a null or empty list, so callers must handle having no clause at all.
	 */
	public static String buildSmsAddressWhere(List<SmsConversation> conversations) {

		if (conversations == null || conversations.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(" address in ( ");
		// Each conversation adds three literals: the normalized address, the normalized address
		// with "+86" in front, and the raw address; "+86 138" gives " address in (
		// '138','+86138','+86 138' ) ".
		for (int i = 0; i < conversations.size(); i++) {
			// A separator comes before every conversation except the first, and separators inside
			// an item sit only between its three literals, so there is no trailing comma.
			if (i > 0) {
				sb.append(SmsUtil.ARRAY_SPLITE);
			}
			SmsConversation sc = conversations.get(i);
			String formatAddress = SmsUtil.formatPhone(sc.getAddress());
			sb.append("'");
			sb.append(formatAddress);
			sb.append("'");
			sb.append(SmsUtil.ARRAY_SPLITE);
			sb.append("'");
			sb.append("+86" + formatAddress);
			sb.append("'");
			sb.append(SmsUtil.ARRAY_SPLITE);
			sb.append("'");
			// 转义单引号，避免破坏SQL语句
			String rawAddress = sc.getAddress();
			sb.append(rawAddress == null ? null : rawAddress.replace("'", "''"));
			sb.append("'");

		}
		sb.append(" ) ");

		return sb.toString();
	}

	/**
	 * Builds " thread_id in ( '5','7' ) " with each thread id quoted; a null or empty list gives
	 * "".
	 */
	public static String buildSmsConversWhere(List<SmsConversation> conversations) {
		if (conversations == null || conversations.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(" thread_id in ( ");
		for (int i = 0; i < conversations.size(); i++) {
			if (i > 0) {
				sb.append(SmsUtil.ARRAY_SPLITE);
			}
			SmsConversation sc = conversations.get(i);

			sb.append("'");
			sb.append(sc.getThreadId());
			sb.append("'");

		}
		sb.append(" ) ");

		return sb.toString();
	}

	public static String buildTimeAndKeywordWhere(Long sTime, Long eTime, String keyword) {
		StringBuffer where = new StringBuffer();
		where.append(" 1=1 ");
		// The time filter applies only when both bounds are non-null and non-zero, and both bounds
		// are exclusive.
		if (sTime != null && eTime != null && sTime != 0 && eTime != 0) {
			where.append(" and date < ");
			where.append(eTime);
			where.append(" and date > ");
			where.append(sTime);
		}
		// Adds two placeholders, so the caller must bind the LIKE pattern first and the escape
		// character second.
		if (!TextUtils.isEmpty(keyword)) {
			where.append(" and body like ? escape ? ");
		}
		return where.toString();
	}

	/**
	 * stime and etime are sent when both are non-null, including zero, unlike the where builder
	 * above.
	 */
	public static String buildNearSmsListReq(Long sTime, Long eTime, String keyword, int limit, int offset) {
		JSONObject requestBody = new JSONObject();
		try {
			 String sortbyImportant = "false";
				if (sTime != null && eTime != null) {
					requestBody.put("stime", sTime);
					requestBody.put("etime", eTime);
				}
				// A null keyword sends sortby_important "false" with no keyword; "" sends "true"
				// with no keyword; any other text is sent as keyword with "false".
				if (keyword != null) {
					if ("".equals(keyword)) {
						sortbyImportant = "true";
					} else {
						requestBody.put("keyword", keyword);
					}
				}
			requestBody.put("sortby_important", sortbyImportant);
			requestBody.put("limit", limit);
			requestBody.put("offset", offset);
		} catch (JSONException e) {
			// put is not expected to fail with these values, so the checked exception is wrapped
			// in an unchecked one.
			throw new IllegalStateException(
					"Unexcepted JSONException occured", e);
		}
		return requestBody.toString();
	}

	/**
	 * Null gives null; any other object is converted with toString and encoded as UTF-8, which
	 * every Java platform supports.
	 */
	public static byte[] getBytes(Object s) {
		if (s == null) {
			return null;
		}
		byte[] bytes = null;
		String key = s.toString();
		try {
			bytes = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e);
			throw new IllegalArgumentException(e);
		}
		return bytes;
	}
	/**
	 * 查询云端短信条数
	 */
	public static int doQuerySmsCloudCount() {
		// -1 is returned when the count is unknown: a result other than "1", a network or JSON
		// failure, or a data value that is not an integer is logged and leaves -1.
		int cloudDataCount = -1;
		HttpRequestMachine machine = new HttpRequestMachine();

		try {
			String responseStr = machine.getForText(SmsUtil.getSmsURIRoller("pcs/v3/total"));

			JSONObject resultJson = new JSONObject(responseStr);
			String result = resultJson.getString("result");
			if (result != null && result.equals("1")) {
					String total = resultJson.getString("data");
					cloudDataCount = Integer.parseInt(total);
			}else{
				LogUtil.e("SMSUtil返回结果错误,result:"+result);
			}
			

		} catch (Exception e) {
			LogUtil.w(e);
		}
		return cloudDataCount;

	}
	/**
	 * 查询本地短信条数
	 * @return smsCount
	 */
	public static String doQueryLocalSmsNumber(List<String> blackList) {
		// Counts every local message by passing no selection and no arguments.
		SmsDaoV2 smsDao = new SmsDaoV2Impl();
		// 获取本地需要同步的条目
		int smsCount = smsDao.getSmsSize(null, null);
		return String.valueOf(smsCount);

	}

	public static String doQueryLocalSmsNumber() {

		return doQueryLocalSmsNumber(null);
	}
	/**
	 * 检测是否有写入权限
	 */
	public static boolean checkWriteSmsPermission(){
		// Inserts the dummy message built by initSms in one batch and deletes each inserted row by
		// the URI it returned.
		boolean success = false;
		Sms s=initSms();
		SmsDaoV2 dao = new SmsDaoV2Impl();
		List<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		dao.buildInsertSms2Opertions(ops, s);
		// commit logs and swallows batch errors and returns null, which takes the false path
		// below.
		ContentProviderResult[] result = SmsUtil.commit(ops);
		// 理想情况下应该都插入成功了
		try {
			if (result != null && result.length > 0) {
				for (ContentProviderResult c : result) {
					if (c != null && c.uri !=null) {
						ContextUtil.getContext().getContentResolver().delete(c.uri, null, null);
					}
				}
				// True once there is at least one result and all deletes have run; an exception
				// during a delete is logged and gives false.
				return true;
			}
		} catch (Exception ex) {

			LogUtil.e(ex);
		}
		return success;
	}
	/**
	 * Builds a sent message with date 0 and a fixed address and body, used only as the probe row.
	 */
	private static Sms initSms(){
		Sms s= new Sms();
		s.setAddress("1234567890");
		s.setBody("test");
		s.setDate(0L);
		s.setStatus(1);
		s.setType(Telephony.Sms.MESSAGE_TYPE_SENT);
		
		return s;
	}
	/**
	 * Applies the batch to the authority of SmsDaoV2.SMS_URI; the list must be an ArrayList
	 * because of the cast, and null is returned when the list is null or the batch throws.
	 */
	private static ContentProviderResult[] commit(
			List<ContentProviderOperation> operations) {
		ContentProviderResult[] result = null;
		if (operations != null) {

			try {
				result = ContextUtil.getContext().getContentResolver()
						.applyBatch(SmsDaoV2.SMS_URI.getAuthority(),
								(ArrayList<ContentProviderOperation>) operations);
			} catch (Exception e) {
				Log.e("ac", "SmsBatch->applyBatch" + e.getMessage());
			} finally {
				// Clearing in finally leaves the caller's list empty after both success and
				// failure.
				operations.clear();
			}
		}
		return result;
	}

	public static String formatAddress(String rawAddress, String address,
			int threadId) {
		// A raw address with a space after its first character makes the method look up the
		// thread's addresses and return them when that lookup is non-empty; otherwise it returns
		// the normalized address.
		if (!TextUtils.isEmpty(rawAddress) && rawAddress.indexOf(" ") > 0) {
			rawAddress.replaceAll(" ", SmsUtil.ARRAY_SPLITE);

			SmsDaoV2 smsDao = new SmsDaoV2Impl();

			String addresses = smsDao.getAddressesByThreadId(threadId);
			if (!TextUtils.isEmpty(addresses)) {
				return addresses;
			}
		}
		address = SmsUtil.formatPhone(address);
		return address;
	}
	public static boolean isLockedSms(String address){
		
		SmsDaoV2 smsDao = new SmsDaoV2Impl();
		// Counts locked messages whose address matches exactly; the address is bound as an
		// argument rather than spliced into the SQL.
		String where = "locked=1 and address=?";
		
		int lockedSmsCount = smsDao.getSmsSize(where, new String[]{address});
		
		if (lockedSmsCount > 0){
			return true;
		}
		return false;
	}
}
