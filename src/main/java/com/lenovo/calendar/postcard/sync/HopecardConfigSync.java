/*
 * Fetches the postcard ("hopecard") configuration from a remote JSON service and stores it locally
 * through PostcardManager. Each of the three public entry points reads a "ret"/"msg"/"data"
 * envelope and continues only when ret is 0 and msg is "ok"; "data" is parsed again as its own
 * JSON object. The stored "hopecard_uptime_ssl" value links the calls: initStaticData and
 * syncConfig save the server's uptime, and syncConfig and checkUpdateStatus send it back.
 * checkUpdateStatus either triggers a full syncConfig or applies only hit counts and rules.
 */
package com.lenovo.calendar.postcard.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.calendar.util.HttpUtils2;
import com.lenovo.calendar.util.PrefUtils;
import com.lenovo.calendar.postcard.model.Channel;
import com.lenovo.calendar.postcard.model.ContentInfo;
import com.lenovo.calendar.postcard.storage.PostcardManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HopecardConfigSync {
	/**
	 * Turns a JSON array string into one quoted, comma-separated value. It takes the text between
	 * the first "[" and the last "]" and strips every double quote. Null or empty input gives "".
	 * With no "]" the text runs to the end, and with no "[" it starts at index 0.
	 */
	private static String formatRankList(String rankJson){
		String rankList = "";
		if(rankJson!=null && !"".equals(rankJson)){
			int open = rankJson.indexOf("[");
			int close = rankJson.lastIndexOf("]");
			if(close==-1){
				close = rankJson.length();
			}
			// For example, ["3","1"] gives open 0 and close 8, so substring(1,8) is "3","1". With
			// the quotes removed this becomes 3,1, and the stored result is '3,1'.
			rankList = "'"+rankJson.substring(open+1,close).replace("\"","")+"'";		
		}
		Log.i("Hopecard","parseRankList:"+rankList);
		return rankList;
	}
	/**
	 * Applies a rule object: the recommend list, the channel order and the content order for each
	 * channel. A missing key or a non-int id inside content-rule throws JSONException to the
	 * caller.
	 */
	private static void parseRule(Context context,JSONObject jObjRule)
			throws JSONException { 
		
		PostcardManager localData = new PostcardManager(context);
		
		// 0:解析推荐
		if (jObjRule.has("recommend-rule")) {
			PostcardManager.saveString(context, "hopecard_recommend",formatRankList(jObjRule.getString("recommend-rule")));
		} else {
			// An absent recommend rule clears the stored value. An absent channel-rule keeps the
			// previous ranking.
			PostcardManager.saveString(context, "hopecard_recommend","");
		}

		// 1:解析栏目优先级规则
		if (jObjRule.has("channel-rule")) {
			PostcardManager.saveString(context, "hopecard_channel_rank",formatRankList(jObjRule.getString("channel-rule")));
		}
	
		// 2:栏目内容优先级
		if (jObjRule.has("content-rule")) {
			JSONArray jArrContentRule = jObjRule.getJSONArray("content-rule");
			// Only id and the formatted content string are set on each Channel. Its other fields
			// keep their defaults.
			List<Channel> list = new ArrayList<Channel>();
			for (int i = 0; i < jArrContentRule.length(); i++) {
				JSONObject obj = jArrContentRule.getJSONObject(i);
				Channel channel = new Channel();
				channel.setId(obj.getInt("id"));
				channel.setContent(formatRankList(obj.getString("content")));
				list.add(channel);
			}
			localData.saveChannels(list);// 更新优先级和内容
		}
	}
	/**
	 * Parses the channel and content lists under "hope-info". Either list may be absent, and then
	 * it is skipped.
	 */
	private static void parseInfo(Context context,JSONObject jObjInfo)
			throws JSONException {
		PostcardManager localData = new PostcardManager(context);
		// 3:解析栏目列表
		if (jObjInfo.has("channel-list")) {
			List<Channel> channelList = new ArrayList<Channel>();
			JSONArray jArrChannel = jObjInfo.getJSONArray("channel-list");
			for (int i = 0; i < jArrChannel.length(); i++) {
				JSONObject obj = jArrChannel.getJSONObject(i);
				channelList.add(parseChannel(obj));
			}
			// The fully parsed channel list goes to deleteChannels. Contents are saved afterwards,
			// in a separate call.
			localData.deleteChannels(channelList);
		}
		// 4:解析内容列表
		if (jObjInfo.has("content-list")) {
			List<ContentInfo> contentList = new ArrayList<ContentInfo>();
			JSONArray jArrContent = jObjInfo.getJSONArray("content-list");
			for (int i = 0; i < jArrContent.length(); i++) {
				JSONObject obj = jArrContent.getJSONObject(i);
				contentList.add(parseContent(obj));
			}
			localData.saveContents(contentList);
		}
	}
	/**
	 * Sets only the keys present in obj, so a partial JSON object leaves the other Channel fields
	 * at their defaults. A present key of the wrong type throws JSONException.
	 */
	private static Channel parseChannel(JSONObject obj)
			throws JSONException{
		Channel channel = new Channel();
		if (obj.has("id"))
			channel.setId(obj.getInt("id"));
		if (obj.has("name"))
			channel.setName(obj.getString("name"));
		if (obj.has("rank"))
			channel.setRank(obj.getInt("rank"));
		if (obj.has("subnum"))
			channel.setSubNum(obj.getInt("subnum"));
		if (obj.has("thumbnails"))
			channel.setThumbnails(obj.getString("thumbnails"));
		if (obj.has("status"))
			channel.setStatus(obj.getInt("status"));
		if(obj.has("data"))
			channel.setData(obj.getLong("data"));
		return channel;
	}
    /**
     * Same per-key pattern as parseChannel. It is public so other callers can parse a single
     * content entry.
     */
    public static ContentInfo parseContent(JSONObject obj)
			throws JSONException {
		ContentInfo content = new ContentInfo();
		if (obj.has("id"))
			content.setId(obj.getInt("id"));
		if (obj.has("cid"))
			content.setCid(obj.getInt("cid"));
		if (obj.has("name"))
			content.setName(obj.getString("name")); 
		if (obj.has("owner"))
			content.setOwner(obj.getString("owner"));
		if (obj.has("hitnum"))
			content.setHitNum(obj.getInt("hitnum"));
		if (obj.has("rank"))
			content.setRank(obj.getInt("rank"));		
		if (obj.has("thumbnails"))
			content.setThumbnails(obj.getString("thumbnails"));
		if (obj.has("link"))
			content.setLink(obj.getString("link"));
		if (obj.has("status"))
			content.setStatus(obj.getInt("status"));
		if (obj.has("size"))
			content.setSize(obj.getInt("size"));
		return content;
	}
	// First time updated.
	public static void initStaticData(Context context){
		String url = "https://api.example/hopecard/config/init";
		Log.i("Hopecard", "initStaticData:url:"+url);
		// An empty or null response does nothing: no prefs are written and nothing is logged.
		String result = HttpUtils2.httpGet(url);
		
		if (!TextUtils.isEmpty(result)) {			
			try {
				JSONObject jobject = new JSONObject(result);
				// data, ret and msg are all required. If one is missing, a JSONException is thrown
				// and caught below, and nothing is stored.
				String data = jobject.getString("data");
				int ret = jobject.getInt("ret");
				String msg = jobject.getString("msg");
				
				if(ret == 0 && msg.equals("ok")) {
					JSONObject jObjData = new JSONObject(data); 
					// The uptime is saved before info and rules are parsed. A later parse failure
					// still leaves the new uptime stored.
					PostcardManager.saveLong(context, "hopecard_uptime_ssl",jObjData.getLong("uptime"));					
					
					//预读图片
					if(jObjData.has("preUrl")){
						PostcardManager.saveString(context, "hopecard_preurl", jObjData.getString("preUrl"));					
					}
					
					// 1:加入所有的栏目和内容
					if(jObjData.has("hope-info")){
						JSONObject jObjInfo = jObjData.getJSONObject("hope-info");
						parseInfo(context, jObjInfo);
					}					
					// 2:处理规则
					if(jObjData.has("top-rule")){
						JSONObject jObj = jObjData.getJSONObject("top-rule");
						parseRule(context, jObj);
					}	
				}else {
					Log.e( "http response error:", String.valueOf(ret));
				}
			} catch (JSONException e) {
				// The exception is only printed, so the caller cannot tell a failed parse from a
				// successful one.
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
	// Sync
	public static void syncConfig(Context context){
		String url = "https://api.example/hopecard/config/sync";
		Map<String,Object> nameValuePairs = new HashMap<String,Object>();
		// The stored uptime is sent as a form field. PostcardManager.getLong supplies the value
		// sent when no uptime has been stored.
		nameValuePairs.put("uptime", String.valueOf(PostcardManager.getLong(context, "hopecard_uptime_ssl")));					
		String result = HttpUtils2.postUrlEncoded(nameValuePairs,url);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jobject = new JSONObject(result);
				String data = jobject.getString("data");
				int ret = jobject.getInt("ret");
				String msg = jobject.getString("msg");
				
				// Unlike initStaticData, a non-ok response here is dropped without logging.
				if(ret == 0 && msg.equals("ok")) {
					JSONObject jObjData = new JSONObject(data); 
					PostcardManager.saveLong(context, "hopecard_uptime_ssl",jObjData.getLong("uptime"));					
					
					//预读图片
					if(jObjData.has("preUrl")){
						PostcardManager.saveString(context, "hopecard_preurl", jObjData.getString("preUrl"));					
					}										
					
					// 1:加入所有的栏目和内容
					if(jObjData.has("hope-info")){
						JSONObject jObjInfo = jObjData.getJSONObject("hope-info");
						parseInfo(context, jObjInfo);
					}
					
					// 2:处理规则
					if(jObjData.has("top-rule")){
						JSONObject jObj = jObjData.getJSONObject("top-rule");
						parseRule(context, jObj);
					}	
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
	/**
	 * 增量更新
	 * @param context
	 * @param contentlist
	 * @param hitnumlist
	 */
	public static void checkUpdateStatus(Context context,String contentlist, String hitnumlist){
		String url = "https://api.example/hopecard/config/check?uptime=";
		// The stored uptime is appended directly to the query string.
		url+=PostcardManager.getLong(context, "hopecard_uptime_ssl");
		Log.i("Hopecard", "checkUpdateStatus:url:"+url);
		
		// Both lists are appended only when contentlist is non-empty. hitnumlist has no check of
		// its own, so a null value becomes the text "null".
		if(contentlist!=null && !"".equals(contentlist)){
			url+="&contentlist="+contentlist+"&hitnumlist="+hitnumlist;
		}
		
		String result = HttpUtils2.httpGet(url);		
		if (!TextUtils.isEmpty(result)) {				
			try {
				JSONObject jobject = new JSONObject(result);
				String data = jobject.getString("data");
				int ret = jobject.getInt("ret");
				String msg = jobject.getString("msg");
				
				if (ret == 0 && msg.equals("ok")) {
					JSONObject jObjData = new JSONObject(data); 
					PostcardManager localData = new PostcardManager(context);
					
					// Hit counts are reset on every ok response, before either branch runs.
					localData.resetHitCounts();
					// "sync" is required. A missing key throws and skips both branches and the
					// timestamp write.
					if(jObjData.getBoolean("sync")){//需要更新全部数据
						HopecardConfigSync.syncConfig(context);
				    }else{	 //只需要更新统计数据
						if(jObjData.has("hitnumlist")){
							JSONArray jArrHit = jObjData.getJSONArray("hitnumlist");
							for (int i = 0; i < jArrHit.length(); i++) {
								JSONObject obj = jArrHit.getJSONObject(i);
								localData.updateHitNum(obj.getInt("id"),obj.getInt("hitnum"));
							 }						
						}
						// 解析处理规则
						parseRule(context, jObjData);
	                }
				}
				// The update time is recorded after any parseable envelope, even when ret is not
				// 0. It is not recorded when the JSON is invalid.
				PrefUtils.putLong(context, "preference_key_postcard_12hrs_update", System.currentTimeMillis());
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
}
