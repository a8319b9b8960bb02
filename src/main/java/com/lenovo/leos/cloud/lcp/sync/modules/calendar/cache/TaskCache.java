/*
 * Process-wide maps from server ids to client ids for calendars and events, held in synchronized
 * Hashtables. Entries last until clear() empties both maps.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cache;

import java.util.Hashtable;
import java.util.Map;

public final class TaskCache {
	private TaskCache(){}
	
	// <sid, cid>
	private static Map<Long,Long> calendarSid2cid = new Hashtable<Long, Long>();
	// <sid, cid>
	private static Map<Long,Long> eventSid2cid = new Hashtable<Long, Long>();
	
	// calendarcid with calendarsid
	public static void putCalendarCid(Long sid, Long cid){
		// Hashtable throws NullPointerException for a null sid or cid.
		calendarSid2cid.put(sid, cid);
	}
	
	public static Long getCalendarCid(Long sid){
		return calendarSid2cid.get(sid);
	}
	
	// eventcid with eventsid
	public static void putEventCid(Long sid, Long cid){
		eventSid2cid.put(sid, cid);
	}
	
	public static Long getEventCid(Long sid){
		// Returns null for a sid that was never stored.
		return eventSid2cid.get(sid);
	}
	
	public static void clear(){
		calendarSid2cid.clear();
		eventSid2cid.clear();
	}
}
