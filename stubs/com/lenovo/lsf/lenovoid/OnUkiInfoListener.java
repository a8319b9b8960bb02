package com.lenovo.lsf.lenovoid;

/**
 * Stand-in for the sign-in SDK's profile callback.
 */
public interface OnUkiInfoListener {
	void onResult(UkiInfo ukiInfo);
}
