/*
 * Backs a swipeable pager whose pages come either from the FestivalDetail tables (festival mode)
 * or from 24 entries of string arrays, each page showing a name, a scrollable detail text and an
 * image. instantiateItem builds pages through createPageView, while setPrimaryItem keeps the
 * position and imagePosition fields on the page in view. Those two fields form the preference key
 * (imagePosition + "positionId=" + position) that names the page's cached image path, which
 * loadImage, FestivalImageTask and sharing all read. Sharing runs on a ShareTask that draws the
 * cached image, a QR code and the page text into a PNG, and a Handler shows and dismisses the
 * progress dialog.
 */
package com.lenovo.calendar.festival;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.FileUriUtils;
import com.lenovo.calendar.util.HttpUtils2;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.NetworkChecker;
import com.lenovo.calendar.R;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.postcard.PostcardMainActivity;
import com.lenovo.calendar.subscription.util.SubscribeImageCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FestivalDetailAdapter extends PagerAdapter {
    private Context context = null;
    /**
     * View references of the most recently created page; createPageView reassigns them for every
     * page the pager instantiates, and buildShareBitmap only checks them for null before reading
     * text from the tables itself.
     */
    private TextView nameView = null;
    private TextView detailView = null;
    private ImageView imageView = null;
    private TextView sharePostView = null;
    private LinearLayout shareView = null;
    /**
     * Filled by buildShareBitmap just before the text is laid out onto the share image.
     */
    private String detailText = "";
    private String nameText = "";
    /**
     * Kept so the previous network-error toast can be cancelled before a new one is shown.
     */
    private Toast toast = null;
    private ProgressDialog progressDialog;
    /**
     * PNG written by buildShareBitmap; reset to null first and left null when there is no source
     * bitmap or the write fails, which ShareTask checks before attaching it.
     */
    private File shareFile;
    /**
     * Image code of the page: column 2 of the festival table row in festival mode, the page index
     * itself otherwise; the first half of the preference key.
     */
    private int imagePosition;
    private boolean isFestival;
    /**
     * Index of the current page, set by the constructor and then by every setPrimaryItem call; the
     * second half of the preference key.
     */
    private int position;
    private int festivalType;

    /**
     * Shared by every load: the day_bg drawable stands in while loading, on failure and for an
     * empty URI, images are cached in memory and on disk, decoded as RGB_565 and faded in over 100
     * ms.
     */
    private final static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.day_bg)
            .showImageForEmptyUri(R.drawable.day_bg)
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showStubImage(R.drawable.day_bg)
            .resetViewBeforeLoading()
            .displayer(new FadeInBitmapDisplayer(100))
            .build();

    /**
     * Tints the festival_share_bg drawable with the theme color and sets it as the view's
     * background, choosing the drawable lookup and background setter by platform level.
     */
    private void applyShareBackground(Context mContext, View view) {
        Drawable backgroundDrawable;

        if (DialogHelper.isLollipopOrLater()) {
            backgroundDrawable = mContext.getDrawable(R.drawable.festival_share_bg);
        } else {
            backgroundDrawable = mContext.getResources().getDrawable(R.drawable.festival_share_bg);
        }

        if (backgroundDrawable != null) {
            if (DialogHelper.isJellyBeanOrLater()) {
                view.setBackground(DialogHelper.tintDrawable(backgroundDrawable, ColorStateList.valueOf(DialogHelper.getThemeColor(mContext))));
            } else {
                view.setBackgroundDrawable(DialogHelper.tintDrawable(backgroundDrawable, ColorStateList.valueOf(DialogHelper.getThemeColor(mContext))));
            }
        }
    }

    // Need handler for callbacks to the UI thread
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 shows the progress dialog and 1 dismisses it; messages come from the share
            // click and from ShareTask.onPostExecute, and the Handler runs them on the Looper of
            // the thread that constructed the adapter.
            switch (msg.what) {
                case 0:
                    if(progressDialog != null) {
                        progressDialog.show();
                    }
                    break;
                case 1:
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The initial page index is stored so that sharing works before setPrimaryItem runs;
     * festivalType selects the lunar table (0) or the solar table (1) when isFestival is true.
     */
    public FestivalDetailAdapter(Context context, int fesID, boolean isFestival, int festivalType, int position) {
        super();
        this.context = context;
        this.isFestival = isFestival;
        this.festivalType = festivalType;
        this.position = position;
        Logger.debug("first position = " + position);

        // One dialog is reused for every share, and outside touches do not dismiss it, so it
        // closes through a what=1 message.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getCount() {
        // Festival mode uses the length of the table chosen by festivalType, and any festivalType
        // other than 0 or 1 gives 0 pages; the other mode has a fixed 24 pages.
        int length = 0;
        if (isFestival) {
            if (festivalType == 0) {
                length = FestivalDetail.lunarFestivals.length;
            } else if (festivalType == 1) {
                length = FestivalDetail.solarFestivals.length;
            }
        } else {
            length = 24;
        }
        return length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the match.
        return view == object;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createPageView(position);
        container.addView(view);
        return view;
    }

    private View createPageView(final int positionId) {
        // Picks the image code for this page before inflating; for example, a festival page at
        // index 3 takes lunarFestivals[3][2] or solarFestivals[3][2], while the other mode uses 3.
        if (isFestival) {
            if (festivalType == 0) {
                imagePosition = FestivalDetail.lunarFestivals[positionId][2];
            } else if (festivalType == 1) {
                imagePosition = FestivalDetail.solarFestivals[positionId][2];
            }

        } else {
            imagePosition = positionId;
        }
        Logger.debug("mImagePosition = " + imagePosition);
        View view = View.inflate(context, R.layout.festival_detail_layout, null);

        nameView = (TextView) view.findViewById(R.id.FesitivalName);
        detailView = (TextView) view.findViewById(R.id.FesitivalDetail);
        imageView = (ImageView) view.findViewById(R.id.FesitivalImage);
        sharePostView = (TextView) view.findViewById(R.id.sharepost);
        applyShareBackground(context, sharePostView);

        if (isFestival) {
            // In festival mode, a row whose image code is 1023 hides the postcard button; pages in
            // the other mode never show it.
            if (imagePosition == 1023) {
                sharePostView.setVisibility(View.GONE);
            } else {
                sharePostView.setVisibility(View.VISIBLE);
            }
        } else {
            sharePostView.setVisibility(View.GONE);
        }
        sharePostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event, then opens the postcard screen.
                MobclickAgent.onEvent(context, "festival_to_hopecard");
                Intent intent = new Intent();
                intent.setClass(context, PostcardMainActivity.class);
                context.startActivity(intent);
            }
        });

        shareView = (LinearLayout) view.findViewById(R.id.festivalshare);
        applyShareBackground(context, shareView);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "festival_share");
                // Sharing needs a connection; without one, only an error toast is shown.
                if (NetworkChecker.isNetworkAvailable(context)) {
                    progressDialog.setMessage(context.getString(R.string.festival_share_task));
                    // Reads the position and imagePosition fields, i.e. the page setPrimaryItem
                    // last made current, not this page's positionId; for example, image code 7 at
                    // page 3 gives the key "7positionId=3".
                    String imagePath = PreferenceUtils.getString(context, imagePosition + "positionId=" + position, "");
                    String imageUrllocal = "https://static.example/static/calendar/" + imagePath;
                    // Maps the full image URL to its file in the image loader's disk cache.
                    String pathlocal = ImageLoader.getInstance().getDiscCache().get(imageUrllocal).getPath();
                    Logger.debug("mPositionId share = " + position);

                    // Starts sharing only when a path was stored and its file is already on disk;
                    // the dialog is shown before ShareTask is created so it covers the whole task.
                    if (!imagePath.isEmpty() && imagePath != null && SubscribeImageCache.fileExists(pathlocal)) {
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                        shareImage();

                    } else {
                        // Without a cached image, the user is asked to wait and any open dialog is
                        // dismissed.
                        toast = Toast.makeText(context, context.getString(R.string.share_wait), Toast.LENGTH_SHORT);
                        toast.show();
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }

                } else {
                    // Replaces a toast that is still showing instead of queueing a second one.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(context, context.getString(R.string.share_wrong), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        // Lets the detail text scroll inside its own view.
        detailView.setMovementMethod(ScrollingMovementMethod.getInstance());

        if (nameView != null) {
            if (isFestival) {
                if (festivalType == 0) {
                    nameView.setText(context.getString(FestivalDetail.lunarFestivals[positionId][0]));
                } else if (festivalType == 1) {
                    nameView.setText(context.getString(FestivalDetail.solarFestivals[positionId][0]));
                }

            } else {
                // Each entry holds ";"-separated parts, and the first part is the displayed name.
                String[] array = context.getResources().getStringArray(R.array.solar_term_array);
                String soloars[];
                soloars = array[positionId].split(";");
                nameView.setText(soloars[0]);
            }

        }

        if (isFestival) {
            if (festivalType == 0) {
                detailView.setText(context.getString(FestivalDetail.lunarFestivals[positionId][1]));

            } else if (festivalType == 1) {
                detailView.setText(context.getString(FestivalDetail.solarFestivals[positionId][1]));
            }

        } else {
            String[] array = context.getResources().getStringArray(R.array.solar_term_detail_array);
            detailView.setText(array[positionId]);
        }

        // Passes the page's image code and its own index so the image key matches the one the
        // refresh task writes.
        loadImage(imagePosition, imageView, positionId);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.debug("destroyItem position:" + position);
        ((View) object).setTag(null);
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Logger.debug("setPrimaryItem position:" + position);
        // Runs after neighbouring pages are instantiated and resets position and imagePosition to
        // the visible page, which the share click and shareImage rely on.
        this.position = position;
        if (isFestival) {
            if (festivalType == 0) {
                imagePosition = FestivalDetail.lunarFestivals[position][2];
            } else if (festivalType == 1) {
                imagePosition = FestivalDetail.solarFestivals[position][2];
            }

        } else {
            imagePosition = position;
        }

        Logger.debug("positionsetPrimaryItem = " + this.position);
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        Logger.debug("finishUpdate");
        super.finishUpdate(container);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page fills the full pager width.
        return 1f;
    }

    /**
     * Loads a image using image-loader.
     *
     * @param imageview  The destination view that will show the image
     */
    public void loadImage(int position, ImageView imageview, int positionId) {

        // Looks up the stored relative path for this page's key; if nothing has been stored it is
        // the empty default, so the URL is just the base.
        String imageurl = PreferenceUtils.getString(context, position + "positionId=" + positionId, "");
        String imageUrllocal = "https://static.example/static/calendar/" + imageurl;
        Logger.debug("shareprefence init = " + position + "positionId=" + positionId);
        Logger.debug("imageurl init = " + imageurl);
        // With write-storage permission, the cached image is shown and, on a network, a fresh
        // server lookup runs; without it, only the placeholder is shown.
        int hasAccessStoragePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasAccessStoragePermission == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            if (imageurl != null) {
                // Shows whatever the loader has for the stored path, from its memory or disk cache
                // or the network, before the refresh task returns.
                ImageLoader.getInstance().displayImage(imageUrllocal, imageview, displayOptions);
            }

            if (NetworkChecker.isNetworkAvailable(context)) {
                loadFestivalImage(position, imageview, positionId);
            }
        } else {
            // An empty URI makes the loader show the day_bg placeholder set in displayOptions.
            ImageLoader.getInstance().displayImage("", imageview, displayOptions);
        }
    }

    public void loadFestivalImage(int position, ImageView imageview, int positionId) {
        FestivalImageTask festivalImageTask = new FestivalImageTask(position, imageview, positionId);
        // Runs on the thread pool so lookups for several instantiated pages can overlap; the
        // argument 0 is ignored by doInBackground.
        festivalImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    public void shareImage() {
        // The task reads position and imagePosition when it is constructed, so a swipe during
        // sharing does not change what is shared.
        ShareTask mShareTask = new ShareTask();
        mShareTask.execute();
    }

    public void buildShareBitmap() {
        // Builds the image for the current page's fields on the calling thread.
        buildShareBitmap(position, imagePosition);
    }

    private void buildShareBitmap(int position, int imagePosition) {
        Bitmap bitmap = null;
        Bitmap qrCodeBitmap = null;
        // Resolves the same preference key and URL as loadImage, then asks the disk cache for its
        // file.
        String shareprefrence = PreferenceUtils.getString(context, imagePosition + "positionId=" + position, "");
        String pathurl = "https://static.example/static/calendar/" + shareprefrence;
        Logger.debug("shareprefence share = " + imagePosition + "positionId=" + position);
        String path;
        path = ImageLoader.getInstance().getDiscCache().get(pathurl).getPath();

        if (!TextUtils.isEmpty(path)) {
            // decodeFile yields null when that file cannot be decoded, and then no share file is
            // produced.
            bitmap = BitmapFactory.decodeFile(path);
        }

        // Cleared first so a PNG from an earlier share is never reused after a failed build.
        shareFile = null;
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postScale(0.5f, 0.5f); //长和宽放大缩小的比例
            Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // The QR code is drawn at a fixed offset of 1280 below the top
            qrCodeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fest_qr_code);
            // The canvas is as wide as the half-size image and exactly tall enough for the QR code
            // placed at y=1280; for example, a 1080x1920 source becomes 540x960, and a 200x200 QR
            // code gives a 540x1480 canvas.
            Bitmap bgbitmap = Bitmap.createBitmap(dstbmp.getWidth(), qrCodeBitmap.getHeight() + 1280, Bitmap.Config.ARGB_8888);

            Logger.debug("jbcjbc bitmap.getWidth() =[" + bitmap.getWidth() + "]bitmap.getHeight()=[" + bitmap.getHeight() + "]");

            //draw word
            Paint mPaint = new Paint();
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(35f);

            TextPaint newPaint = new TextPaint();
            newPaint.setColor(Color.BLACK);
            newPaint.setTextSize(31f);
            newPaint.setAntiAlias(true);

            Canvas canvas = new Canvas(bgbitmap);

            canvas.drawColor(Color.WHITE);

            canvas.drawBitmap(dstbmp, 0, 0, mPaint);

            float qrCodeX = 0;
            // Right-aligns the QR code when the canvas is wider, e.g. x = 540 - 200 = 340;
            // otherwise it starts at x=0.
            if (bgbitmap.getWidth() > qrCodeBitmap.getWidth()) {
                qrCodeX = bgbitmap.getWidth() - qrCodeBitmap.getWidth();

            }
            canvas.drawBitmap(qrCodeBitmap, qrCodeX, 1280, mPaint);

            // The text is taken from the tables or arrays by the captured position, not from the
            // views; the null checks only gate whether any page was built.
            if (nameView != null) {
                if (isFestival) {
                    if (festivalType == 0) {
                        nameText = context.getString(FestivalDetail.lunarFestivals[position][0]);

                    } else if (festivalType == 1) {
                        nameText = context.getString(FestivalDetail.solarFestivals[position][0]);
                    }

                } else {
                    String[] array;
                    array = context.getResources().getStringArray(R.array.solar_term_array);
                    String soloar[];
                    soloar = array[position].split(";");
                    nameText = soloar[0];
                }
            }

            if (detailView != null) {
                if (isFestival) {
                    if (festivalType == 0) {
                        detailText = context.getString(FestivalDetail.lunarFestivals[position][1]);

                    } else if (festivalType == 1) {
                        detailText = context.getString(FestivalDetail.solarFestivals[position][1]);
                    }

                } else {
                    String[] array;
                    array = context.getResources().getStringArray(R.array.solar_term_detail_array);
                    detailText = array[position];
                }
            }

            // The name is centered across the full scaled-image width; the detail is left-aligned
            // 10 pixels narrower to match its 10-pixel left inset.
            StaticLayout mNameLayout = new StaticLayout(nameText, newPaint, dstbmp.getWidth(), Layout.Alignment.ALIGN_CENTER, 2.0f, 2.0f, true);
            //text view name

            StaticLayout mDetailLayout = new StaticLayout(detailText, newPaint, dstbmp.getWidth() - 10, Layout.Alignment.ALIGN_NORMAL, 1.0f, 5.0f, true);
            // The name is drawn 5 pixels below the scaled image and the detail 40 pixels below it
            // at x=10; save and restore undo each translate so the offsets stay independent.
            canvas.save();
            canvas.translate(0, dstbmp.getHeight() + 5);
            mNameLayout.draw(canvas);
            canvas.restore();

            canvas.save();
            canvas.translate(10, dstbmp.getHeight() + 40);
            mDetailLayout.draw(canvas);
            canvas.restore();

            try {
                // Each share overwrites the same file in the share directory.
                String pathshare = FestivalShareUtils.getSharePath() + "viewshot3.png";
                shareFile = new File(pathshare);
                FileOutputStream fos = new FileOutputStream(shareFile);
                if (fos != null) {
                    // A failed compress leaves no usable file, so shareFile is cleared while the
                    // stream is still closed.
                    if (!bgbitmap.compress(Bitmap.CompressFormat.PNG, 75, fos)) {
                        shareFile = null;
                    }
                    fos.close();
                }
            } catch (Exception e) {
                // Any failure opening or writing the file also leaves shareFile null.
                shareFile = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server for the image of one image code and remembers the returned thumb paths under
     * that code and the page index given to it.
     */
    private class FestivalImageTask extends AsyncTask<Object, Void, FestivalImageItem> {
        private int festivalCode;
        private ImageView imageView;
        private int positionId;

        FestivalImageTask(int position, ImageView imageview, int positionId) {
            // Holds the image code, which the request sends as festivalCode.
            festivalCode = position;
            this.imageView = imageview;
            this.positionId = positionId;
        }

        @Override
        protected FestivalImageItem doInBackground(Object... params) {
            // Doesn't use the param.
            FestivalImageItem mFestivalImageItem = null;
            String url = "https://api.example/calendar/sub/festivalimage/festivalImage";
            // A blocking POST on the worker thread; a null result means parseFestivalImages
            // returns null.
            String jsonString = requestFestivalInfo(url);
            mFestivalImageItem = parseFestivalImages(jsonString);
            return mFestivalImageItem;
        }

        @Override
        protected void onPostExecute(FestivalImageItem mFestivalImageItem) {
            showThumb(mFestivalImageItem);
        }

        protected void showThumb(FestivalImageItem mFestivalImageItem) {
            String imageurl;
            // Redisplays only when the path now stored for this task's key equals the returned
            // thumb, which holds when the last array entry has this task's code; otherwise the
            // image already shown stays.
            if (mFestivalImageItem != null) {
                imageurl = PreferenceUtils.getString(context, festivalCode + "positionId=" + positionId, "");
                if (imageurl != null && mFestivalImageItem.thumbUrl != null) {
                    if (imageurl.equals(mFestivalImageItem.thumbUrl)) {
                        String loadUrl = "https://static.example/static/calendar/" + mFestivalImageItem.thumbUrl;
                        ImageLoader.getInstance().displayImage(loadUrl, imageView, displayOptions);
                    }
                }
            }
        }

        private String requestFestivalInfo(String strUrl) {
            String strResult = null;
            Map<String, Object> param = new HashMap<String, Object>();
            // The code goes out as a string in a form-encoded body, alongside the fixed version
            // field "ver".
            param.put("festivalCode", "" + festivalCode);
            param.put("ver", "1.0");
            strResult = HttpUtils2.postUrlEncoded(param, strUrl);
            return strResult;
        }

        /**
         * Only ret == 0 is parsed; "data" is read as a string and parsed again as an object
         * holding FestivalImageArray.
         */
        public FestivalImageItem parseFestivalImages(String strResult) {
            FestivalImageItem saveFestivalItem = null;
            if (strResult != null) {
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    int ret = jsonObject.getInt("ret");
                    if (ret == 0) {
                        String data = jsonObject.getString("data");
                        JSONObject dataObject = new JSONObject(data);
                        JSONArray mArray = dataObject.getJSONArray("FestivalImageArray");
                        for (int i = 0; i < mArray.length(); i++) {
                            saveFestivalItem = new FestivalImageItem();
                            JSONObject jsonObj = mArray.getJSONObject(i);
                            saveFestivalItem.festivalCode = jsonObj.getInt("festivalCode");
                            saveFestivalItem.thumbUrl = jsonObj.getString("thumb");
                            saveFestivalItem.festivalName = jsonObj.getString("festival");
                            saveFestivalItem.festivalImageId = jsonObj.getInt("id");
                            saveFestivalItem.uptime = jsonObj.getInt("uptime");
                            // Each entry is stored under its own festivalCode combined with this
                            // task's positionId, so a response with several codes writes several
                            // keys.
                            PreferenceUtils.putString(context, (saveFestivalItem.festivalCode) + "positionId=" + positionId, saveFestivalItem.thumbUrl);
                        }
                    }
                } catch (JSONException e) {
                    Logger.debug("Jsons parse error !");
                    e.printStackTrace();
                }
            }
            // Returns the last array entry, or null when the result is null, ret is non-zero or
            // the array is empty; a JSON error mid-array returns the last entry fully read before
            // it.
            return saveFestivalItem;
        }
    }

    /**
     * Builds the share image and opens the system chooser off the UI thread, then dismisses the
     * dialog when done.
     */
    private class ShareTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Field initializers run when shareImage constructs the task, freezing the page to share.
         */
        private final int sharePosition = position;
        private final int shareImagePosition = imagePosition;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Network is checked again here; if it has dropped, nothing is shared and the dialog
            // is still dismissed.
            if (NetworkChecker.isNetworkAvailable(context)) {
                buildShareBitmap(sharePosition, shareImagePosition);


                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The image type and stream are added only for an existing regular file; otherwise
                // the chooser is offered the bare send intent.
                if (shareFile != null && shareFile.exists() && shareFile.isFile()) {
                    shareIntent.setType("image/*");

                    // Grants the receiving app read access when the file Uri needs a provider
                    // grant.
                    if (DialogHelper.needsFileProvider()) {
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    Uri uri = FileUriUtils.getFileUri(context, shareFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                // Needed because the context starting the chooser is not guaranteed to be an
                // Activity.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Skips the chooser when no installed app can handle the intent.
                if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(Intent.createChooser(shareIntent, getPageTitle(sharePosition)));
                }

            }
            // Every path returns true, so onShareFinished always dismisses the dialog.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean state) {
            onShareFinished(state);
        }

        /**
         * Dismisses the dialog through the Handler when the state is true.
         */
        protected void onShareFinished(Boolean state) {
            if (state) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);

            }
        }
    }
}
