package com.lenovo.leos.cloud.lcp.sync.modules.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Thumbnails of images: square ones for album covers, and ones that keep the image's shape.
 */
public class ScalingUtilities {

	/**
	 * FIT keeps the whole image inside the requested size; CROP fills the requested size.
	 */
	public static enum ScalingLogic {
		CROP, FIT
	}

	private ScalingUtilities() {
	}

	public static Bitmap createSquareScaledThumbnail(String path, ScalingLogic scalingLogic, int width, int height) {
		return ImageThumbnailUtils.createThumbnailScaledBitmapWithSpecialSize(path, scalingLogic, width, height);
	}

	public static Bitmap createSquareScaledThumbnail(byte[] data, ScalingLogic scalingLogic, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = ImageThumbnailUtils.calculateSampleSize(options.outWidth, options.outHeight, width,
				height, scalingLogic);
		Bitmap unscaled = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return unscaled == null ? null
				: ImageThumbnailUtils.createSquareScaledBitmap(unscaled, width, height, scalingLogic);
	}

	/**
	 * Null when the file can't be decoded.
	 */
	public static Bitmap createThumbnailScaledBitmap(String path, ScalingLogic scalingLogic, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth < 1 || options.outHeight < 1) {
			return null;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = ImageThumbnailUtils.calculateSampleSize(options.outWidth, options.outHeight, width,
				height, scalingLogic);
		Bitmap unscaled = BitmapFactory.decodeFile(path, options);
		if (unscaled == null) {
			return null;
		}
		float scale = Math.min((float) width / unscaled.getWidth(), (float) height / unscaled.getHeight());
		if (scalingLogic == ScalingLogic.CROP) {
			scale = Math.max((float) width / unscaled.getWidth(), (float) height / unscaled.getHeight());
		}
		if (scale >= 1) {
			return unscaled;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(unscaled, Math.max(1, (int) (unscaled.getWidth() * scale)),
				Math.max(1, (int) (unscaled.getHeight() * scale)), true);
		if (scaled != unscaled) {
			unscaled.recycle();
		}
		return scaled;
	}
}
