package com.lenovo.leos.cloud.lcp.sync.modules.photo.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ScalingUtilities.ScalingLogic;

/**
 * Builds square thumbnails by decoding a downsampled copy of an image file and drawing its
 * centered square into a bitmap of the requested size.
 */
public class ImageThumbnailUtils { 
    /**
     * Decodes the image file and scales it into a bitmap of the given width and height, taking
     * a centered square region of the source image.
     * @param dataSource path of the image file
     * @param scalingLogic the scaling logic used to calculate the sample size
     * @param mWidth width of the thumbnail
     * @param mHeight height of the thumbnail
     * @return the scaled bitmap, or null if the file could not be decoded
     */

    static public Bitmap createThumbnailScaledBitmapWithSpecialSize(String dataSource,
	    ScalingUtilities.ScalingLogic scalingLogic,int mWidth,int mHeight) { 
	BitmapFactory.Options options = new BitmapFactory.Options();
	// decode width/height, no data
	options.inJustDecodeBounds = true;
	BitmapFactory.decodeFile(dataSource, options);
	options.inJustDecodeBounds = false;
	return createSquareThumbnailScaledBitmap(dataSource,scalingLogic,mWidth,mHeight);
   } 
    
    /**
     * The caller's scalingLogic only picks the sample size. The final draw always uses FIT, which
     * takes the centered square of the decoded image.
     */
    private static Bitmap createSquareThumbnailScaledBitmap(String dataSource,
	    ScalingUtilities.ScalingLogic scalingLogic, int widthSize,int heightSize) {
	BitmapFactory.Options options = new BitmapFactory.Options();
	// decode width/height, no data
	options.inJustDecodeBounds = true;
	BitmapFactory.decodeFile(dataSource, options);

	// decode real content
	options.inJustDecodeBounds = false;
	// Worked example: a 4000x3000 file with a 200x200 request and FIT gives 4000 / 200 = 20.
	options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, widthSize, heightSize, scalingLogic);
	// RGB_565 uses 2 bytes per pixel and has no alpha, so transparent areas come out opaque.
	options.inPreferredConfig = Config.RGB_565;
	Bitmap unscaledBitmap = BitmapFactory.decodeFile(dataSource,options);
	if (unscaledBitmap != null) {
	    Bitmap scaledBitmap = createSquareScaledBitmap(unscaledBitmap, widthSize,heightSize, ScalingLogic.FIT);
	    // Recycle the original bitmap
	    if (!unscaledBitmap.equals(scaledBitmap)) {
		// The decoded full-size bitmap is freed once it has been drawn. The check keeps the
		// returned bitmap from being recycled.
		unscaledBitmap.recycle();
	    }
	    return scaledBitmap;
	} else {
	    // Null here means the file could not be decoded, and it is passed on unchanged.
	    return unscaledBitmap;
	}
    }

    /**
     * Calculates the inSampleSize value for a bitmap. This should be used when
     * loading a bitmap from the device into memory to display it. So for example if the
     * requested width/height is 800x600 pixels and the bitmap is 2048x1536 pixels then the scale
     * value of 2 would be returned.
     * 
     * @param srcWidth
     *            the unscaled bitmap width
     * @param srcHeight
     *            the unscaled bitmap height (pixels)
     * @param reqWidth
     *            the requested width
     * @param reqHeight
     *            the requested height (pixels)
     * @param scalingLogic
     *            The logic to use to scale the bitmap
     * @return an int which can be used as an inSampleSize value of
     *         {@link android.graphics.BitmapFactory.Options} when loading a bitmap via
     *         {@link BitmapFactory#decodeFile(String, android.graphics.BitmapFactory.Options)}
     */
    static int calculateSampleSize(int srcWidth, int srcHeight, int reqWidth,
	    int reqHeight, ScalingLogic scalingLogic) {
	// reqWidth and reqHeight must be non-zero, or the integer division throws. A source smaller
	// than the request gives 0, which the decoder treats as 1.
	final float ratio = (float) srcWidth / srcHeight;
	final float targetRatio = (float) reqWidth / reqHeight;
	// FIT divides along the axis where the source exceeds the target most, so the decoded image
	// fits inside the request. CROP divides along the other axis, so it covers the request.
	if (scalingLogic == ScalingLogic.FIT) {
	    return ratio > targetRatio ?  srcWidth / reqWidth : srcHeight / reqHeight;
	} else {
	    return ratio > targetRatio ?  srcHeight / reqHeight : srcWidth / reqWidth;
	}
    }

    /**
     * Draws the given bitmap scaled into a new bitmap of the requested destination dimensions,
     * according to the scaling logic.
     * 
     * @param unscaledBitmap
     * @param dstWidth
     *            Width of destination area
     * @param dstHeight
     *            Height of destination area
     * @param scalingLogic
     *            Logic to use to avoid image stretching
     * @return Scaled bitmap
     */
    static Bitmap createSquareScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
	    ScalingLogic scalingLogic) {
	Rect srcRect = calculateSquareSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
		dstWidth, dstHeight, scalingLogic);
	Rect dstRect = calculateSquareDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
		dstWidth, dstHeight, scalingLogic);
	// The output always has the destination size. If dstWidth differs from dstHeight, the square
	// source region is stretched to fit.
	Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Config.RGB_565);
	Canvas canvas = new Canvas(scaledBitmap);
	// FILTER_BITMAP_FLAG smooths the result when the source is scaled up or down.
	canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
	return scaledBitmap;
    }

    /**
     * Calculates source rectangle for scaling bitmap
     * <p>
     * 
     * @param srcWidth
     *            Width of source image
     * @param srcHeight
     *            Height of source image
     * @param dstWidth
     *            Width of destination area
     * @param dstHeight
     *            Height of destination area
     * @param scalingLogic
     *            Logic to use to avoid image stretching
     * @return Optimal source rectangle
     */
    private static Rect calculateSquareSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
	    ScalingLogic scalingLogic) {
	Rect rect = null;
	int retX = 0;
	int retY = 0;
	// Worked example: a 400x300 source with a 200x100 target has ratio 1.33 below 2. That gives
	// height 400 / 2 = 200 and top 50, so Rect(0,50,400,250).
	if (scalingLogic == ScalingLogic.CROP) {
	    final float ratio = (float) srcWidth / srcHeight;
	    final float targetRatio = (float) dstWidth / dstHeight;
	    if (ratio > targetRatio) {
		final int srcRectWidth = (int) (srcHeight * targetRatio);
		final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
		rect = new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
	    } else {
		final int srcRectHeight = (int) (srcWidth / targetRatio);
		final int scrRectTop = (srcHeight - srcRectHeight) / 2;
		rect = new Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight);
	    }
	} else {
	    // centered square with the shorter side as its edge
		int side = srcWidth > srcHeight ? srcHeight : srcWidth;
		// The destination size is ignored here. Worked example: a 400x300 source gives side 300,
		// so Rect(50,0,350,300).
		retX  = srcWidth > srcHeight ? (srcWidth - srcHeight) /2 : 0;
		retY  = srcWidth > srcHeight ?  0: (srcHeight - srcWidth) /2;
	    rect = new Rect(retX, retY, retX + side, retY
		    + side);
	}
	return rect;
    }

    /**
     * Calculates destination rectangle for scaling bitmap
     * 
     * @param srcWidth
     *            Width of source image
     * @param srcHeight
     *            Height of source image
     * @param dstWidth
     *            Width of destination area
     * @param dstHeight
     *            Height of destination area
     * @param scalingLogic
     *            Logic to use to avoid image stretching
     * @return Optimal destination rectangle
     */
    private static Rect calculateSquareDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
	    ScalingLogic scalingLogic) {
	// Both logics return the whole destination area.
	if (scalingLogic == ScalingLogic.FIT) {
	    return new Rect(0, 0, dstWidth, dstHeight);
	} else {
	    return new Rect(0, 0, dstWidth, dstHeight);
	}
    }
}
