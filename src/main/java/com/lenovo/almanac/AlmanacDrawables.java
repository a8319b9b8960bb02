/*
 * Builds drawables tinted with the theme color that ThemeManager2 returns for the context, read
 * again on each call. createDayBadge stacks an icon chosen by badge type over a background filled
 * with that color. createStrokeBackground gives a white fill outlined in the same color.
 */
package com.lenovo.almanac;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import com.lenovo.calendar.R;
import com.lenovo.calendar.theme.ThemeManager2;

public class AlmanacDrawables {

	public static Drawable createDayBadge(Context context, 
			Resources resources, int badgeType) {
		if (null == resources) {
			return null;
		}
		final Drawable[] layers = new Drawable[2];
		GradientDrawable bg = (GradientDrawable) resources
				.getDrawable(R.drawable.path_menu_background);
		bg.setColor(ThemeManager2.getInstance(context).getThemeColor());

		Drawable overlay;
		switch (badgeType) {
		// Types 0 and 1 each pick their own icon resource; index 1 puts the icon above the colored
		// background.
		case 0:
			overlay = resources.getDrawable(R.drawable.icon_yi_text);
			break;
		case 1:
			overlay = resources.getDrawable(R.drawable.icon_ji_text);
			break;
		default:
			overlay = bg;
			break;
		}

		layers[0] = bg;
		layers[1] = (BitmapDrawable) overlay;
		return new LayerDrawable(layers);
	}
	
	public static Drawable createStrokeBackground(Context context) {
		// Width is in raw pixels, so the outline looks thinner on denser screens.
		final int strokeWidth = 10; // 10px not dp.
		int color = ThemeManager2.getInstance(context).getThemeColor();
		GradientDrawable bg = new GradientDrawable();
		bg.setStroke(strokeWidth, color);
		bg.setColor(Color.WHITE);
		return bg;
	}

}
