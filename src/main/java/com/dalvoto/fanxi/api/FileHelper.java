package com.dalvoto.fanxi.api;

import com.dalvoto.fanxi.ui.ECApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app keeps its files.
 */
public class FileHelper {

	public static boolean checkFileExists(String path) throws IOException {
		return new File(path).exists();
	}

	/** The app's own storage folder. */
	public static String getBasePath() {
		File dir = ECApplication.getAppContext().getExternalFilesDir(null);
		if (dir == null) {
			dir = ECApplication.getAppContext().getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/** A folder for temporary files, ending with "/". */
	public static String getTempPath() {
		File dir = new File(getBasePath(), "temp");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/** A file name for a photo taken at the given time. */
	public static String getPhotoFilename(Date date) {
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(date) + ".jpg";
	}
}
