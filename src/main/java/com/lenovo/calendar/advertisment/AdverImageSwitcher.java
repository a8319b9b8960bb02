package com.lenovo.calendar.advertisment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.calendar.util.HttpUtils2;

/**
 * Title-bar view that shows the images of a FlashImageAdver in turn, each for the given interval;
 * a tap opens the ad's link.
 */
public class AdverImageSwitcher extends ImageSwitcher implements ViewSwitcher.ViewFactory, Runnable {
    private FlashImageAdver adver;
    private long interval;
    private int index;

    public AdverImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
    }

    @Override
    public View makeView() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setFlashImageAdver(final FlashImageAdver adver, long interval) {
        this.adver = adver;
        this.interval = interval;
        removeCallbacks(this);
        if (adver == null || adver.getImages() == null || adver.getImages().isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpUtils2.openLink(getContext(), adver.getLink());
            }
        });
        index = 0;
        run();
    }

    @Override
    public void run() {
        String name = adver.getImages().get(index++ % adver.getImages().size());
        setImageDrawable(Drawable.createFromPath(ThemeManager2.themeDir + "/" + name));
        if (adver.getImages().size() > 1) {
            postDelayed(this, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
