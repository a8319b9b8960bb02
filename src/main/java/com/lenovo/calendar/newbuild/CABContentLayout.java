package com.lenovo.calendar.newbuild;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A content area with a bar of bottom buttons under it (text over icon each), as the list screens
 * use it: clearBottomButtons() clears the bar, addBottomButton(text, icon, listener) adds a button,
 * showBars(showBottom, showTop) shows or hides the bottom bar, setContentView puts the content in.
 */
public class CABContentLayout extends LinearLayout {
    private final FrameLayout content;
    private final LinearLayout bottomBar;

    public CABContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        bottomBar = new LinearLayout(context);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Removes the bottom buttons. */
    public void clearBottomButtons() {
        bottomBar.removeAllViews();
    }

    public void setBottomButtonNum(int num) {
        bottomBar.setWeightSum(num);
    }

    /** Adds a bottom button with the text textRes over the icon iconRes. */
    public void addBottomButton(int textRes, int iconRes, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        button.setOnClickListener(listener);
        bottomBar.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** Shows the bottom bar when showBottom; the top (action) bar is the activity's toolbar. */
    public void showBars(boolean showBottom, boolean showTop) {
        bottomBar.setVisibility(showBottom ? VISIBLE : GONE);
    }

    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
