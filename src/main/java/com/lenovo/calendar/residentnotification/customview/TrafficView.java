package com.lenovo.calendar.residentnotification.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/** A route's traffic as a bar of segments, each as long as its share and in its own colour. */
public class TrafficView extends View {
    private final Paint paint = new Paint();
    private ArrayList<TrafficSegment> segments = new ArrayList<TrafficSegment>();

    public static class TrafficSegment {
        public int length;
        public int color;
    }

    public TrafficView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSegments(ArrayList<TrafficSegment> segments) {
        this.segments = segments;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = 0;
        for (TrafficSegment s : segments) {
            total += s.length;
        }
        float x = 0;
        for (TrafficSegment s : segments) {
            float w = getWidth() * (float) s.length / total;
            paint.setColor(s.color);
            canvas.drawRect(x, 0, x + w, getHeight(), paint);
            x += w;
        }
    }
}
