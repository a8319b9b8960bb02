/*
 * Shared helpers for calendar sync: building server URIs, reading the server's calendar version,
 * resetting local sync state and fingerprinting local events. buildURIRoller is where an endpoint
 * path gets the common query flag, the calendar server address and the current account id;
 * getCalendarVersion uses it for a gzip-compressed JSON GET. getLocalEventCrc reads events through
 * CalendarDaoImpl, either all at once or in pages. getEventsCRC reduces them to one CRC32 string
 * that depends on each listed event field plus every attendee and reminder.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.utils;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.util.CrcAdlerUtil;
import com.lenovo.leos.cloud.lcp.common.util.GzipUtil;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.privatedata.PrivateDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Attendee;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Event;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Reminder;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds static members only; the private constructor keeps the class from being instantiated.
 */
public class CalendarUtil {

    private CalendarUtil(){

    }

    /**
     * Example: "v1/version.action" becomes "v1/version.action?ys=true", and a null path becomes
     * "null?ys=true" through String.valueOf. A path that already has a query string would get a
     * second "?".
     */
    public static BizURIRoller buildURIRoller(String buzzURL){

        //添加日程服务器的通用参数
        String url = new StringBuilder(String.valueOf(buzzURL))
                .append("?").append("ys=true").toString();

        // The account id is read on every call, so each URI uses whichever account LcpConfigHub
        // holds at that moment.
        LenovoId lenovoId = LcpConfigHub.init().getLenovoId();

        return new BizURIRoller(LDSUtil.getCalendarsServer(), url, lenovoId,
                        "contact.cloud.example");
    }

    /**
     * 获取日程最新版本号
     * @return version
     * @throws IOException
     * @throws BusinessException
     */
    public static int getCalendarVersion() throws IOException, BusinessException {
        HttpRequestMachine httpClient = new HttpRequestMachine();

        URIRoller uriRoller = CalendarUtil.buildURIRoller("v1/version.action");
        try {
            // The reply body must be gzip-compressed UTF-8 JSON. Failures while reading or
            // unzipping propagate as IOException.
            String resultJsonStr = new String(GzipUtil.ungzip(httpClient.getForBytes(uriRoller)), "UTF-8");
            JSONObject resultJson = new JSONObject(resultJsonStr);
            // optInt returns 0 for a missing key. A reply without "result" therefore passes this
            // check, and a reply without "version" yields version 0.
            if (resultJson == null
                    || resultJson.optInt("result") != 0) {
                throw new BusinessException("getCalendarVersion response:" + resultJsonStr);
            }
            return resultJson.optInt("version");
        } catch (JSONException e) {
            throw new BusinessException(e);
        }

    }
    
    /**
     * 重置日程同步数据状态
     */
    public static void resetCalendarSyncState() {
        // The saved version is set to 0 before the private database is cleared. If clearing
        // throws, the stack trace is printed and the version reset still stands.
        SettingTools.saveInt("version", 0);// 清空版本号
        try {
            PrivateDBHelper.clearData();// 清空存放同步日程数据的私有数据库
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取本地日程数据的Checksum
     * @param partSize 分片大小（不大于0表示不分片）
     * @return
     */
    public static String getLocalEventCrc(int partSize){
        CalendarDao calendarDao = new CalendarDaoImpl();
        if (partSize > 0) {
            StringBuilder localEventCrcBuilder = new StringBuilder();

            // Example with partSize 100 and 250 events: pages at offsets 0, 100 and 200 read 100,
            // 100 and 50 events. The short last page ends the loop, and the joined per-event CRCs
            // are hashed once. With exactly 200 events, a third query reads nothing, which also
            // ends the loop.
            int offset = 0;
            int size = partSize;

            while (true) {
                List<Event> queryEvents = calendarDao.queryEvents(offset, size);

                int readSize = 0;
                // A null page counts as zero events, so it ends the loop like an empty page.
                if (queryEvents != null) {
                    readSize = queryEvents.size();
                    
                    if (readSize != 0) {//还有数据需要读取分片校验码
                        String crc = getEventsCRC(queryEvents);
                        localEventCrcBuilder.append(crc);
                    }
                }
                
                //当前分片数据不足分片尺寸大小，说明已读取全量本地数据，返回全量CRC校验码
                if (readSize < size){
                    String localEventCrc = localEventCrcBuilder.toString();
                    // With no local events at all, this hashes an empty byte array, whereas the
                    // unpaged branch returns an empty string. getBytes uses the platform default
                    // charset.
                    return CrcAdlerUtil.crc32(localEventCrc.getBytes());
                }
                
                //当前分片数据满足分片尺寸大小（说明还有本地数据没有读完），更新读取索引
                offset += size;
            }
        } else {
        	// Loads every event in one query. A null or empty list leaves the result as the empty
        	// string.
        	String localEventCrc = "";
    		List<Event> lEvents = calendarDao.queryEvents();
    		if (lEvents != null && !lEvents.isEmpty()){
    			String eventsCRC = getEventsCRC(lEvents);
    			localEventCrc  = CrcAdlerUtil.crc32(eventsCRC.getBytes());
    		}
    		return localEventCrc;
        }
    }
    
    
    /**
     * 获取事件列表的CRC校验码
     * @param events
     * @return
     */
    private static String getEventsCRC(List<Event> events){
    	// Each event adds its own CRC32 string, so the output joins per-event checksums in query
    	// order.
    	StringBuilder eventsCRCSb = new StringBuilder();
    	for (Event event : events){
    		StringBuilder eventSb = new StringBuilder();
    		// Fields are joined without separators. Changing their order, or adding or removing a
    		// field, changes every event's checksum.
    		eventSb.append(event.get_id())
    			   .append(event.getTitle())
    			   .append(event.getEventLocation())
    			   .append(event.getDtStart())
    			   .append(event.getDtEnd())
    			   .append(event.getDescription())
    			   .append(event.getDuration())
    			   .append(event.getHasAttendeeData())
    			   .append(event.getAccessLevel())
    			   .append(event.getAvailability())
    			   .append(event.getEventTimezone())
    			   .append(event.getAllDay())
    			   .append(event.getrRule())
    			   .append(event.getCalendarId());
    		
    		List<Attendee> attendees = event.getAttendees();
    		// Attendees and reminders contribute their toString output in list order, so changes
    		// to either toString or the list order alter the checksum.
    		for (Attendee attendee : attendees){
    			eventSb.append(attendee.toString());
    		}
    		
    		List<Reminder> reminders = event.getReminders();
    		for (Reminder reminder : reminders){
    			eventSb.append(reminder.toString());
    		}
    		eventsCRCSb.append(CrcAdlerUtil.crc32(eventSb.toString().getBytes()));
    		
    	}
    	return eventsCRCSb.toString();
    }

    public static String replaceNullStr(String str){
        // Turns null into an empty string and returns any other value unchanged.
        return str == null ? "" : str;
    }
}
