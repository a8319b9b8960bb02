package com.lenovo.calendar.reminder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a row's hidden action bar open or shut by animating its bottom margin: a gone view opens
 * from its current margin to 0, a shown one closes to minus its height and is then gone.
 */
public class ExpandAnimation extends Animation {
    private final View view;
    private final LinearLayout.LayoutParams params;
    private final int marginStart;
    private final int marginEnd;
    private final boolean opening;

    public ExpandAnimation(View view, int durationMs, int type) {
        setDuration(durationMs);
        this.view = view;
        params = (LinearLayout.LayoutParams) view.getLayoutParams();
        opening = view.getVisibility() != View.VISIBLE;
        marginStart = params.bottomMargin;
        marginEnd = opening ? 0 : -view.getHeight();
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            params.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
        } else {
            params.bottomMargin = marginEnd;
            if (!opening) {
                view.setVisibility(View.GONE);
            }
        }
        view.requestLayout();
    }
}
