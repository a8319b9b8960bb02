package com.lenovo.lsf.lenovoid;

/**
 * Stand-in for the sign-in SDK's user profile.
 */
public class UkiInfo {

	private final String userName;

	public UkiInfo(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
