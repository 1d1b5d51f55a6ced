/*
 * Plays one video in a VideoView with standard media controls and, off the main thread, reports
 * the video as played for the saved user. Playback starts in onCreate only when a url is given,
 * pauses in onPause and is stopped in onDestroy. The report is queued whether or not a url was
 * present.
 */
package com.dalvoto.fanxi.ui;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.util.Video_Up_Load;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;

/**
 * Plays a plain video (one that is not a captioned dialog) from its url. Extras: "videoid" (long,
 * reported to the server as played), "title" (title bar), "videotitle", "videourl".
 */
public class MyVideoPlayActivity extends BaseActivity implements View.OnClickListener {
	private VideoView mVideoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_video_play);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tv_video_title)).setText(getIntent().getStringExtra("videotitle"));
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);

		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setMediaController(new MediaController(this));
		String url = getIntent().getStringExtra("videourl");
		// A null or empty url leaves the view without a source, so nothing plays.
		if (url != null && url.length() > 0) {
			mVideoView.setVideoURI(Uri.parse(url));
			mVideoView.start();
		}

		// Missing ids default to 0: videoid comes from the intent and userId from the userinfo
		// preferences.
		final long videoId = getIntent().getLongExtra("videoid", 0);
		SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
		final long userId = userinfo.getLong("userId", 0);
		// The upload runs on the shared thread pool, which keeps any network work off the UI
		// thread; the ids are final copies captured by the task.
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				Video_Up_Load.upload_onClick(MyVideoPlayActivity.this, userId, videoId);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVideoView.pause();
	}

	@Override
	protected void onDestroy() {
		// Releases the player before the activity is torn down.
		mVideoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			onBackPressed();
		}
	}
}
