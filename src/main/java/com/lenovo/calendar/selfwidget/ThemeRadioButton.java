/*
 * Provides a radio button tinted like ThemeCheckBox, using the radiobutton_disabled colour when
 * unchecked and DialogHelper's theme colour when checked. The tint is applied by every
 * constructor, and the no-argument setSupportButtonTintList can be called again to pick up the
 * current theme colour.
 */
package com.lenovo.calendar.selfwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.DialogHelper;

public class ThemeRadioButton extends AppCompatRadioButton {
    public ThemeRadioButton(Context context) {
        super(context);
        setSupportButtonTintList();
    }

    public ThemeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSupportButtonTintList();
    }

    public ThemeRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSupportButtonTintList();
    }

    public void setSupportButtonTintList() {
        // The first spec matches unchecked and the second matches checked, and each takes the
        // colour at the same index in the color array.
        final int[][] states = new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        final int[] color = new int[]{getContext().getResources().getColor(R.color.radiobutton_disabled),
                DialogHelper.getThemeColor(getContext())
        };
        final ColorStateList colorStateList = new ColorStateList(states, color);
        super.setSupportButtonTintList(colorStateList);
    }
}
