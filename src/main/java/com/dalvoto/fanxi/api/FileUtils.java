/*
 * Static helpers that load an XML stream and ad, video and avatar images from files under
 * FileHelper's base path, falling back to bundled assets or drawables. They can also write bitmaps
 * as JPEG or PNG, copy a file, and record the chosen video in shared preferences. Images on disk
 * are decoded through ImageUtils and wrapped in BitmapDrawable. Most failures are swallowed, so
 * callers must expect null.
 */
package com.dalvoto.fanxi.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dalvoto.fanxi.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	// reads the file from the base path if present, otherwise from assets
	public static InputStream getXMLInputStream(String filename,Context mParentContext) {
		AssetManager am = mParentContext.getAssets();
		InputStream localStream = null;
		try {
			// A copy under the base path takes priority over the bundled asset. On IOException the
			// method returns null, and the caller owns and must close any stream returned.
			if (!FileHelper.checkFileExists(FileHelper.getBasePath() + "/" + filename)) {
				localStream = am.open(filename);
			} else {
				localStream = new FileInputStream(FileHelper.getBasePath() + "/" + filename);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return localStream;
	}
	// homead drawable
	public static Drawable getHomeAdvDrawable(String homeadvid, Context curContext) {
		Drawable myDrawable = null;
		try {  
			// For example, "ad1" resolves to <base>/res/ad1.jpg.
			String fileName = FileHelper.getBasePath() + "/res/" + homeadvid + ".jpg";
			// Only "ad1" and "ad2" have a fallback drawable; any other missing id returns null.
			if (!FileHelper.checkFileExists(fileName)) {
				if(homeadvid.equals("ad1")){
					myDrawable = curContext.getResources().getDrawable(R.drawable.default_thumbnail);
				}else if(homeadvid.equals("ad2")){
					myDrawable = curContext.getResources().getDrawable(R.drawable.default_thumbnail);
				} 
			} else {
				Bitmap bitmap = ImageUtils.getBitmapByPath(fileName);
				myDrawable = new BitmapDrawable(bitmap);
			}
		} catch (IOException e) {
		}
		return myDrawable;
	}

	public static Drawable getVideoDrawable(long videoid, Context curContext) {
		Drawable myDrawable = null;
		try {  
			// For example, video id 42 maps to <base>/res/42.png, and if that is missing, to a
			// drawable resource named "ec42".
			String fileName = FileHelper.getBasePath() + "/res/" + videoid + ".png";
			if (FileHelper.checkFileExists(fileName)) {
				Bitmap bitmap = ImageUtils.getBitmapByPath(fileName);
				myDrawable = new BitmapDrawable(bitmap);
			} else {
				myDrawable = PictureUtil.getDrawableByPicName("ec" + videoid, curContext);
			}
		} catch (IOException e) {
		}
		return myDrawable;
	}

	public static Drawable getUserFaceDrawable(int userid) {
		Drawable myDrawable = null;
		try {
			String fileName = FileHelper.getBasePath() + "/res/" + Integer.toString(userid) + ".jpg";
			// No fallback exists here, so a missing file yields null.
			if (FileHelper.checkFileExists(fileName)) {
				Bitmap bitmap = ImageUtils.getBitmapByPath(fileName);
				myDrawable = new BitmapDrawable(bitmap);
			}
		} catch (IOException e) {
		}
		return myDrawable;
	}

	public static void saveImageToSD(String filePath, Bitmap bitmap, int quality) throws IOException {  
		if (bitmap != null) {
			FileOutputStream fos = new FileOutputStream(filePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole JPEG is compressed into memory before the file is written. A null bitmap
			// returns without creating the file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			byte[] photoBytes = baos.toByteArray();
			try {
				fos.write(photoBytes);
			} finally {
				fos.close();
			}
		}
	}

	public static void savePngImageToSD(String filePath, Bitmap bitmap, int quality) throws IOException {  
		if (bitmap != null) {
			FileOutputStream fos = new FileOutputStream(filePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so Android ignores the quality argument for this format.
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
			byte[] photoBytes = baos.toByteArray();
			try {
				fos.write(photoBytes);
			} finally {
				fos.close();
			}
		}
	}

	/**
	 * Returns 0 on success and -1 on any exception. The nested finally blocks close both streams
	 * even when the copy fails partway.
	 */
	public static int CopySdcardFile(String fromFile, String toFile) {
		try {
			InputStream fosfrom = new FileInputStream(fromFile);
			try {
				OutputStream fosto = new FileOutputStream(toFile);
				try {
					byte bt[] = new byte[1024];
					int c;
					while ((c = fosfrom.read(bt)) > 0) {
						fosto.write(bt, 0, c);
					}
				} finally {
					fosto.close();
				}
			} finally {
				fosfrom.close();
			}
			return 0;
		} catch (Exception ex) {
			return -1;
		}
	}
	public static void save_Video_id(long video_id, Context context , String videoName) {
		// Mode 0 is private to the app. commit writes synchronously, so the id and name are stored
		// together before the method returns.
		SharedPreferences.Editor sharedata = context.getSharedPreferences("video_id", 0).edit();
        sharedata.putLong("video_id", video_id);
        sharedata.putString("video_name", videoName);
        sharedata.commit();
    }
	

}
