package com.teldenia.android;

import android.graphics.Bitmap;

public class Utils
{
	/**
	 * Scales the bitmap down so that its longer side is at most maxImageSize, keeping its shape. A
	 * bitmap that already fits is returned as it is.
	 */
	public static Bitmap scaleDownBitmap(Bitmap bitmap, float maxImageSize, boolean filter) {
		float ratio = Math.min(maxImageSize / bitmap.getWidth(), maxImageSize / bitmap.getHeight());
		if (ratio >= 1) {
			return bitmap;
		}
		int width = Math.round(ratio * bitmap.getWidth());
		int height = Math.round(ratio * bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}
}
