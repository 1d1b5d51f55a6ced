package com.dalvoto.fanxi.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * One shared OkHttp client for all requests of the app.
 */
public class OkHttpUtil {

	private static final OkHttpClient client = new OkHttpClient();

	static {
		client.setConnectTimeout(15, TimeUnit.SECONDS);
		client.setReadTimeout(30, TimeUnit.SECONDS);
		client.setWriteTimeout(30, TimeUnit.SECONDS);
	}

	/** Runs the request on the calling thread. */
	public static Response execute(Request request) throws IOException {
		return client.newCall(request).execute();
	}

	/** Runs the request on OkHttp's threads; the callback is called there too. */
	public static void enqueue(Request request, Callback callback) {
		client.newCall(request).enqueue(callback);
	}
}
