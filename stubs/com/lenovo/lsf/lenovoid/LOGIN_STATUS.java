package com.lenovo.lsf.lenovoid;

/**
 * Stand-in for the sign-in SDK's login status.
 */
public enum LOGIN_STATUS {
	ONLINE, OFFLINE
}
