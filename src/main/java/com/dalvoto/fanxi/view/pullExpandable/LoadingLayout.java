package com.dalvoto.fanxi.view.pullExpandable;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dalvoto.fanxi.R;

/**
 * The strip shown while a PullToRefreshBase is pulled: the pull label until the pull is far
 * enough, then "release", then "loading" until the refresh completes.
 */
public class LoadingLayout extends TextView {

	private CharSequence mPullLabel;

	public LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		mPullLabel = context.getString(R.string.ptr_pull_load);
	}

	public void setPullLabel(String pullLabel) {
		mPullLabel = pullLabel;
	}

	void pulled(boolean farEnough) {
		if (farEnough) {
			setText(R.string.ptr_release_load);
		} else {
			setText(mPullLabel);
		}
	}

	void refreshing() {
		setText(R.string.ptr_loading);
	}
}
