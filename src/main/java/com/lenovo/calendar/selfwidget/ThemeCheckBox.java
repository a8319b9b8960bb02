/*
 * Provides a check box whose box colour follows its checked state, using the radiobutton_disabled
 * colour when unchecked and DialogHelper's theme colour when checked. Every constructor applies
 * the tint, and calling setSupportButtonTintList() again recomputes both colours.
 */
package com.lenovo.calendar.selfwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.DialogHelper;

public class ThemeCheckBox extends AppCompatCheckBox {
    public ThemeCheckBox(Context context) {
        super(context);
        setSupportButtonTintList();
    }

    public ThemeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSupportButtonTintList();
    }

    public ThemeCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSupportButtonTintList();
    }

    public void setSupportButtonTintList() {
        // ColorStateList pairs each state spec with the colour at the same index. {-state_checked}
        // matches the unchecked state and {state_checked} matches the checked state, so the order
        // of the two arrays must agree.
        final int[][] states = new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        final int[] color = new int[]{getContext().getResources().getColor(R.color.radiobutton_disabled),
                DialogHelper.getThemeColor(getContext())
        };
        final ColorStateList colorStateList = new ColorStateList(states, color);
        super.setSupportButtonTintList(colorStateList);
    }
}
