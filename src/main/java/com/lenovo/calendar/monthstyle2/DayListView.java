/*
 * A ListView that reports to a ScrollTopListener whether it is scrolled to the very top. The check
 * runs each time scrolling settles to idle, and again on demand through updateScrollTop. The list
 * is at the top when the first visible position is 0 and either it has no children or its first
 * child's top equals this list's getTop().
 */
package com.lenovo.calendar.monthstyle2;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class DayListView extends ListView{
	public static interface ScrollTopListener{
		void setScrollTop(boolean top);
	}
	
	/**
	 * The latest result, recomputed on every check and always forwarded to the listener when one
	 * is set.
	 */
	private boolean atTop;
	private ScrollTopListener scrollListener;
	public DayListView(Context context,ScrollTopListener  scrollListener) {
		super(context);
		this.scrollListener = scrollListener;
		initScrollListener(); 
	}
	
	private void initScrollListener(){
		 this.setOnScrollListener(new AbsListView.OnScrollListener()
	        {
				//滚动状态改变时调用
	            @Override
	            public void onScrollStateChanged(AbsListView listView, int scrollState){
	            	
	                 // States other than idle leave atTop unchanged and notify no one.
	                 switch (scrollState) {
                     // 当不滚动时
                     case OnScrollListener.SCROLL_STATE_IDLE:

                    	 if(listView.getFirstVisiblePosition() == 0){  
                             //判断滚动到顶部  
                             View firstChild = getChildAt(0);
                             if(firstChild != null){  
                                 if (firstChild.getTop() == getTop() ) {  
                                     //已经到划到顶部了  
                                	 atTop = true;
                                 }else{
                                	 atTop = false;
                                 }
                             }else{
                            	 // With no child views, for example an empty list, the list counts
                            	 // as at the top.
                            	 atTop = true;
                             }
                         }else{
                        	 atTop = false;
                         }
	                	 if(scrollListener != null){
	                		 scrollListener.setScrollTop(atTop);
	                	 }
	                     break;
					default:
					break;
	                 }
	            }
	            
	            //滚动时一直回调
	            @Override
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            }
	        });
	}
	
	/**
	 * Runs the same test as the idle-scroll handler, so callers can refresh the state after
	 * content changes without scrolling.
	 */
	public void updateScrollTop(){
		if(getFirstVisiblePosition() == 0){  
            //判断滚动到顶部  
            View firstChild = getChildAt(0);
            if(firstChild != null){  
                if (firstChild.getTop() == getTop() ) {  
                    //已经到划到顶部了  
               	 atTop = true;
                }else{
               	 atTop = false;
                }
            }else{
           	 atTop = true;
            }
        }else{
       	 atTop = false;
        }
		if(scrollListener != null){
       		 scrollListener.setScrollTop(atTop);
       	 }
	}
}
