package com.dalvoto.fanxi.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.galteren.android.core.newdesign.util.EcSponkenUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Text, date and number helpers of the app.
 */
public class StringUtils {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String[] CN_DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/** Lower-case hex MD5 of the UTF-8 text (passwords are sent this way). */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isTelNo(String text) {
		return text != null && text.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** The app's version code. */
	public static int getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** The app's version name. */
	public static String getVersionNameForCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** A serializable object as text (Base64 of its serialized form), for a text column. */
	public static String obtoString(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/** The object that obtoString turned into text. */
	public static Object obfromString(String text) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/** Whether two "yyyy-MM-dd HH:mm:ss" stamps fall on the same day. */
	public static boolean time_equals(String start, String current) {
		return start != null && current != null && start.length() >= 10 && current.length() >= 10
				&& start.substring(0, 10).equals(current.substring(0, 10));
	}

	public static String getStringDate() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}

	public static Date toDate(String text) {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
		} catch (ParseException e) {
			return new Date();
		}
	}

	/** Whole days from the first date to the second. */
	public static int getGapCount(Date start, Date end) {
		return (int) TimeUnit.MILLISECONDS.toDays(end.getTime() - start.getTime());
	}

	public static void setTextString(TextView view, String text) {
		view.setText(text);
	}

	public static void setHintString(EditText view, String hint) {
		view.setHint(hint);
	}

	/** Shows the "new" label for status 1 and hides it otherwise. */
	public static void setLable(ImageView label, int status) {
		if (status == 1) {
			label.setImageResource(R.drawable.label_new);
			label.setVisibility(View.VISIBLE);
		} else {
			label.setVisibility(View.GONE);
		}
	}

	/** The letter grade of a score between 0 and 1. */
	public static String getLetterGrade(double score) {
		return EcSponkenUtils.getLevel(score);
	}

	/** Milliseconds as "mm:ss", or "HH:mm:ss" when showHours is set. */
	public static String millisToString(long millis, boolean showHours) {
		long seconds = millis / 1000;
		if (showHours) {
			return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** A duration given as milliseconds, or as "mm:ss" / "HH:mm:ss", in milliseconds. */
	public static long string2Long(String text) {
		if (text == null || text.trim().isEmpty()) {
			return 0;
		}
		String[] parts = text.trim().split(":");
		if (parts.length == 1) {
			return Long.parseLong(parts[0]);
		}
		long seconds = 0;
		for (String part : parts) {
			seconds = seconds * 60 + Long.parseLong(part.trim());
		}
		return seconds * 1000;
	}

	/** Whether playback has reached the end of a video of the given length (both in ms). */
	public static boolean isFinishCurrentVideo(long current, long length) {
		return length > 0 && current >= length - 1000;
	}

	/** A number from 1 to 99 in Chinese numerals, as in "第十二题". */
	public static String changeNumber2CN(int number) {
		if (number < 10) {
			return CN_DIGITS[number];
		}
		int tens = number / 10;
		int units = number % 10;
		return (tens == 1 ? "" : CN_DIGITS[tens]) + "十" + (units == 0 ? "" : CN_DIGITS[units]);
	}
}
