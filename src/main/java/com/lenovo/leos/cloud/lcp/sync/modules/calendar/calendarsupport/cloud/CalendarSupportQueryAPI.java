/*
 * Queries the calendar cloud service over HTTP for two read-only facts: the server's current
 * timestamp, and its counts of events, reminders and birthdays. Both calls do the same steps. They
 * build a URI roller from a relative path through CalendarSupportUtils, fetch text with the shared
 * HttpRequestMachine, and unwrap the JSON with CalendarSupportUtils.getJsonFromResponse. They then
 * time the call and log the raw response. Instances come only from the lazily created singleton,
 * so all callers share one machine.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.CalendarCloudInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.CalendarSupportUtils;

import java.io.IOException;

import org.json.JSONObject;

public final class CalendarSupportQueryAPI{


	/**
	 * One request machine is reused for every call made through the singleton.
	 */
	private HttpRequestMachine machine=new HttpRequestMachine();
	
	private CalendarSupportQueryAPI(){
	}
	
	
	
	/**
	 * 获取服务器返回的时间戳<br>
	 * 返回时间为空时抛出BusinessException
	 * @throws IOException 
	 */
	public long getLastModifyTime() throws IOException,BusinessException{
		long startTime=System.currentTimeMillis();
		BizURIRoller uriRoller=CalendarSupportUtils.buildURIRoller("v2/querymodifytime");
		String respStr=machine.getForText(uriRoller);
		// optString gives an empty string when currenttime is absent, and the check below turns
		// that into a BusinessException.
		String timeStr=CalendarSupportUtils.getJsonFromResponse(respStr).optString("currenttime");
		if(TextUtils.isEmpty(timeStr)){
			throw new BusinessException("服务器返回的时间为空");
		}
		long usingTime=System.currentTimeMillis()-startTime;
		LogUtil.d("调用获取服务器时间戳接口耗时"+usingTime+"毫秒，返回结果："+respStr);
		// The text is parsed as a decimal long, and a non-numeric value raises
		// NumberFormatException rather than BusinessException.
		return Long.valueOf(timeStr);
	}
	
	public CalendarCloudInfo getCloudInfo() throws IOException,BusinessException{
		long startTime=System.currentTimeMillis();
		CalendarCloudInfo info=new CalendarCloudInfo();
		BizURIRoller uriRoller=CalendarSupportUtils.buildURIRoller("v2/countinfo");
		String respStr=machine.getForText(uriRoller);
		JSONObject respJson=CalendarSupportUtils.getJsonFromResponse(respStr);
		// Missing fields fall back to the optLong/optInt default of zero, so a partial response
		// still yields an info object whose absent counts are zero.
		info.setVersion(respJson.optLong("event_version"));
		info.setEventCount(respJson.optInt("event_count"));
		info.setReminderCount(respJson.optInt("reminder_count"));
		info.setBirthdayCount(respJson.optInt("birthday_count"));
		long usingTime=System.currentTimeMillis()-startTime;
		LogUtil.d("调用获取日历云端数量接口耗时"+usingTime+"毫秒，返回结果："+respStr);
		return info;
	}
	
	private static CalendarSupportQueryAPI queryAPIInstance=null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized CalendarSupportQueryAPI getInstance(){
		if(queryAPIInstance==null){
			queryAPIInstance=new CalendarSupportQueryAPI();
		}
		return queryAPIInstance;
	}
	
	
}
