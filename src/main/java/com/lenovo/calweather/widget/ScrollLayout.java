/*
 * Lays its children out side by side as pages one view width apart and lets the user swipe between
 * them. onInterceptTouchEvent claims a drag once it is mostly horizontal and beyond touch slop.
 * onTouchEvent scrolls with the finger and, on release, picks a page from the fling velocity or
 * the nearest page edge. snapToScreen animates to that page through a Scroller that computeScroll
 * advances. currentScreen is the shared page index: onMeasure scrolls straight to it, and page
 * changes are reported to OnViewChangeListener, while drag steps and releases go to an optional
 * Handler.
 */
package com.lenovo.calweather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup {
    private Scroller scroller;
    /**
     * Index of the page shown; snapToScreen and setToScreen keep it within 0 to childCount - 1.
     */
    private int currentScreen;
    private int defaultScreen = 0;

    private float lastX, lastY;

    private static final int TOUCH_STATE_RESET = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Becomes SCROLLING once a horizontal drag has been claimed, or when a snap animation was
     * still running at the down event.
     */
    private int touchState = TOUCH_STATE_RESET;

    private int touchSlop;
    private int layoutWidth;
    private OnViewChangeListener viewChangeListener;
    private VelocityTracker velocityTracker;
    /**
     * Receives empty message 0 on each drag step and 1 on each release.
     */
    private Handler scrollHandler;

    /**
     * dispatchTouchEvent sets this back to true on every ACTION_DOWN, so
     * setCanInterceptTouch(false) lasts only for the current gesture.
     */
    private boolean touchEnabled = true;

    // 布局完成后是否滚动到当前屏
    private boolean layoutPending = false;

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        currentScreen = defaultScreen;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Does nothing until the view has a width; at scroll 0 it jumps one page right and then
     * animates to currentScreen, so page 0 slides back from one width to 0.
     */
    private void scrollToCurrentScreen() {
        int width = getWidth();
        if (width != 0) {
            if (getScrollX() == 0) {
                scrollTo(width, 0);
                snapToScreen(currentScreen);
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places visible children left to right at their measured widths, and GONE children leave
        // no gap; three 400-pixel pages sit at 0, 400 and 800.
        int childleft = 0;
        int childCount = getChildCount();
        layoutWidth = r - l;
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                int childWidth = childView.getMeasuredWidth();
                childView.layout(childleft, 0, childleft + childWidth, childView.getMeasuredHeight());
                childleft += childWidth;
            }
        }
        if (layoutPending) {
            layoutPending = false;
            scrollToCurrentScreen();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = getMeasuredWidth();
        // Every child is measured at exactly this view's width, one page per width.
        int realwidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Without an exact height, children are measured once to find the tallest and again at
        // that height, so all pages share one height, which becomes this view's height.
        if (heightMode != MeasureSpec.EXACTLY) {
            int maxChildHeight = 0;
            int count = getChildCount();
            for (int index = 0; index < count; index++) {
                getChildAt(index).measure(realwidthMeasureSpec, heightMeasureSpec);
                int childVewHeight = getChildAt(index).getMeasuredHeight();
                if (childVewHeight > maxChildHeight) {
                    maxChildHeight = childVewHeight;
                }
            }
            for (int index = 0; index < count; index++) {
                int childRealHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight,
                        MeasureSpec.EXACTLY);
                getChildAt(index).measure(realwidthMeasureSpec, childRealHeightMeasureSpec);
            }
            setMeasuredDimension(width, maxChildHeight);
        } else {
            int count = getChildCount();
            for (int index = 0; index < count; index++) {
                getChildAt(index).measure(realwidthMeasureSpec, heightMeasureSpec);
            }
        }

        // Measuring also realigns the scroll to the current page, for example page 2 at width 400
        // scrolls to 800, so a size change does not leave a page half shown.
        scrollTo(currentScreen * width, 0);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        boolean restore = false;
        final long drawingTime = getDrawingTime();
        int count = getChildCount();
        for (int i = 0; i < count; i++)
            drawChild(canvas, (getChildAt(i)), drawingTime);
        if (restore)
            canvas.restore();
    }

    public void setCanInterceptTouch(boolean flag) {
        this.touchEnabled = flag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.setCanInterceptTouch(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void snapToDestination() {
        int screenWidth = getWidth();
        // Rounds to the nearest page by adding half a width before dividing: with width 400,
        // scrollX 650 gives (650 + 200) / 400 = 2, while 550 gives 1.
        int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
        snapToScreen(destScreen);
    }

    public void snapToScreen(int whichScreen) {
        // The index is clamped, and the animation lasts half a millisecond per pixel, so 400
        // pixels take 200 ms; the listener is told when the animation starts, and nothing happens
        // when the view is already at the target.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));

        if (getScrollX() != (whichScreen * getWidth())) {
            final int delta = whichScreen * getWidth() - getScrollX();
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) / 2);

            currentScreen = whichScreen;

            invalidate();
            if (viewChangeListener != null) {
                viewChangeListener.onViewChange(currentScreen);
            }
        }
    }

    /**
     * Jumps without animation and notifies the listener even when the page is unchanged.
     */
    public void setToScreen(int whichScreen) {
        currentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        scrollTo(currentScreen * getWidth(), 0);
        if (viewChangeListener != null) {
            viewChangeListener.onViewChange(currentScreen);
        }

    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current position and requests another draw until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;

        // While touch is disabled, events are not consumed; while enabled, every event is
        // consumed.
        if (touchEnabled) {
            // A tracker is obtained once per gesture and recycled on release.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);

            final int action = event.getAction();
            final float x = event.getX();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A touch during a snap stops it where it is, so the finger takes over from
                    // that position.
                    if (!scroller.isFinished())
                        scroller.abortAnimation();
                    lastX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Scrolls by the finger's movement since the last event, and moving left gives
                    // a positive delta that reveals the next page; no bounds apply here, and the
                    // release step snaps back into range.
                    int deltaX = (int) (lastX - x);
                    lastX = x;
                    scrollBy(deltaX, 0);
                    if (scrollHandler != null) {
                        scrollHandler.sendEmptyMessage(0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is in pixels per second; a fling faster than 600 to the right goes
                    // to the previous page and faster than 600 to the left to the next, if such a
                    // page exists, otherwise the nearest page is chosen.
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocityX = (int) velocityTracker.getXVelocity();
                    if (velocityX > 600 && currentScreen > 0) {
                        snapToScreen(currentScreen - 1);
                    } else if (velocityX < -600
                            && currentScreen < getChildCount() - 1) {
                        snapToScreen(currentScreen + 1);
                    } else {
                        snapToDestination();
                    }
                    if (scrollHandler != null) {
                        scrollHandler.sendEmptyMessage(1);
                    }
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                    touchState = TOUCH_STATE_RESET;
                    break;
                default:
                    break;
            }

            flag = true;
        }

        return flag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;

        if (touchEnabled) {
            final int action = ev.getAction();
            // Once a horizontal drag is claimed, later moves are intercepted without further
            // checks.
            if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_RESET)) {
                intercept = true;
            } else {
                final float x = ev.getX();
                final float y = ev.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = x;
                        lastY = y;
                        // A down event during a running snap is claimed at once, so the new drag
                        // can take over the animation.
                        touchState = scroller.isFinished() ? TOUCH_STATE_RESET
                                : TOUCH_STATE_SCROLLING;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final int xDiff = (int) Math.abs(lastX - x);
                        final int yDiff = (int) Math.abs(lastY - y);
                        // Claims the gesture when horizontal movement exceeds touch slop and beats
                        // vertical movement; lastX is not updated here, so the first handled move
                        // scrolls by the whole distance since the down event.
                        if (xDiff > touchSlop && xDiff > yDiff) {
                            touchState = TOUCH_STATE_SCROLLING;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        touchState = TOUCH_STATE_RESET;
                        break;
                }
                intercept = touchState != TOUCH_STATE_RESET;
            }
        }
        return intercept;
    }

    public interface OnViewChangeListener {
        public void onViewChange(int viewIndex);
    }

    public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener) {
        this.viewChangeListener = onViewChangeListener;
    }

    public void setHandler(Handler handler) {
        scrollHandler = handler;
    }

}
