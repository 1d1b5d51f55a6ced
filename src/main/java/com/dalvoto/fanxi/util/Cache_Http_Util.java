package com.dalvoto.fanxi.util;

import android.content.Context;

import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.Json_Cache;
import com.dalvoto.fanxi.db.DBHelper;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.galteren.android.core.util.NetworkHelper;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Loads a JSON list through the local cache (table json_mycache): a copy from today is used as it
 * is, otherwise the server is asked and its answer cached; without an answer an older copy is
 * used, and without any copy the asset of the given name.
 */
public class Cache_Http_Util {

	/** Told on a pool thread; exactly one of the three calls is made per load. */
	public interface CallBack_Handle {
		void showHttpJson(String json);

		/** tag 1: messageInfo is the fallback JSON from the assets; any other tag: an error. */
		void showErr(int tag, String messageInfo);

		void showCahce(String json);
	}

	/**
	 * @param isPush  fetch from the server even when today's copy is cached
	 * @param useHttp whether the server may be asked at all
	 */
	public static void thread_Method(final Context context, final String url, final String cacheKey,
			final SimpleDateFormat sdf, final String assetName, final boolean isPush, final boolean useHttp,
			final CallBack_Handle callBack) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				load(context, url, cacheKey, sdf, assetName, isPush, useHttp, callBack);
			}
		});
	}

	private static void load(Context context, String url, String cacheKey, SimpleDateFormat sdf, String assetName,
			boolean isPush, boolean useHttp, CallBack_Handle callBack) {
		String now = sdf.format(new Date());
		Json_Cache cache = DBHelper.getInstance().query_json_cache(cacheKey);
		if (cache != null && !isPush && StringUtils.time_equals(cache.getTime(), now)) {
			callBack.showCahce(cache.getJson());
			return;
		}
		if (useHttp && NetworkHelper.verifyConnection(context)) {
			try {
				Response response = OkHttpUtil.execute(new Request.Builder().url(url).build());
				if (response.code() == 200) {
					String json = response.body().string();
					DBHelper.getInstance().delete_cache(cacheKey);
					DBHelper.getInstance().update_json_cache(cacheKey, 0, json, now);
					callBack.showHttpJson(json);
					return;
				}
				response.body().close();
			} catch (IOException e) {
				LogUtils.e("Cache_Http_Util", url + ": " + e);
			}
		}
		if (cache != null) {
			callBack.showCahce(cache.getJson());
			return;
		}
		String asset = readAsset(context, assetName);
		if (asset != null) {
			callBack.showErr(1, asset);
		} else {
			callBack.showErr(0, url);
		}
	}

	private static String readAsset(Context context, String assetName) {
		if (assetName == null || assetName.isEmpty()) {
			return null;
		}
		try {
			InputStream in = context.getAssets().open(assetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
