package com.lenovo.calendar.selfwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue bar for picking a theme colour: touching or dragging along it picks the hue under the
 * finger (at full saturation and value), marked by a white line.
 */
public class ColorBar extends View {
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 1f, 1f};
    private int color = HUES[0];
    private OnColorChangedListener listener;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(4f);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        barPaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), barPaint);
        float x = hsv[0] / 360f * getWidth();
        canvas.drawLine(x, 0, x, getHeight(), markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        float x = Math.max(0f, Math.min(event.getX(), getWidth()));
        hsv[0] = Math.min(359.9f, x / getWidth() * 360f);
        hsv[1] = 1f;
        hsv[2] = 1f;
        color = Color.HSVToColor(hsv);
        invalidate();
        if (listener != null) {
            listener.onColorChanged(color);
        }
        return true;
    }
}
