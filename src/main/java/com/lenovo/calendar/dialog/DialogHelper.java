/*
 * Shows a dialog as an overlay on the activity's decor view, with a blurred screenshot layer and a
 * dim layer that fade in and out together behind it. The first show builds the views and both
 * animators through ensureViews and keeps them for reuse. The animating flag makes show and
 * dismiss do nothing while a fade is running. A bound title view opens the dialog; the done
 * button, the cancel button or a tap on the dim layer closes it, and the end of the hide fade
 * calls the subclass's onConfirmed or onCancelled. dismiss needs show to have run first, because
 * hideAnimator is only created in ensureViews.
 */
package com.lenovo.calendar.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lenovo.calendar.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

public abstract class DialogHelper {

    private static final String TAG = "DialogHelper";

    /**
     * Overlay added once to the decor view; its children are added blur, dim, dialog in that
     * order, so the dialog is drawn on top.
     */
    protected FrameLayout dialogContainer;
    protected View blurView;
    protected View dimView;
    protected View dialogView;
    private Button cancelButton;
    private Button doneButton;

    /**
     * Latest blurred screenshot; it is recycled when a newer capture replaces it.
     */
    private Bitmap blurBitmap = null;

    /**
     * Set when a show or hide fade starts and cleared by that fade's end listener.
     */
    private boolean animating;
    private boolean shown;
    /**
     * Stored by dismiss and read when the hide fade ends to choose onConfirmed or onCancelled.
     */
    private boolean notifyOnHide;
    private int layoutRes;

    protected Activity activity;

    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * Captured in the constructor; it stays 0 when the activity or its resources are null, which
     * makes the blur size 0.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Only the value 0 hides the done button; the default -1 and every other value show it.
     */
    private int multiple = -1;
    public DialogHelper(Activity context, int layoutRes) {
        this.activity = context;
        this.layoutRes = layoutRes;
        Resources res = null;
        if (context != null) {
            res = context.getResources();
        }
        if (res != null) {
            screenWidth = res.getDisplayMetrics().widthPixels;
            screenHeight = res.getDisplayMetrics().heightPixels;
            Log.d(TAG, "screenW=" + screenWidth + ", screenH:" + screenHeight);
        }
    }
    public DialogHelper(Activity context, int layoutRes, int multiple) {
        this.activity = context;
        this.layoutRes = layoutRes;
        this.multiple = multiple;
        Resources res = null;
        if (context != null) {
            res = context.getResources();
        }
        if (res != null) {
            screenWidth = res.getDisplayMetrics().widthPixels;
            screenHeight = res.getDisplayMetrics().heightPixels;
            Log.d(TAG, "screenW=" + screenWidth + ", screenH:" + screenHeight);
        }
    }


    public void bindTitleView(View titleView) {
        titleView.setOnClickListener(changeDateListener);
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Each piece is built only while still null, so repeated calls keep the existing views. The
     * order matters: the container must exist before children are added to it, the dialog must be
     * inflated before its buttons are looked up, and the blur and dim views must exist before the
     * animators target them.
     */
    protected void ensureViews() {
        if (dialogContainer == null) {
            FrameLayout decorView = ((FrameLayout) activity.getWindow().getDecorView());
            dialogContainer = new FrameLayout(activity);
            decorView.addView(dialogContainer);
        }
        if (blurView == null) {
            blurView = new View(activity);
            dialogContainer.addView(blurView);
        }
        if (dimView == null) {
            dimView = new View(activity);
            // Semi-transparent black ARGB colour; a tap here dismisses without confirming.
            dimView.setBackgroundColor(0x80000000);
            dialogContainer.addView(dimView);
            dimView.setOnClickListener(dimClickListener);
        }
        if (dialogView == null) {
            // Inflated without a parent, so the width and centring come from the params passed to
            // addView.
            dialogView = LayoutInflater.from(activity).inflate(layoutRes, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    activity.getResources().getDimensionPixelSize(R.dimen.goto_dialog_width),
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            dialogContainer.addView(dialogView, params);
        }
        if (doneButton == null) {
            doneButton = (Button) dialogView.findViewById(R.id.btn_done);
            doneButton.setOnClickListener(doneListener);
            if (multiple != 0) {
                doneButton.setVisibility(View.VISIBLE);
            } else {
                doneButton.setVisibility(View.GONE);
            }
        }
        if (cancelButton == null) {
            cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(cancelListener);
        }
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            // Only the blur and dim layers fade; the dialog itself appears and disappears with the
            // container's visibility, which the listeners switch.
            showAnimator.playTogether(ObjectAnimator.ofFloat(blurView, "alpha", 0.0f, 1.0f),
                                         ObjectAnimator.ofFloat(dimView, "alpha", 0.0f, 1.0f));
            showAnimator.setDuration(200);
            showAnimator.addListener(showListener);
        }
        if (hideAnimator == null) {
            hideAnimator = new AnimatorSet();
            hideAnimator.playTogether(ObjectAnimator.ofFloat(blurView, "alpha", 1.0f, 0.0f),
                                         ObjectAnimator.ofFloat(dimView, "alpha", 1.0f, 0.0f));
            hideAnimator.setDuration(200);
            hideAnimator.addListener(hideListener);
        }
    }

    /**
     * The blur is captured before the fade starts, so the background is already in place when the
     * layers become visible.
     */
    public void show() {
        ensureViews();
        if (!animating) {
            applyBlurBackground();
            animating = true;
            showAnimator.start();
        }
    }

    public void dismiss(boolean notifyOnHide) {
        if (!animating) {
            this.notifyOnHide = notifyOnHide;
            animating = true;
            hideAnimator.start();
        }
    }


    /**
     * Cleared after the first failed reflective capture; later shows then skip capturing and keep
     * whatever background blurView already has.
     */
    private boolean blurSupported = true;

    private void applyBlurBackground() {
        if (!blurSupported) {
            Log.d(TAG, "blur not support");
            return;
        }
        // Integer division rounds down to a multiple of 32, e.g. 1080 / 256 = 4, so w = 128, and
        // 1920 / 256 = 7, so h = 224. A side shorter than 256 gives 0.
        int w = screenWidth / 256 * 32;
        int h = screenHeight / 256 * 32;
        int i = 10;

        // screenshot_blur is looked up by reflection; once it fails, blur is turned off
        try {
            Class<?> surface = Class.forName("android.view.SurfaceControl");
            Method m = surface.getMethod("screenshot_blur", new Class[]{int.class,
                    int.class, int.class});
            Bitmap newBmp = (Bitmap) m
                    .invoke(surface, Integer.valueOf(w), Integer.valueOf(h), Integer.valueOf(i));
            // A null result keeps the previous bitmap in place.
            if (newBmp != null) {
                if (blurBitmap != null) {
                    Log.d(TAG, "recycle old bitmap");
                    blurBitmap.recycle();
                }
                blurBitmap = newBmp;
            }
        } catch (Exception e) {
            blurSupported = false;
            e.printStackTrace();
        }
        // An earlier successful capture is reapplied even when this call failed.
        if (blurBitmap != null) {
            Log.d("", "w:" + blurBitmap.getWidth() + " h:" + blurBitmap.getHeight());
            blurView.setBackground(new BitmapDrawable(blurBitmap));
        }
    }

    /**
     * Does nothing unless some view has focus and is attached to a window.
     */
    public void hideKeyboard() {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null || currentFocus.getWindowToken() == null) {
            return;
        }
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(currentFocus.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Records an analytics event, hides the keyboard, then shows the dialog.
     */
    private View.OnClickListener changeDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(activity, "click_change_date");
            hideKeyboard();
            show();
        }
    };

    /**
     * Called at the end of the hide fade when the done button started it.
     */
    protected abstract void onConfirmed();

    /**
     * Called at the end of the hide fade after the cancel button or a tap on the dim layer.
     */
    protected abstract void onCancelled();

    private View.OnClickListener doneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss(true);
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss(false);
        }
    };

    private View.OnClickListener dimClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss(false);
        }
    };

    private AnimatorListenerAdapter showListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Alpha is zeroed before the container becomes visible, so the layers don't flash at
            // the full alpha left from an earlier show.
            blurView.setAlpha(0);
            dimView.setAlpha(0);
            dialogContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            shown = true;
            blurView.setAlpha(1);
            dimView.setAlpha(1);
        }
    };

    private AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            shown = false;
            blurView.setAlpha(0);
            dimView.setAlpha(0);
            // The container is hidden before the callback runs, so the subclass sees the dialog
            // already gone.
            dialogContainer.setVisibility(View.GONE);

            if (notifyOnHide) {
                onConfirmed();
            } else {
                onCancelled();
            }
        }
    };

}
