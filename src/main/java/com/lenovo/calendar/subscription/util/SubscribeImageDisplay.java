/*
 * Shows the two halves of a subscription header image in ImageViews through Universal Image
 * Loader, reusing a file from SubscribeImageCache when one is already on disk. On a cache miss the
 * image is loaded from the stored base URL plus the given url. A pre-processor then saves the
 * result under the same path buildImagePath gives, so the next call finds it. The top half is cut
 * to the status bar plus action bar height, scaled to the screen width; those sizes come from
 * preferences that initScreenMetrics must store first.
 */
package com.lenovo.calendar.subscription.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.lang.reflect.Field;

public class SubscribeImageDisplay {



    /**
     * Used when the cropped top file is already cached; failure, loading and empty-uri cases all
     * show topimg_default_t.
     */
    private static final DisplayImageOptions topImageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.topimg_default_t).showStubImage(R.drawable.topimg_default_t)
            .showImageForEmptyUri(R.drawable.topimg_default_t).cacheInMemory().cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading().displayer(new FadeInBitmapDisplayer(100)) // 渐显动画
            .build();
    
    private static final DisplayImageOptions bottomImageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.topimg_default_b).showStubImage(R.drawable.topimg_default_b)
            .showImageForEmptyUri(R.drawable.topimg_default_b).cacheInMemory().cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading().displayer(new FadeInBitmapDisplayer(100)) // 渐显动画
            .build();

    /**
     * Used when the bottom file is already cached; its placeholder is subscribe_topimg_default,
     * not the bottom image used on download.
     */
    private static final DisplayImageOptions defaultImageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.subscribe_topimg_default).showStubImage(R.drawable.subscribe_topimg_default)
            .showImageForEmptyUri(R.drawable.subscribe_topimg_default).cacheInMemory().cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading().displayer(new FadeInBitmapDisplayer(100)) // 渐显动画
            .build();

    /**
     * Reflection on the internal R$dimen class reads the hidden status_bar_height resource id,
     * which is then resolved to pixels. Any failure is logged, and 0 is returned.
     */
    public static int getStatusBarHeight(Context mContext){
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int resourceId = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            resourceId = Integer.parseInt(field.get(obj).toString());

            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        } catch(Exception e) {
            Logger.debug("get status bar height fail");
            e.printStackTrace();
            Logger.error("SubscribeUiUtils", "calling method getStatusBarHeight ",e);
        }
        return statusBarHeight;
    }
    /**
     * Reads the theme's actionBarSize in pixels, or 0 if the theme does not define it; recycle
     * must follow every obtainStyledAttributes call.
     */
    private static float getActionBarHeight(Context context){
        TypedArray tArray  = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        float actionBarHeight = tArray.getDimension(0,0);
        tArray.recycle();
        return actionBarHeight;
    }
    public static boolean setTopImage(final Context context, final String url, final ImageView topImg, final String prefixChannel, final long mChannelId) {

        // Both values come from preferences written by initScreenMetrics; the casts truncate the
        // stored longs to int.
        int actionStatusBarHeight = (int) SubscribePrefs.getLong(context, "subscribe_statusbar_actionbar_height");
        final int screenWidth = (int) SubscribePrefs.getLong(context,"subscribe_screen_width");

        String bpartPath = null;
        // With a null or empty url, no cache path is built, and the download branch below always
        // runs.
        if (url != null && !url.isEmpty()) {
            bpartPath = SubscribeImageCache.buildImagePath(prefixChannel, false, true, false, mChannelId, url);
        }

        if (bpartPath != null && SubscribeImageCache.fileExists(bpartPath)) {
            ImageLoader.getInstance().displayImage("file://" + bpartPath, topImg, topImageOptions);

            return true;
        } else {

            BitmapProcessor preProcessor = new BitmapProcessor(){

                @Override
                public Bitmap process(final Bitmap bitmap) {
                    // Example: screen width 1080 and bitmap width 720 give ratio 1.5; a bar height
                    // of 210 then keeps 140 rows, which are 210 pixels tall once the image is
                    // stretched to the screen width. A height of 0 or less keeps the whole bitmap.
                    float ratio = (float)screenWidth/ (float) bitmap.getWidth();
                    int cropHeight = Math.min((int)(actionStatusBarHeight/ratio), bitmap.getHeight());
                    if (cropHeight <= 0) cropHeight = bitmap.getHeight();
                    Bitmap cropImag = Bitmap.createBitmap(bitmap, 0 ,0, bitmap.getWidth() ,cropHeight);
                    // createBitmap may return the source object itself when the crop covers the
                    // whole bitmap; recycling it then would destroy the image being returned.
                    if(cropImag!= bitmap){
                        bitmap.recycle(); // 释放未剪切的大图
                    }

                    if (url != null && !url.isEmpty()) {
                        String bpartPath =  SubscribeImageCache.buildImagePath(prefixChannel,false,true,false,mChannelId,url);
                        // The same arguments as the lookup above are used, so the next call finds
                        // this cropped file; a failed save is ignored.
                        SubscribeImageCache.saveBitmap(cropImag, bpartPath);
                    }
                    return cropImag;
                }
            };
            // The options are built per call because the pre-processor captures this call's url
            // and ids. The loader runs it before memory caching, so the cropped image is the one
            // cached.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.topimg_default_t).showStubImage(R.drawable.topimg_default_t)
            .showImageForEmptyUri(R.drawable.topimg_default_t).cacheInMemory().cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
            .preProcessor(preProcessor).resetViewBeforeLoading()
            .displayer(new FadeInBitmapDisplayer(100)) // 渐显动画
            .build();
            String subscribePreurl = SubscribePrefs.getString(context, "subscribe_preurl");
            // Loading is asynchronous, so true here means only that the request was queued.
            ImageLoader.getInstance().displayImage(subscribePreurl + url, topImg, options);
            Logger.debug("setTopImage finish tomimgurl:" + subscribePreurl + url);
            return true;
        }

    }

    public static boolean setBottomImage(Context context, final String url, final ImageView imgView, final String prefixChannel, final long mCid) {

        // Only a null view returns false; both load branches report true.
        if (imgView == null)return false;

        String bpartPath = null;
        if(url != null && !url.isEmpty()){
        bpartPath = SubscribeImageCache.buildImagePath(prefixChannel,false,false,true,mCid,url);
        }
        if(bpartPath != null && SubscribeImageCache.fileExists(bpartPath)){
            ImageLoader.getInstance().displayImage("file://" + bpartPath, imgView, defaultImageOptions);

            return true;
        }else{
            BitmapProcessor preProcessor = new BitmapProcessor(){
                @Override
                public Bitmap process(final Bitmap bitmap) {


                    if(url != null && !url.isEmpty()){
                        String bpartPath =  SubscribeImageCache.buildImagePath(prefixChannel,false,false,true,mCid,url);
                        // The bottom half is saved whole, without cropping.
                        SubscribeImageCache.saveBitmap(bitmap, bpartPath);
                    }
                    return bitmap;
                }
            };

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.topimg_default_b).showStubImage(R.drawable.topimg_default_b)
                    .showImageForEmptyUri(R.drawable.topimg_default_b).cacheInMemory().cacheOnDisc()
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                    .preProcessor(preProcessor).resetViewBeforeLoading()
                    .displayer(new FadeInBitmapDisplayer(100)) // 渐显动画
                    .build();
            ImageLoader.getInstance().displayImage(SubscribePrefs.getString(context,"subscribe_preurl") + url, imgView, options);
            return true;
        }

    }


    /**
     * Both heights are logged on every call, but the metrics are stored only when width or height
     * reads -1 or density reads 0. Once stored, they are not recomputed, for example after a
     * rotation.
     */
    public static void initScreenMetrics(Context context,WindowManager windowManager) {

        Logger.debug("nongfushanquan", "getStatusBarHeight " +
                SubscribeImageDisplay.getStatusBarHeight(context.getApplicationContext()) + " getActionBarHeight " + SubscribeImageDisplay.getActionBarHeight(context));

        if(SubscribePrefs.getLong(context,"subscribe_statusbar_actionbar_height") == -1
                || SubscribePrefs.getLong(context,"subscribe_screen_width") == -1
                || SubscribePrefs.getFloat(context,"subscribe_screen_density") == 0){
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);

            int screenWidth = dm.widthPixels;
            SubscribePrefs.putLong(context,"subscribe_statusbar_actionbar_height",SubscribeImageDisplay.getStatusBarHeight(context.getApplicationContext())+ (int)SubscribeImageDisplay.getActionBarHeight(context));
            SubscribePrefs.putLong(context,"subscribe_screen_width",screenWidth);
            SubscribePrefs.putFloat(context,"subscribe_screen_density",dm.density);
        }

    }
}
