package com.dalvoto.fanxi.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.Push_Data;
import com.dalvoto.fanxi.db.DBHelper;
import com.galteren.android.core.asset.AssetManager;
import com.galteren.android.core.data.EcPurchaseManager;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.EcSessionManager;
import com.galteren.android.core.ga.util.EcGaManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the stack of open activities and the pushed items, and sets up once
 * what the screens share (the local database, the image loader, the core's managers).
 */
public class ECApplication extends Application {

	/** Set on the vendor's own devices; this build runs on any device. */
	public static boolean is_hw = false;

	private static ECApplication instance;

	private final List<Activity> activityStack = new ArrayList<Activity>();
	private final List<Push_Data> pushList = new ArrayList<Push_Data>();
	private int mCurrentTaskIndex;
	private boolean firstSpeak;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DBHelper.getInstance().Init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		EcSessionManager.getInstance().init(this);
		EcProgressManager.getInstance().init(this);
		EcPurchaseManager.getInstance().init(this);
		AssetManager.getInstance().init(this);
		EcGaManager.getInstance().init(this, getString(R.string.config_ga_tracking_id));
	}

	public static ECApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** Forgets the activities added so far; they stay open. */
	public void clearActivityStack() {
		activityStack.clear();
	}

	/** Finishes every activity added since the stack was last cleared. */
	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/** Posts the event on the EventBus after the given delay, from the main thread. */
	public void postEventBusDelay(final Object event, int delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(event);
			}
		}, delayMillis);
	}

	public List<Push_Data> getPushList() {
		return pushList;
	}

	public void clearPushList() {
		pushList.clear();
	}

	public void addPushListSize(List<Push_Data> list) {
		pushList.addAll(list);
	}

	public int getmCurrentTaskIndex() {
		return mCurrentTaskIndex;
	}

	public void setmCurrentTaskIndex(int index) {
		mCurrentTaskIndex = index;
	}

	public void setFirstSpeak(boolean firstSpeak) {
		this.firstSpeak = firstSpeak;
	}

	/** Image options: the given drawable while loading, for an empty url and on failure. */
	public static DisplayImageOptions getCacheOptions(int resId) {
		return builder(resId).build();
	}

	/** As getCacheOptions, for the study lists. */
	public static DisplayImageOptions getxuexiCacheOptions(int resId) {
		return builder(resId).build();
	}

	/** As getCacheOptions, drawn in a circle (avatars). */
	public static DisplayImageOptions getCacheCicleOptions(int resId) {
		return builder(resId).displayer(new CircleBitmapDisplayer()).build();
	}

	private static DisplayImageOptions.Builder builder(int resId) {
		return new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId).cacheInMemory(true).cacheOnDisk(true);
	}
}
