package com.lenovo.lsf.lenovoid;

/**
 * Stand-in for the sign-in SDK's logout callback.
 */
public interface OnLogoutFinishListener {
	void onLogoutFinish();
}
