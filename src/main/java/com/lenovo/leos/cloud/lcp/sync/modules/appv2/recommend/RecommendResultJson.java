/*
 * Base for recommendation response parsers. The constructor parses the body into root and turns a
 * JSONException into an unchecked IllegalStateException, which RecommendAppTask catches.
 * Subclasses read their fields from root.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.recommend;

import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.CloudAppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public  abstract class RecommendResultJson {
    protected JSONObject root = null;
	
	public RecommendResultJson(String bodyString) {
		try {
			root = new JSONObject(bodyString);
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured", e);
		}
	}
	
	public abstract CloudAppInfo getRecommendApp(String pkName) ;
	public abstract boolean isResultSuccess() ;
	public abstract String getDownApkFileName(String pkName) ;
}
