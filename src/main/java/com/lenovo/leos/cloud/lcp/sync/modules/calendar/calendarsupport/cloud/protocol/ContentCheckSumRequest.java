/*
 * Builds the checksum request body as a JSON object that holds a data array of sid/time items.
 * getDataRoot creates and attaches the array on first use, and addItem appends through it, so the
 * array exists after either call.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentCheckSumRequest extends BaseCalendarSupportProtocol{

	JSONObject root=new JSONObject();
	
	JSONArray data;
	

	/**
	 * 向data数组添加一项checkSum
	 * @param sid
	 * @param time
	 * @throws JSONException 
	 */
	public void addItem(Long sid,Long time) throws JSONException{
		data=getDataRoot();
		JSONObject item=new JSONObject();
		if(sid!=null){
			item.put("sid", sid);
		}
		if(time!=null){
			item.put("time", time);
		}
		// A null sid or time is left out, so an item can be an empty object.
		data.put(item);
	}
	
	
	/**
	 * 返回data数组，以便可以汇集一个list,然后add到jsonObject里,
	 * 注意调用此方法之后，必须要保证%data%最终存在一个数组对象，
	 * 即如果你没add到data里，那么得把data创建（加进去一个emptyArray）
	 * @throws JSONException 
	 */
	public JSONArray getDataRoot() throws JSONException{
		data=root.optJSONArray("data");
		if(data==null){
			data=new JSONArray();
			root.put("data", data);
		}
		return data;
	}
	
	/**
	 * Counts the items in the array cached by the last getDataRoot or addItem call.
	 */
	public int getCheckSumSize(){
		return data.length();
	}

	@Override
	protected Object getProtocolRoot() {
		return root;
	}
}
