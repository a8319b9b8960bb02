package com.lenovo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/** Puts a "new" badge on a menu icon. */
public class BadgeUtils {

    /** The icon with the badge drawable in its top right corner, size dp square. */
    public static Drawable addBadge(Context context, Resources res, Drawable icon, int badgeId, int size) {
        LayerDrawable layers = new LayerDrawable(new Drawable[]{icon, res.getDrawable(badgeId)});
        int px = (int) (size * res.getDisplayMetrics().density);
        int width = Math.max(icon.getIntrinsicWidth(), px);
        layers.setLayerInset(1, width - px, 0, 0, Math.max(icon.getIntrinsicHeight() - px, 0));
        return layers;
    }
}
