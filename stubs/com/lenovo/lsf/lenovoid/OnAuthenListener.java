package com.lenovo.lsf.lenovoid;

/**
 * Stand-in for the sign-in SDK's ticket callback.
 */
public interface OnAuthenListener {
	void onFinished(boolean ok, String st);
}
