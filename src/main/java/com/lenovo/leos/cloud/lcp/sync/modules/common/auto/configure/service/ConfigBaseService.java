/*
 * Base for services that apply a server JSON configuration and then start their tasks.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.auto.configure.service;

import org.json.JSONObject;

public abstract class ConfigBaseService {
	
	public abstract void resolveJson(JSONObject json);
	
	/**
	 * Returns false unless a subclass overrides it.
	 */
	public boolean checkAndstart(){
		return false;
	}

}
