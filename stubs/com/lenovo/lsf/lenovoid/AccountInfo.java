package com.lenovo.lsf.lenovoid;

/**
 * Stand-in for the sign-in SDK's account record.
 */
public class AccountInfo {

	private final String userId;

	public AccountInfo(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
