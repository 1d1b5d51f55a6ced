/*
 * Package-private decoders that open a file stream, decode it with BitmapFactory and then close
 * the stream. They return null when the file is missing or decoding runs out of memory.
 */
package com.dalvoto.fanxi.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class ImageUtils {
	public static Bitmap getBitmapByPath(String imageFilePath) {
		return getBitmapByPath(imageFilePath, null);
	}

	public static Bitmap getBitmapByPath(String imageFilePath,
			BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			File file = new File(imageFilePath);
			fis = new FileInputStream(file);
			// Null options give default decoding at full size.
			bitmap = BitmapFactory.decodeStream(fis, null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				// When opening failed, fis is still null; the resulting exception is caught here
				// and the method returns null.
				fis.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	public static Bitmap getBitmapByFile(File file) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis);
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
