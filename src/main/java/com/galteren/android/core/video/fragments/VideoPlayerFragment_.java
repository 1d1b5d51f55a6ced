/*
 * Binds the views of the video fragment's layout to inherited fields, wires four buttons to the
 * parent's click handlers, and moves seven parent methods onto other threads. onCreateView keeps
 * the parent's view or inflates ec_video_fragment, and onViewCreated then binds through
 * findViewById, which searches only that view, so binding must come after onCreateView. Five
 * overrides post the parent call to handler_ and return at once; showCompletePostRoll and postRoll
 * run it through BackgroundExecutor instead. In all seven, a RuntimeException from the parent call
 * is logged and swallowed rather than rethrown.
 */
package com.galteren.android.core.video.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.video.VideoPlayerActivity;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class VideoPlayerFragment_ extends VideoPlayerFragment {
	
	/**
	 * Root view from onCreateView; while it is null, findViewById returns null for every id.
	 */
	private View contentView_;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so posted work runs on that
	 * thread in posting order.
	 */
	private Handler handler_ = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void init_(Bundle savedInstanceState) {
	}

	/**
	 * A missing id leaves its field null and skips its listener rather than throwing; afterViews
	 * runs last so it sees every field and listener already set.
	 */
	private void afterSetContentView_() {
		start_time = ((TextView) findViewById(R.id.start_time));
		speakSmallRec = findViewById(R.id.speakSmallRec);
		videoView = ((VideoView) findViewById(R.id.videoView));
		end_time = ((TextView) findViewById(R.id.end_time));
		speak_grade = ((LinearLayout) findViewById(R.id.speak_grade));
		bigText = ((TextView) findViewById(R.id.bigText));
		speak_result = ((ImageView) findViewById(R.id.speak_result));
		loading = findViewById(R.id.loading);
		compareButton = findViewById(R.id.compareButton);
		cc = findViewById(R.id.cc);
		speakSmallComp = findViewById(R.id.speakSmallComp);
		playButton = findViewById(R.id.playButton);
		playAgain = findViewById(R.id.playAgain);
		recordButton = findViewById(R.id.recordButton);
		counter_text = ((TextView) findViewById(R.id.counter_text));
		speak_grade_text = ((TextView) findViewById(R.id.speak_grade_text));
		View view_playButton = findViewById(R.id.playButton);
		if (view_playButton != null) {
			view_playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					playButton();
				}
			});
		}
		View view_doneButton = findViewById(R.id.doneButton);
		if (view_doneButton != null) {
			view_doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doneButton();
				}
			});
		}
		View view_cc = findViewById(R.id.cc);
		if (view_cc != null) {
			view_cc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cc();
				}
			});
		}
		View view_playAgainButton = findViewById(R.id.playAgainButton);
		if (view_playAgainButton != null) {
			view_playAgainButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					playAgainButton();
				}
			});
		}
		afterViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent's view wins; inflation happens only when the parent returns null, and
		// attachToRoot is false because the fragment manager adds the view to the container.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.ec_video_fragment, container, false);
		}
		return contentView_;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding waits until here because contentView_ is set by now; calling it earlier would
		// bind every field to null.
		afterSetContentView_();
	}

	/**
	 * Looks only inside this fragment's own view, not the activity's whole hierarchy.
	 */
	public View findViewById(int id) {
		return (contentView_ == null) ? null : contentView_.findViewById(id);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	public static class FragmentBuilder_ {

		private Bundle args_;

		private FragmentBuilder_() {
			args_ = new Bundle();
		}

		/**
		 * Returns this subclass typed as the parent, so callers get the binding and threading
		 * behaviour; the arguments Bundle starts empty.
		 */
		public VideoPlayerFragment build() {
			VideoPlayerFragment_ fragment_ = new VideoPlayerFragment_();
			fragment_.setArguments(args_);
			return fragment_;
		}
	}

	@Override
	public void recordStarted() {
		// The caller returns before the parent's recordStarted runs; it runs later on the
		// handler's thread after anything posted before it.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					VideoPlayerFragment_.super.recordStarted();
				} catch (RuntimeException e) {
					// Logging instead of rethrowing keeps one failing call from crashing the
					// handler's looper.
					Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void updateText(final String status, final boolean perfect) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					VideoPlayerFragment_.super.updateText(status, perfect);
				} catch (RuntimeException e) {
					Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void hideRecordingControls() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					VideoPlayerFragment_.super.hideRecordingControls();
				} catch (RuntimeException e) {
					Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void showIncompletePostRoll(final VideoPlayerActivity vpAct, final int numberOfQuizzableWords, final int numberOfWordsTaken, final String playerMode) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					VideoPlayerFragment_.super.showIncompletePostRoll(vpAct, numberOfQuizzableWords, numberOfWordsTaken, playerMode);
				} catch (RuntimeException e) {
					Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void setPosition() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					VideoPlayerFragment_.super.setPosition();
				} catch (RuntimeException e) {
					Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void showCompletePostRoll(final VideoPlayerActivity vpAct, final boolean isVideoAlreadyTaken) {
		// Runs on a background thread, so it is not ordered with the calls posted to handler_ and
		// may overlap them.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					VideoPlayerFragment_.super.showCompletePostRoll(vpAct, isVideoAlreadyTaken);
				} catch (RuntimeException e) {
					Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	@Override
	public void postRoll() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					VideoPlayerFragment_.super.postRoll();
				} catch (RuntimeException e) {
					Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}
}
