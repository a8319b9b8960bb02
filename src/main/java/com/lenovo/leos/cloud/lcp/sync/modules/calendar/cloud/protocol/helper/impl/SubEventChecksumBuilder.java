/*
 * Builds the checksum request for calendar events that point at an original event, meaning events
 * with a non-empty original id. buildChecksumRequest loads every local event through the DAO and
 * skips those with no original id. For each remaining event it hashes the event's own fields, its
 * parent's server id and start time, and its sorted attendees and reminders. Each fingerprint is
 * added under the event's local and server ids, and the server-to-local id pair is cached in
 * TaskCache. The sync request builder and response handler later read that cache to turn server
 * ids back into local rows. A version checksum read from settings is appended last.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.impl;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cache.TaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.ChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.privatedata.PrivateDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Attendee;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Event;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Reminder;
import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ChecksumUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class SubEventChecksumBuilder implements ChecksumBuilder {

    private Context context = ContextUtil.getContext();
    private CalendarDao dao;
    private Task superTask;//任务
    /**
     * Drive the progress callback and are reset at the start of each build.
     */
    private int total, cur;
    private CalendarDao calendarDao;

    public SubEventChecksumBuilder(Task superTask) {
        assert context != null;
        this.dao = new CalendarDaoImpl();
        this.superTask = superTask;
        this.calendarDao = new CalendarDaoImpl();
    }

    @Override
    public EventChecksumRequest buildChecksumRequest(StepProgressListener stepProgressListener) throws JSONException {
        return buildChecksumRequest(stepProgressListener, null);
    }

    @Override
    public EventChecksumRequest buildChecksumRequest(StepProgressListener stepProgressListener,EventChecksumRequest checksum) throws JSONException {
        if (null == checksum) {
            checksum = new EventChecksumRequest();
        }
        checksum.getSubEventNode();
        List<Event> eventList = dao.queryEvents();
        // A null or empty event list adds no sub-event entries, but the node check and the version
        // checksum below still run.
        if (eventList != null && eventList.size() > 0) {
            total = eventList.size();
            cur = 0;
            for (Event event : eventList) {
                // Progress is reported before the original-id filter, so total counts every event,
                // not only sub-events; e.g. 10 events with 3 sub-events still report 0 through 9
                // out of 10.
                stepProgressListener.onStepProgress(cur++, total, null);
                if(TextUtils.isEmpty(event.getOriginalId())){//查询出所有的子事件的集合
                    continue;
                }
                // On cancellation the loop stops, and the request keeps only the entries added so
                // far plus the version checksum.
                if (!superTask.isCancelled()) {
                    String eventChecksumCode = buildSubEventChecksumCode(event);
                    checksum.addSubEventChecksum(event.get_id(), event.getSid(), eventChecksumCode);
                    // Only positive server ids are cached, so an event with no server id yet gets
                    // no mapping for later server-id lookups.
                    if (event.getSid() != null && event.getSid() > 0)
                        TaskCache.putEventCid(event.getSid(), event.get_id());
                }else{
                    break;
                }
            }
        } 
        if(!checksum.hasExistSubEventNode()){//表示不存在
            checksum.getSubEventChecksumSize();//需要绕一下，否则没没有subEventNode的json数据
        }
        
        //添加version，加入一个版本号的checksum code
        int calendarVersion = SettingTools.readInt("version",0);
        checksum.addVersionChecksum(calendarVersion);
        return checksum;
    }


    /**
     * Joins labelled fields in a fixed order, then hashes the UTF-8 bytes; Long.parseLong throws
     * NumberFormatException for a non-numeric original id, and that escapes buildChecksumRequest.
     */
    private String buildSubEventChecksumCode(Event event) {
        StringBuilder strb = new StringBuilder();
        Long eventSid = PrivateDBHelper.getEventSID(LsfWrapper.getUserName(), Long.parseLong(event.getOriginalId()));
        Event sourceEvent = calendarDao.queryEventById(Long.parseLong(event.getOriginalId()));
        
        // The parent's server id and start time are part of the key, so changing either one
        // changes the fingerprint of every event that points at that parent, even when the event
        // itself is unchanged.
        strb.append("srcid:" + (null == eventSid ? "" : eventSid));
        strb.append("srctime:" + (sourceEvent == null || sourceEvent.getDtStart()==null ? "" : sourceEvent.getDtStart()));
        strb.append("title:" + (null == event.getTitle() ? "" : event.getTitle()));
        strb.append("location:" + (null == event.getEventLocation() ? "" : event.getEventLocation()));
        strb.append("desc:" + (null == event.getDescription() ? "" : event.getDescription()));
        strb.append("start:" + (null == event.getDtStart() ? "" : event.getDtStart()));
        strb.append("end:" + (null == event.getDtEnd() ? "" : event.getDtEnd()));
        strb.append("duration:" + (null == event.getDuration() ? "" : event.getDuration()));
        // Missing numeric fields fall back to fixed values, so null and the default hash alike: a
        // null access level and 0 both give access_level:0, and has_attendee_data and eventStatus
        // default to 1.
        strb.append("access_level:" + (null == event.getAccessLevel() ? 0 : event.getAccessLevel()));
        strb.append("availability:" + (null == event.getAvailability() ? 0 : event.getAvailability()));
        strb.append("has_attendee_data:" + (null == event.getHasAttendeeData() ? 1 : event.getHasAttendeeData()));
        strb.append("eventStatus:" + (null == event.getEventStatus() ? 1 : event.getEventStatus()));
        strb.append("organizer:" + (null == event.getOrganizer() ? "" : event.getOrganizer()));
        
        // A null list appends nothing, while an empty list appends attend:[] or alert:[], so the
        // two cases produce different checksums.
        List<Attendee> attendees = event.getAttendees();
        if (attendees != null) {
            strb.append(getAttendCheckSumString(attendees));
        }

        List<Reminder> reminders = event.getReminders();
        if (reminders != null) {
            strb.append(getAlertCheckSumString(reminders));
        }
     
        // UTF-8 is always supported by Java, so the platform-charset fallback is only a formality
        // for the checked exception.
        byte[] bytes = null;
        try {
            bytes = strb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = strb.toString().getBytes();
        }
        // The result is the Adler-32 value followed directly by the CRC-32 value of the same
        // bytes, with no separator.
        return new StringBuilder().append(ChecksumUtil.adler32(bytes)).append(ChecksumUtil.crc32(bytes)).toString();
    }
    
    /**
     * 获取参会人的校验数据串，格式为：attend:[n:...e:...s:...r:...t:..., ...]
     */
    private String getAttendCheckSumString(List<Attendee> attendees){
        // One string per attendee, sorted afterwards, so the checksum does not depend on the order
        // the DAO returns attendees in.
        List<String> list = new ArrayList<String>();
        StringBuilder strb = null;
        for(Attendee attndee:attendees){
            
            strb = new StringBuilder();
            strb.append("n:" + (null == attndee.getAttendeeName() ? "" : attndee.getAttendeeName())).append("e:" + (null == attndee.getAttendeeEmail() ? "" : attndee.getAttendeeEmail())).append(
                    "s:" + (null == attndee.getAttendeeStatus() ? "" : attndee.getAttendeeStatus())).append("r:" + (null == attndee.getAttendeeRelationship() ? "" : attndee.getAttendeeRelationship())).append(
                            "t:" + (null == attndee.getAttendeeType() ? "" : attndee.getAttendeeType()));
            list.add(strb.toString());
        }
        Collections.sort(list);
        // List.toString renders the sorted entries as [x, y], which gives the bracketed format
        // described above.
        return "attend:" + list.toString();
    }

    /**
     * Follows the attendee scheme, producing alert:[min:<minutes>mth:<method>, ...]; the sort is
     * textual, so min:10 comes before min:5, which is fine because only a stable order matters.
     */
    private String getAlertCheckSumString(List<Reminder> reminders) {
        List<String> list = new ArrayList<String>();
        StringBuilder strb = null;
        for (Reminder alert : reminders) {
            strb = new StringBuilder();
            strb.append("min:" + (null == alert.getMinute() ? "" : alert.getMinute())).append("mth:" + (null == alert.getMethod() ? "" : alert.getMethod()));
            list.add(strb.toString());
        }
        Collections.sort(list);
        return "alert:" + list.toString();
    }

}
