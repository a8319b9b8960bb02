/*
 * Wraps the server's checksum reply, parsed from a JSON string, and lets callers walk its
 * server_modify and client_modify sid arrays with a visitor. Each walk visits entries in order and
 * stops early once onVisit returns false. A missing or empty array visits nothing. getResult reads
 * the result field and falls back to 2 when it is absent or not a number.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentCheckSumResponse  extends BaseCalendarSupportProtocol{

	JSONObject root=null;
	
	public ContentCheckSumResponse(String checkSumResponse) throws JSONException{
		root=new JSONObject(checkSumResponse);
	}
	
	public void tranverseServerModify(ContentCheckSumVisitor visitor){
		JSONArray serverModifyData=root.optJSONArray("server_modify");
		if(serverModifyData==null){
			return;
		}
		int len=serverModifyData.length();
		if(len==0){
			return;
		}
		Long sid=null;
		for(int i=0;i<len;i++){
			// optLong yields 0 for an entry that is not a number, so the visitor can receive 0 as
			// a sid.
			sid=serverModifyData.optLong(i);
			if(!visitor.onVisit(sid)){
				return;
			}
		}
	}
	
	public void tranverseClientModify(ContentCheckSumVisitor visitor){
		JSONArray clientModifyData=root.optJSONArray("client_modify");
		if(clientModifyData==null){
			return;
		}
		int len=clientModifyData.length();
		if(len==0){
			return;
		}
		Long sid=null;
		for(int i=0;i<len;i++){
			sid=clientModifyData.optLong(i);
			if(!visitor.onVisit(sid)){
				return;
			}
		}
	}
	
	public int getResult(){
		return root.optInt("result",2);
	}
	
	

	@Override
	protected Object getProtocolRoot() {
		return root;
	}
	
	public static interface ContentCheckSumVisitor{
		
		/**
		 * 访问一条修改数据
		 * @param sid:如果访问的是服务器的修改，那么sid为服务器的sid
		 * @return 如果返回true，则遍历继续
		 */
		boolean onVisit(Long sid);
	}

}
