/*
 * Drawable and bitmap helpers: look up a drawable resource by name, scale a bitmap drawable
 * against the screen metrics, and decode a bitmap from a file path.
 */
package com.dalvoto.fanxi.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class PictureUtil {
	public static Drawable getDrawableByPicName(String picname, Context curContext) {

		// A null name is looked up as "no_picture" instead.
		if (picname == null) {
			picname = "no_picture";
		}

		// The lookup uses a fixed package name rather than the context's package. getIdentifier
		// returns 0 when nothing matches, which leaves the result null.
		int picId =  curContext.getResources().getIdentifier(picname, "drawable", "com.meilian");
		Drawable drawable = null;
		if (picId > 0) {
			drawable = curContext.getResources().getDrawable(picId);
		}
		return drawable;
	}

	public static Drawable scaleDrawableToWidth(Context curContext, Drawable drawable) {
		WindowManager wm = (WindowManager) curContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics objMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(objMetrics);

		// The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
		Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
		// For example, widthPixels 1080 at density 2 with a scaled width of 540 gives ratio 4, so
		// a 540-pixel-wide bitmap becomes 2160 pixels wide.
		float ratio = objMetrics.widthPixels * objMetrics.density / bm.getScaledWidth(objMetrics);
		bm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * ratio), (int) (bm.getHeight() * ratio), false);
		return new BitmapDrawable(curContext.getResources(), bm);
	}

	public PictureUtil() {
		
	}

	public static Bitmap getBitmapByPath(String imageFilePath) {
		return getBitmapByPath(imageFilePath, null);
	}

	public static Bitmap getBitmapByPath(String imageFilePath, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			File file = new File(imageFilePath);
			fis = new FileInputStream(file);
			// Behaves like ImageUtils: a missing file or out-of-memory decode returns null, and
			// the stream is closed in finally.
			bitmap = BitmapFactory.decodeStream(fis, null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
}
