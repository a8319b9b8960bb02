package com.lenovo.calendar.newbuild;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText whose right compound drawable is a button: a tap released on it calls the listener.
 */
public class IconEditText extends EditText {

	public interface OnDrawableClickListener {
		void onDrawableClick();
	}

	private OnDrawableClickListener listener;

	public IconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawableListener(OnDrawableClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (listener != null && right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			listener.onDrawableClick();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
