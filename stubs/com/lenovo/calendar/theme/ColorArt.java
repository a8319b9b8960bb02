package com.lenovo.calendar.theme;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ColorArt library (outside code, not served): the background colour of an
 * image is the most frequent colour of its left edge, with each channel rounded to 16 steps.
 */
public class ColorArt {
    private final int backgroundColor;

    public ColorArt(Bitmap bitmap) {
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        int best = 0xFFFFFFFF, bestCount = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            int c = bitmap.getPixel(0, y) | 0xFF0F0F0F;
            Integer n = counts.get(c);
            n = n == null ? 1 : n + 1;
            counts.put(c, n);
            if (n > bestCount) {
                best = c;
                bestCount = n;
            }
        }
        backgroundColor = best;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
