/*
 * Builds the checksum request that lists each local main event with its local id, server id and a
 * content hash, and removes duplicate local events along the way. buildChecksumRequest walks the
 * DAO's events and skips third-party calendars and events that have an original id. It hashes the
 * rest with buildEventChecksumCode and deletes each later event whose hash matches an earlier one.
 * While walking, it records server-to-local id pairs in TaskCache for the restore side, and it
 * appends the stored version setting last.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.impl;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cache.TaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.ChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.CalendarAccountManager;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Attendee;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Event;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Reminder;
import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ChecksumUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class MainEventChecksumBuilder implements ChecksumBuilder {
	private CalendarDao dao = new CalendarDaoImpl();

	/**
	 * Task whose cancel flag is checked once for each event that passes the skip tests.
	 */
	private Task superTask;

	/**
	 * total and cur are reset on every non-empty run and feed the progress callbacks.
	 */
	private int total;

	private int cur;

	public MainEventChecksumBuilder(Task task) {
		this.superTask = task;
	}

	@Override
	public EventChecksumRequest buildChecksumRequest(StepProgressListener progressListener) throws JSONException {
		return buildChecksumRequest(progressListener, null);
	}

	@Override
	public EventChecksumRequest buildChecksumRequest(StepProgressListener progressListener, EventChecksumRequest checksum) throws JSONException {
		// A null request is replaced with a new one, so callers can either extend an existing
		// request or start a fresh one.
		if (checksum == null) {
			checksum = new EventChecksumRequest();
		}

		checksum.getMainEventNode();

		List<Event> eventList = dao.queryEvents();
		if (eventList != null && eventList.size() > 0) {
			total = eventList.size();
			cur = 0;
			Set<String> checksums = new HashSet<String>();
			List<Long> willDeleteCids = new ArrayList<Long>();
			for (Event event : eventList) {
				// Progress is reported for every event, including the ones skipped just below, so
				// the reported counts run from 0 to total - 1 on a full pass.
				progressListener.onStepProgress(cur++, total, null);
				// skip third-party calendars and sub events
				boolean isThirdPartyCalendar = CalendarAccountManager.isThirdPartyCalendar(event.getCalendarId());
				if (isThirdPartyCalendar) {
					continue;
				}
				if (!TextUtils.isEmpty(event.getOriginalId())) {
					continue;
				}

				// Cancellation is checked after the skip tests. Breaking out still deletes the
				// duplicates found so far and still appends the version.
				if (superTask.isCancelled()) {
					break;
				}

				String code = buildEventChecksumCode(event);
				if (!TextUtils.isEmpty(code)) {
					// an event with the same checksum as an earlier one is a duplicate
					if (checksums.contains(code)) {
						// Only later duplicates are deleted, and the first event with a given hash
						// stays in the request. For example, if identical events 5 and 9 come in
						// that order, 5 is kept and 9 is deleted.
						willDeleteCids.add(event.get_id());
						continue;
					}
					checksums.add(code);
				}
				// An empty code skips the duplicate check, but the event is still added.
				checksum.addMainEventChecksum(event.get_id(), event.getSid(), code);
				// Only positive server ids are cached.
				if (event.getSid() != null && event.getSid() > 0) {
					TaskCache.putEventCid(event.getSid(), event.get_id());
				}

			}
			// Deletions run after the walk, so the database is not changed while events are still
			// being hashed.
			if (!willDeleteCids.isEmpty()) {
				for (Long cid : willDeleteCids) {
					dao.deleteEventById(cid);
				}
			}
		}

		// The version setting defaults to 0 and is added even when there are no events.
		int version = SettingTools.readInt("version", 0);
		checksum.addVersionChecksum(version);

		return checksum;
	}

	/**
	 * Joins labelled field values into one string and hashes its UTF-8 bytes. A null text field
	 * becomes empty, a null access level or availability becomes 0, and a null attendee-data or
	 * status flag becomes 1, so a null hashes the same as that default. Calendar id, time zone and
	 * all-day are not included.
	 */
	private String buildEventChecksumCode(Event event) {
		StringBuilder strb = new StringBuilder();
		strb.append("title:" + (event.getTitle() == null ? "" : event.getTitle()));
		strb.append("location:" + (event.getEventLocation() == null ? "" : event.getEventLocation()));
		strb.append("desc:" + (event.getDescription() == null ? "" : event.getDescription()));
		strb.append("start:" + (event.getDtStart() == null ? "" : event.getDtStart()));
		strb.append("end:" + (event.getDtEnd() == null ? "" : event.getDtEnd()));

		strb.append("duration:" + (event.getDuration() == null ? "" : event.getDuration()));
		strb.append("access_level:" + (event.getAccessLevel() == null ? 0 : event.getAccessLevel()));
		strb.append("availability:" + (event.getAvailability() == null ? 0 : event.getAvailability()));
		strb.append("has_attendee_data:" + (event.getHasAttendeeData() == null ? 1 : event.getHasAttendeeData()));
		strb.append("eventStatus:" + (event.getEventStatus() == null ? 1 : event.getEventStatus()));
		strb.append("organizer:" + (event.getOrganizer() == null ? "" : event.getOrganizer()));
		strb.append("rrul:" + (event.getrRule() == null ? "" : event.getrRule()));
		List<Attendee> attendees = event.getAttendees();
		if (attendees != null) {
			strb.append(getAttendCheckSumString(attendees));
		}
		List<Reminder> reminders = event.getReminders();

		if (reminders != null) {
			strb.append(getAlertCheckSumString(reminders));
		}

		byte[] adlerData = null;
		try {
			adlerData = strb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this platform-default fallback is not expected to
			// run.
			adlerData = strb.toString().getBytes();
		}
		// adler32 followed by crc32 of the same bytes
		return ChecksumUtil.adler32(adlerData) + "" + ChecksumUtil.crc32(adlerData);
	}

	/**
	 * Builds one string per attendee and sorts them, so the order of the list does not change the
	 * checksum. ArrayList.toString then renders the sorted strings as a bracketed, comma-separated
	 * list.
	 */
	private String getAttendCheckSumString(List<Attendee> attendees) {
		List<String> result = new ArrayList<String>();

		for (Attendee attendee : attendees) {
			StringBuilder sbuilder = new StringBuilder();

			sbuilder.append("n:" + (attendee.getAttendeeName() == null ? "" : attendee.getAttendeeName()));
			sbuilder.append("e:" + (attendee.getAttendeeEmail() == null ? "" : attendee.getAttendeeEmail()));
			sbuilder.append("s:" + (attendee.getAttendeeStatus() == null ? "" : attendee.getAttendeeStatus()));
			sbuilder.append("r:" + (attendee.getAttendeeRelationship() == null ? "" : attendee.getAttendeeRelationship()));
			sbuilder.append("t:" + (attendee.getAttendeeType() == null ? "" : attendee.getAttendeeType()));

			result.add(sbuilder.toString());
		}
		Collections.sort(result); // keep the check sum datas ordely....

		return "attend:" + result.toString();
	}

	/**
	 * Reminders follow the same scheme. For example, 5-minute and 10-minute reminders with method
	 * 1 give min:5mth:1 and min:10mth:1, which sort as text into alert:[min:10mth:1, min:5mth:1]
	 * because '1' sorts before '5'.
	 */
	private String getAlertCheckSumString(List<Reminder> reminders) {
		List<String> result = new ArrayList<String>();

		for (Reminder alert : reminders) {
			StringBuilder sbuilder = new StringBuilder();

			sbuilder.append("min:" + (alert.getMinute() == null ? "" : alert.getMinute()));
			sbuilder.append("mth:" + (alert.getMethod() == null ? "" : alert.getMethod()));

			result.add(sbuilder.toString());
		}

		Collections.sort(result);

		return "alert:" + result.toString();
	}

}
