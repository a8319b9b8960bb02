/*
 * A Gallery that draws the selected child above its neighbours and can move the selection forward
 * on a timer, pausing while a finger is on it. A java.util.Timer thread reads the current
 * selection, works out the next position and stores it in autoScrollPosition. It then posts
 * message 0x111 to a Handler, which calls setSelection on the UI thread unless userTouching is
 * set. Touch events cancel the timer and set userTouching, and lifting the finger clears the flag
 * and starts a new 3000 ms timer. Detaching from the window cancels the timer.
 */
package com.lenovo.calendar.postcard.gallery3d;

import android.content.Context;
import android.graphics.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

public class GalleryFlow extends Gallery {

	
	private Camera camera = new Camera();
	private int maxRotationAngle = 30; // 图片旋转的最大角度
	private int maxZoom = -120; // 图片缩放的最大值
	private boolean alphaMode = false;
	private boolean circleMode = false;
	/**
	 * Written on the timer thread and read in the Handler on the UI thread; it holds the position
	 * the next tick will select.
	 */
	private int autoScrollPosition=0;
	
	
	/**
	 * True from a DOWN or MOVE until the next UP or CANCEL; while it is true, ticks that reach the
	 * Handler do not move the selection.
	 */
	private boolean userTouching = false;
	
	/**
	 * A null timer means auto-scroll is stopped; the Handler is kept after the timer is dropped so
	 * it can be reused when the finger lifts.
	 */
	Timer timer = null;
	Handler handler = null;
	
	public GalleryFlow(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);		
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		this.maxRotationAngle = maxRotationAngle;
	}

	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}

	public void setAlphaMode(boolean isAlpha) {
		this.alphaMode = isAlpha;
	}

	public void setCircleMode(boolean isCircle) {
		this.circleMode = isCircle;
	}
	
	
	/**
	 * The first tick comes after scrollerTimer ms and then repeats every scrollerTimer ms. Each
	 * call replaces any running timer, so only one schedule is active at a time.
	 */
	public void startAutoScroll(int scrollerTimer) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// A Handler made without a Looper binds to the calling thread's Looper, so this must run
		// on a thread that has one, such as the UI thread.
		handler =  new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 0x111:
	            	Log.e("test", "test = " + userTouching);
	            	if(!userTouching){
	            		setSelection(autoScrollPosition);
	            	}
	            	break;
	            default:
	                break;
	            }
	        }
	    };
		timer.schedule(new TimerTask() {

			@Override
			public void run() {				
				// The position wraps to 0 after the adapter's last item. With 4 items, 3
				// advances to 0.
				autoScrollPosition = getSelectedItemPosition();						
				autoScrollPosition ++;
				if(autoScrollPosition >= getCount()){
					autoScrollPosition =0;
				}
				// The tick only posts a message because setSelection changes views and must run on
				// the UI thread, not on the Timer's thread.
				Message message = new Message();  
	            message.what = 0x111;  
	            handler.sendMessage(message);  
			}

		}, scrollerTimer, scrollerTimer);
	}
	
	
		

	/**
	 * Returning false tells the framework that no transformation applies to the child, so each
	 * child is drawn as it is.
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		return false;
	}

	/**
	 * Children before the selected one are drawn in order, and the rest are drawn in reverse, so
	 * the selected child comes last and ends up on top. With 5 children and the selected one at
	 * index 2, steps 0 to 4 draw children 0, 1, 4, 3, 2.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int selectedIndex = this.getSelectedItemPosition()
				- this.getFirstVisiblePosition();
		// A negative index means the selection lies before the first visible child, and the
		// default order is kept.
		if (selectedIndex < 0) {
			return i;
		} else {
			if (i >= selectedIndex) {
				return childCount - 1 - i + selectedIndex;
			} else {
				return i;
			}
		}
	}

	/**
	 * Returning false skips Gallery's velocity fling, so a swipe moves the gallery only as far as
	 * the finger drags it.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDetachedFromWindow() {
		// This stops the ticks once the view leaves the window.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int action = event.getAction();
		Log.e("test1", "xxx = " + action);
		// DOWN or MOVE stops auto-scroll. A cancelled Timer cannot be scheduled again, so it is
		// dropped and rebuilt on UP or CANCEL. Other actions leave the timer and
		// flag as they are.
		if(action==MotionEvent.ACTION_DOWN || action==MotionEvent.ACTION_MOVE){
			Log.e("test1", "true");
			//手指按住屏幕时的操作
			if(timer!=null){
				timer.cancel();
				timer.purge();
				timer = null;
			}
			userTouching = true;
		}else if (action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL) {
			Log.e("test1", "false");
			//手指松开屏幕时的操作
				if(timer==null)
					timer = new Timer();
				// The Handler is still null if startAutoScroll was never called; it is built here
				// so the new timer's messages have a target.
				if (handler == null) {
					handler = new Handler() {
				        @Override
				        public void handleMessage(Message msg) {
				            switch (msg.what) {
				            case 0x111:
				            	Log.e("test", "test = " + userTouching);
				            	if(!userTouching){
				            		setSelection(autoScrollPosition);
				            	}
				            	break;
				            default:
				                break;
				            }
				        }
				    };
				}
				
				// This schedule always uses a fixed 3000 ms delay and period, whatever interval
				// startAutoScroll was given.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {				
						autoScrollPosition = getSelectedItemPosition();						
						autoScrollPosition ++;
						if(autoScrollPosition >= getCount()){
							autoScrollPosition =0;
						}
						Message message = new Message();  
			            message.what = 0x111;  
			            handler.sendMessage(message);  
					}

				}, 3000, 3000);
				// The flag is cleared after scheduling, and the first tick only comes 3000 ms
				// later, so it sees the finger as lifted.
				userTouching = false;
		}
		
		// 捕捉move事件，不松手的话usertouching应为true
		return super.onTouchEvent(event);
	}

	
	
}
