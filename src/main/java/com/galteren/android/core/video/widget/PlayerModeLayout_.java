/*
 * Fills itself from ec_player_mode and binds five child views into inherited fields. The content
 * is inflated at most once, guarded by mAlreadyInflated_, either when XML inflation calls
 * onFinishInflate or when a build factory calls it right after construction.
 */
package com.galteren.android.core.video.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;

public final class PlayerModeLayout_ extends PlayerModeLayout {

	private Context context_;
	/**
	 * Keeps a second onFinishInflate call from inflating the layout a second time.
	 */
	private boolean mAlreadyInflated_ = false;

	public PlayerModeLayout_(Context context) {
		super(context);
		init_();
	}

	public PlayerModeLayout_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	private void init_() {
		context_ = getContext();
		if (context_ instanceof Activity) {
			Activity activity = ((Activity) context_);
		}
	}

	private void afterSetContentView_() {
		speak_grade_text = ((TextView) findViewById(R.id.speak_grade_text));
		wls_text = ((TextView) findViewById(R.id.wls_text));
		player_mode_container = ((RelativeLayout) findViewById(R.id.player_mode_container));
		wls_icon = ((ImageView) findViewById(R.id.wls_icon));
		wls_status = ((TextView) findViewById(R.id.wls_status));
	}

	@Override
	public void onFinishInflate() {
		if (!mAlreadyInflated_) {
			mAlreadyInflated_ = true;
			inflate(getContext(), R.layout.ec_player_mode, this);
			afterSetContentView_();
		}
		// The parent's onFinishInflate runs on every call, after the children are bound on the
		// first.
		super.onFinishInflate();
	}

	/**
	 * Code-built instances are never inflated from XML, so the factory calls onFinishInflate
	 * itself to add and bind the children.
	 */
	public static PlayerModeLayout build(Context context) {
		PlayerModeLayout_ instance = new PlayerModeLayout_(context);
		instance.onFinishInflate();
		return instance;
	}

	public static PlayerModeLayout build(Context context, AttributeSet attrs) {
		PlayerModeLayout_ instance = new PlayerModeLayout_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}
}
