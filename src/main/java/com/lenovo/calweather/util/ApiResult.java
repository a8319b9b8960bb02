/*
 * Holds a call outcome: a success flag, plus code, message and reference URL strings that start as
 * false or empty, and an untyped data payload that stays null until setData is called.
 */
package com.lenovo.calweather.util;

public class ApiResult {

	private boolean success = false;
	private String code = "";
	private String message = "";
	private String referenceUrl = "";
	
	private Object data;
	
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setReferenceUrl(String referenceUrl) {
		this.referenceUrl = referenceUrl;
	}
	
	public Object getData() {
		return data;
	}
	
	public void setData(Object data) {
		this.data = data;
	}

}
