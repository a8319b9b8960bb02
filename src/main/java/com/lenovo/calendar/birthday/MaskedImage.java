package com.lenovo.calendar.birthday;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A contact photo shown through a round mask.
 */
public class MaskedImage extends ImageView {
    private final Path mask = new Path();

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mask.reset();
        mask.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mask);
        super.onDraw(canvas);
        canvas.restore();
    }
}
