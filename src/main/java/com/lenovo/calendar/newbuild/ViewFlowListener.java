/*
 * Adds hooks to the view-switch callback for receiving a ViewFlow and its scroll changes.
 */
package com.lenovo.calendar.newbuild;

/**
 * 滑动监听
 */
public interface ViewFlowListener  extends ViewFlow.OnViewSwitchListener {

	void setViewFlow(ViewFlow vf);
	void onScrollChanged(int w, int h, int oldw, int oldh);

}
