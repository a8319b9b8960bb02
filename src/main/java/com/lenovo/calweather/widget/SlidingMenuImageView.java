/*
 * Animates the image view's content offset with a Scroller and tells an OnScrollFinishListener
 * once the movement has ended.
 */
package com.lenovo.calweather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.Scroller;

public class SlidingMenuImageView extends ImageView {

    private Scroller scroller;

    private OnScrollFinishListener scrollFinishListener;

    /**
     * Guards the finish callback: it fires on a computeScroll after the Scroller stops only while
     * this is false, and setting it back to true prevents repeat calls.
     */
    private boolean scrollFinished = true;

    public void setOnScrollFinishListener(OnScrollFinishListener finishListener) {
        this.scrollFinishListener = finishListener;
    }

    public SlidingMenuImageView(Context context) {
        super(context);
        initScroller();
    }

    public SlidingMenuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public SlidingMenuImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller();
    }

    private void initScroller() {
        scroller = new Scroller(getContext());
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each draw applies the Scroller's position and requests another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (!scrollFinished) {
            scrollFinished = true;
            if (scrollFinishListener != null) {
                scrollFinishListener.onScrollFinish();
            }
        }
    }

    public interface OnScrollFinishListener {
        public void onScrollFinish();
    }

}
