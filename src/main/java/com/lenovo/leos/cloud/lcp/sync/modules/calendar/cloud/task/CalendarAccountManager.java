/*
 * Static registry of device calendars, rebuilt by each call to init. init reads the calendar table
 * and keeps only local calendars and Lenovo-account calendars. It indexes them by id and by a
 * "name_type" key, and makes sure a LOCAL "PC Sync" default calendar exists, inserting one if
 * needed. The lookup methods fall back to the default calendar. init must run first, because
 * before then the maps are null and every lookup throws NullPointerException.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task;

import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Calendar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日历日程账户管理器
 */
 public class CalendarAccountManager {
	private static final String TAG = "CalendarManager";
	/**
	 * Calendars with type LOCAL, except the one named "Zui Calendar", keyed by calendar id.
	 */
	private static Map<Long, Calendar> LocalCalendars = null;
	private static Map<Long, Calendar> LenovoCalendars = null;
	private static Map<String, Long> NameType2Cid = null;
	/**
	 * Id of the LOCAL "PC Sync" calendar, used as the fallback for lookups.
	 */
	private static Long DefaultCalendarCid = null;

	public static void init() throws ClientDbException {
		// All state is replaced on each call, so a second init discards earlier results.
		LocalCalendars = new HashMap<Long, Calendar>();
		LenovoCalendars = new HashMap<Long, Calendar>();
		NameType2Cid = new HashMap<String, Long>();
		DefaultCalendarCid = null;

		CalendarDao calendarDao = new CalendarDaoImpl();
		List<Calendar> calendars = calendarDao.queryCalendars();
		// A null query result is treated as a database failure, and the sync stops.
		if (calendars == null) {
			LogUtil.i("读写calendar表失败, 同步结束");
			throw new ClientDbException("读写calendar表失败, 同步结束");
		}

		for (Calendar c : calendars) {
			long calendarId = c.get_id();
			String accountName = c.getAccountName();
			String accountType = c.getAccountType();
			// Calendars with an empty account name or type cannot be classified and are skipped.
			if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountType)) {
				continue;
			}
			boolean bIsLocalCalendar;
			// Account types are compared case-insensitively. A LOCAL calendar named "Zui Calendar"
			// falls to the else branch and is skipped.
			if (accountType.equalsIgnoreCase("LOCAL")
					&& !accountName.equalsIgnoreCase("Zui Calendar")) {
				bIsLocalCalendar = true;
			} else if (accountType.equalsIgnoreCase("com.lenovo.lsf.account")) {
				bIsLocalCalendar = false;
			} else {
				Log.d(TAG, "an=" + accountName + ", at=" + accountType + " 非本地或联想帐号");
				continue;
			}

			// 默认日历
			if (accountName.equals("PC Sync")
					&& accountType.equalsIgnoreCase("LOCAL")) {
				DefaultCalendarCid = calendarId;
			}

			if (bIsLocalCalendar) {
				LocalCalendars.put(calendarId, c);
			} else {
				LenovoCalendars.put(calendarId, c);
			}
			// Two calendars with the same name and type share one key, and the later one wins.
			NameType2Cid.put(makeCalendarKey(accountName, accountType), calendarId);
		}

		// No default calendar was found, so one is inserted, and its new id becomes the fallback.
		if (DefaultCalendarCid == null) {
			// 插入默认日历
			Calendar c = new Calendar();
			c.setAccountName("PC Sync");
			c.setAccountType("LOCAL");
			c.setName("PC Sync");
			c.setDisplayName("PC Sync");
			try {
				DefaultCalendarCid = calendarDao.insertCalendar(c);
				LocalCalendars.put(DefaultCalendarCid, c);
				NameType2Cid.put(
						makeCalendarKey(c.getAccountName(), c.getAccountType()),
						DefaultCalendarCid);
			} catch (Exception e) {
				LogUtil.i("插入默认日历账户失败, 同步结束");
				throw new ClientDbException("插入默认日历账户失败, 同步结束");
			}
		}
	}

	/**
	 * True for any id in neither map, including null or an id unknown to the registry.
	 */
	public static boolean isThirdPartyCalendar(Long cid) {
		if (!LocalCalendars.containsKey(cid)
				&& !LenovoCalendars.containsKey(cid)) {
			return true;
		}
		return false;
	}

	/**
	 * Falls back to the default calendar, which after a successful init is always in
	 * LocalCalendars.
	 */
	public static Calendar getCalendar(Long cid) {
		Calendar c = LocalCalendars.get(cid);
		if (c == null) {
			c = LenovoCalendars.get(cid);
		}
		if (c == null) {
			c = LocalCalendars.get(DefaultCalendarCid);
		}

		return c;
	}

	/**
	 * Unknown, empty or non-positive mappings all return the default id. For example, ("x",
	 * "LOCAL") with no such calendar gives DefaultCalendarCid.
	 */
	public static Long getCid(String accountName, String accountType) {
		Long cid = null;
		if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType)) {
			cid = NameType2Cid.get(makeCalendarKey(accountName, accountType));
			if (cid == null || cid <= 0) {
				cid = DefaultCalendarCid;
			}
		} else {
			cid = DefaultCalendarCid;
		}

		return cid;
	}

	public static boolean isLenovoAccount(Long cid) {
		return LenovoCalendars.containsKey(cid);
	}

	public static String makeCalendarKey(String accountName, String accountType) {
		// Null parts become the text "null"; for example, "PC Sync" and "LOCAL" give "PC
		// Sync_LOCAL".
		return (new StringBuilder(String.valueOf(accountName))).append("_")
				.append(accountType).toString();
	}

}
