package com.dalvoto.fanxi.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Darkens a pressed picture, and lights it again when the touch ends.
 */
public class ImageUtil {

	/** The picture darkened last, lit again when the touch moves or ends. */
	public static ImageView g_selectView;

	/** Shifts the brightness of the picture by the given amount; 0 restores it. */
	public static void changeLight(ImageView imageView, int brightness) {
		if (imageView == null) {
			return;
		}
		if (brightness == 0) {
			imageView.clearColorFilter();
			return;
		}
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
		g_selectView = imageView;
	}
}
