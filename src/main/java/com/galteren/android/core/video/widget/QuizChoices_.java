/*
 * Fills itself from ec_quiz_buttons and binds three child views into inherited fields. Inflation
 * happens once, guarded by mAlreadyInflated_, whether triggered by XML inflation or by a build
 * factory calling onFinishInflate after construction.
 */
package com.galteren.android.core.video.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;

public final class QuizChoices_ extends QuizChoices {

	private Context context_;
	/**
	 * Set on the first onFinishInflate so the layout's children are added only once.
	 */
	private boolean mAlreadyInflated_ = false;

	public QuizChoices_(Context context) {
		super(context);
		init_();
	}

	public QuizChoices_(Context context, AttributeSet attrs) {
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
		quiz_choices_container = ((RelativeLayout) findViewById(R.id.quiz_choices_container));
		quiz_check_image = ((ImageView) findViewById(R.id.quiz_check_image));
		quiz_choice = ((TextView) findViewById(R.id.quiz_choice));
	}

	@Override
	public void onFinishInflate() {
		if (!mAlreadyInflated_) {
			mAlreadyInflated_ = true;
			inflate(getContext(), R.layout.ec_quiz_buttons, this);
			afterSetContentView_();
		}
		super.onFinishInflate();
	}

	/**
	 * Calls onFinishInflate itself because instances built in code skip XML inflation.
	 */
	public static QuizChoices build(Context context) {
		QuizChoices_ instance = new QuizChoices_(context);
		instance.onFinishInflate();
		return instance;
	}

	public static QuizChoices build(Context context, AttributeSet attrs) {
		QuizChoices_ instance = new QuizChoices_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}
}
