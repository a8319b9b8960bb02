package com.lenovo.calendar.month;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.lenovo.calendar.monthstyle2.DayListView;

/**
 * Holds the month and week pagers (first child) and the day-list panel (second child) that slides
 * over them: collapsed (offset 1) its top stands at the collapsed offset, under the month grid;
 * expanded (offset 0) at the expanded offset, under the week strip. A vertical drag moves it and
 * snaps it to the nearer end; a drag down only starts while the day list rests at its top.
 */
public class SlidingPaneLayout extends ViewGroup implements DayListView.ScrollTopListener {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    private int expandedOffset;
    private int collapsedOffset;
    private float slideOffset = 1;
    private boolean dragEnabled = true;
    private boolean listAtTop = true;
    private PanelSlideListener listener;
    private final int touchSlop;
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SlidingPaneLayout(Context context) {
        this(context, null);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelExpandedOffset(int offset) {
        expandedOffset = offset;
        requestLayout();
    }

    public void setPanelCollapsedOffset(int offset) {
        collapsedOffset = offset;
        requestLayout();
    }

    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    @Override
    public void setScrollTop(boolean top) {
        listAtTop = top;
    }

    public void expandPanel() {
        slideTo(0, 0);
    }

    public void collapsePanel() {
        slideTo(1, 0);
    }

    /** Moves the panel to the offset (0 expanded .. 1 collapsed) and reports it. */
    public void slideTo(float offset, int velocity) {
        slideOffset = Math.max(0, Math.min(1, offset));
        requestLayout();
        View panel = getPanel();
        if (listener == null || panel == null) {
            return;
        }
        listener.onPanelSlide(panel, slideOffset);
        if (slideOffset == 0) {
            listener.onPanelExpanded(panel);
        } else if (slideOffset == 1) {
            listener.onPanelCollapsed(panel);
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int panelTop() {
        return expandedOffset + Math.round(slideOffset * (collapsedOffset - expandedOffset));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (getChildCount() > 0) {
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(collapsedOffset > 0 ? collapsedOffset : height, MeasureSpec.EXACTLY));
        }
        View panel = getPanel();
        if (panel != null) {
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - expandedOffset), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            int top = panelTop();
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View panel = getPanel();
        if (!dragEnabled || panel == null || collapsedOffset <= expandedOffset) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downOffset = slideOffset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                boolean onPanel = downY >= panelTop();
                if (onPanel && Math.abs(dy) > touchSlop
                        && ((dy < 0 && slideOffset > 0) || (dy > 0 && slideOffset < 1 && listAtTop))) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        float range = collapsedOffset - expandedOffset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return dragEnabled && event.getY() >= panelTop();
            case MotionEvent.ACTION_MOVE:
                slideOffset = Math.max(0, Math.min(1, downOffset + (event.getY() - downY) / range));
                requestLayout();
                if (listener != null) {
                    listener.onPanelSlide(getPanel(), slideOffset);
                }
                return true;
            default:
                dragging = false;
                slideTo(slideOffset < 0.5f ? 0 : 1, 0);
                return true;
        }
    }
}
