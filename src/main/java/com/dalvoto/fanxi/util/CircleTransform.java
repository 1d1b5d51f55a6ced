/*
 * Picasso transformation that center-crops a picture to a square and paints it as a circle onto a
 * new ARGB_8888 bitmap.
 */
package com.dalvoto.fanxi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Crops a picture to a circle (avatars).
 */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// Square crop from the middle: 200 by 120 gives size 120 at offset (40, 0).
		Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
		// createBitmap may return the source itself when nothing is cropped, and recycling it then
		// would destroy the bitmap still in use.
		if (squared != source) {
			source.recycle();
		}
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float r = size / 2f;
		new Canvas(result).drawCircle(r, r, r, paint);
		squared.recycle();
		return result;
	}

	@Override
	public String key() {
		return "circle";
	}
}
