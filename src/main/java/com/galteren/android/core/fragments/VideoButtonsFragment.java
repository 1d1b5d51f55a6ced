/*
 * Shows the watch, learn and speak mode buttons for one dialog, along with its duration,
 * difficulty and view count. On every resume, refresh reads the dialog id from the host activity,
 * loads the dialog, and builds an ActivityHolder that later calls rely on. It then highlights the
 * button for the next incomplete activity and stores each button's activity in its view tag. A
 * click goes through one shared listener, or through the public watch, learn and speak methods,
 * into doAction. doAction records analytics and then either finishes the host on a paywall hit or
 * runs the activity's action.
 */
package com.galteren.android.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.R;
import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.activity.DialogDetailActivity;
import com.galteren.android.core.activity.IDialogContainer;
import com.galteren.android.core.data.ActivityHolder;
import com.galteren.android.core.data.Progress;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.AbstractDialogAction;
import com.galteren.android.core.data.models.ModelHelper;
import com.galteren.android.core.data.models.Models;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.GA;
import com.galteren.android.core.util.LibUtils;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.ProgressUtils;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.video.PlayerPM;
import com.galteren.android.core.video.fragments.AbstractVideoFragment;
import com.galteren.android.core.video.widget.PlayerModeLayout;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;

/**
 * The resource name here and the layout inflated in onCreateView both name ec_mode_buttons.
 */
@EFragment(resName = "ec_mode_buttons")
public class VideoButtonsFragment extends AbstractVideoFragment{
	/**
	 * Button views are found in the activity's view hierarchy on each refresh and stay null until
	 * the first refresh.
	 */
	private PlayerModeLayout watch;
	private PlayerModeLayout learn;
	private PlayerModeLayout speak;
	/**
	 * Rebuilt on every refresh, so watch, learn, speak and getSpeakGrade should only be called
	 * after onResume has run.
	 */
	private ActivityHolder activityHolder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ec_mode_buttons, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on each resume makes the highlight and progress reflect anything the user
        // finished in another screen.
        refresh();
    }

    public void refresh() {
        Activity activity = getActivity();

        // The host activity must implement IDialogContainer for this cast to succeed.
        int dialogId = ((IDialogContainer) activity).getDialogId();
        Models.Dialog dialog = (Models.Dialog) ReflectionDB.getInstance(getActivity()).retrieveById(Models.Dialog.class, dialogId);
		activityHolder = new ActivityHolder(activity, dialogId, true, true, true);

        initDetails(dialog);
        
        Models.ECActivity nextActivity = activityHolder.getNextIncompleteActivity(null);

        Models.ECActivity watchAct = activityHolder.getWatch();
		// A button is highlighted only when its activity equals the next incomplete one and its
		// progress is not 100. For example, if learn is next at 40, only learn gets its selected
		// drawable and the other two get the default background.
		boolean isWatchNextToDo = watchAct != null && watchAct.equals(nextActivity);
        Models.ECActivity learnAct = activityHolder.getLearn();
        boolean isLearnNextToDo = learnAct != null && learnAct.equals(nextActivity);
        Models.ECActivity speakAct = activityHolder.getSpeak();
        boolean isSpeakNextToDo = speakAct != null && speakAct.equals(nextActivity);

        watch = (PlayerModeLayout) activity.findViewById(R.id.watch_only);
        if (isWatchNextToDo && activityHolder.getWatchProgress() != 100) {
        	setBackground(watch, R.drawable.ec_watch_mode_selected_state);
        } else {
        	setBackground(watch, R.drawable.ec_mode_button_bg);
        }
        
        updateButton(watch, activityHolder.getWatch(), R.drawable.watch_icon, getString(R.string.watch_video), activityHolder.getWatchProgress(), getCoinPoints("WATCH"), null);

		learn = (PlayerModeLayout) activity.findViewById(R.id.learn_only);
        if (isLearnNextToDo && activityHolder.getLearnProgress() != 100) {
        	setBackground(learn, R.drawable.ec_learn_mode_selected_state);
        } else {
        	setBackground(learn, R.drawable.ec_mode_button_bg);
        }

		// This flag has three states: it stays null unless learn progress is 0 while ProgressUtils
		// still reports progress for the dialog, in which case it becomes true; it is never set to
		// false.
		Boolean isLearnModeHasWrongAnswers = null;
		if (activityHolder.getLearnProgress() == 0) {
			if (ProgressUtils.isLearnHasProgress(getActivity(), dialog)) {
				isLearnModeHasWrongAnswers = true;
			}
		}

		updateButton(learn, learnAct, R.drawable.learn_icon, getString(R.string.learn_video), activityHolder.getLearnProgress(), getCoinPoints("LEARN"), isLearnModeHasWrongAnswers);

		speak = (PlayerModeLayout) activity.findViewById(R.id.speak_only);
        if (isSpeakNextToDo && activityHolder.getSpeakProgress() != 100) {
        	setBackground(speak, R.drawable.ec_speak_mode_selected_state);
        } else {
        	setBackground(speak, R.drawable.ec_mode_button_bg);
        }
        updateButton(speak, speakAct, R.drawable.speak_icon, getString(R.string.speak_video), activityHolder.getSpeakProgress(), getCoinPoints("SPEAK"), null);
        
        // Has to run after speak is assigned above, because setSpeakGrade reads that field.
        setSpeakGrade();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setBackground(View view, int drawable_id) {
		Drawable backgroundDrawable = getResources().getDrawable(drawable_id);
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(backgroundDrawable);
		} else {
			view.setBackgroundDrawable(backgroundDrawable);
		}
	}

	/**
	 * @param isLearnModeHasWrongAnswers if learn mode has 'wrong answer' progress, value is null otherwise
	 */
	private void updateButton(PlayerModeLayout button, Models.ECActivity prevActivity, int iconId, String titleText, int ratingProgress, int coins, Boolean isLearnModeHasWrongAnswers) {
        // A missing activity hides its button. A null button is skipped silently.
        if (button == null || prevActivity == null) {
        	if (button != null) {
        		button.setVisibility(View.GONE);
        	}
        } else {
        	PlayerPM pm = getPlayerPM();

            if (LibUtils.isTablet(getActivity()) && pm != null) {
            	AbstractDialogAction action = (AbstractDialogAction)(prevActivity.getAction(getActivity()));
            }

            button.setDetails(iconId, titleText, ratingProgress, coins, isLearnModeHasWrongAnswers);
            // The shared click listener reads this tag back to know which activity to start.
            button.setTag(prevActivity);
            button.setOnClickListener(buttonClick);
        }
    }

	/**
	 * A letter grade is shown only once speak is complete; otherwise null is passed to the button.
	 */
	private void setSpeakGrade() {
	    if (activityHolder.isSpeakComplete()) {
	        speak.setSpeakGrade(getSpeakGrade());
	    } else {
	        speak.setSpeakGrade(null);
	    }
	}

	public String getSpeakGrade() {
		return Progress.getLetterGrade(getActivity(), activityHolder.getSpeak());
	}

	private void initDetails(Models.Dialog dialog) {
        Activity activity = getActivity();
        TextView videoDifficultyLevel = (TextView)activity.findViewById(R.id.video_difficulty);
        ImageView videoDifficultyIcon=(ImageView)activity.findViewById(R.id.difficultyIcon);
        TextView videoViews = (TextView)activity.findViewById(R.id.video_views);
        TextView videoDuration = (TextView)activity.findViewById(R.id.video_duration);

        // The duration is parsed from a string to a long and then formatted for display.
        videoDuration.setText(ECStringUtils.formatTime(ECStringUtils.parseStringTimeToLong(dialog.getDuration())));

        // The separator is non-empty only when difficulty is shown, so the view count is prefixed
        // with " |  " only after a visible difficulty.
        String separator = "";
		if (Config.isShowDifficultyLevel(getActivity())) {
			videoDifficultyLevel.setText(ECStringUtils.getDifficultyString(activity, dialog.getDifficulty()));
			videoDifficultyIcon.setImageResource(UITools.getDifficultyDrawableRes(activity, dialog.getDifficulty()));
			separator = " |  ";
		} else {
			UITools.hide(videoDifficultyLevel);
			UITools.hide(videoDifficultyIcon);
		}

		if (Config.isShowVideoViewsCount(getActivity())) {
			// The total is passed twice: first to pick the plural form, then as the format
			// argument.
			videoViews.setText(separator + activity.getResources().getQuantityString(R.plurals.dialog_views, dialog.getViewCountsTotal(), dialog.getViewCountsTotal()));
		} else {
			UITools.hide(videoViews);
		}
	}

	/**
	 * Fixed coin values, compared ignoring case: WATCH gives 10, LEARN 20, SPEAK 30, and any other
	 * mode 0.
	 */
	private int getCoinPoints(String mode) {
		if (mode.equalsIgnoreCase("WATCH")) {
			return 10;
		} else if (mode.equalsIgnoreCase("LEARN")) {
			return 20;
		} else if (mode.equalsIgnoreCase("SPEAK")) {
			return 30;
		} else {
			return 0;
		}
	}

    private final View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The offline check applies only inside DialogDetailActivity. A click is blocked with
            // a toast only when there is no connection and the dialog is not cached, so cached
            // dialogs still open offline.
            if (getActivity() instanceof DialogDetailActivity) {
                if(!NetworkHelper.verifyConnection(getActivity()) && !ModelHelper.isDialogCached(getActivity(), ((DialogDetailActivity)getActivity()).getDialogId()) ){
                        Toast.makeText(getActivity(), getString(R.string.loading_error_general), Toast.LENGTH_SHORT).show();
                        return;
                 }
            }
            doAction(getActivity(), (Models.ECActivity)v.getTag());
        }
    };

    public void watch(){
    	doAction(getActivity(), activityHolder.getWatch());
    }
    
    public void learn(){
    	doAction(getActivity(), activityHolder.getLearn());
    }

    public void speak(){
    	doAction(getActivity(), activityHolder.getSpeak());
    }

	/**
	 * Gets the activity's action and logs its player mode with the child id. It then either
	 * finishes the host on a paywall hit or runs the action, timing how long playback takes to
	 * start.
	 */
	private void doAction(Activity context, Models.ECActivity prevActivity) { 
		Log.i("TIMING1", "START VIDEO PREPARED");
        AbstractDialogAction action = (AbstractDialogAction)(prevActivity.getAction(context));
        
        // Google Analytics
        GA.trackEvent("WLS", "1:Android.PlayerMode.START", action.getPlayerMode() + ":Button", "DialogId", (long) prevActivity.getChildId());
        
        // The paywall branch casts the context to DialogDetailActivity and finishes it with result
        // 2, unless the activity is a dialog watch.
        if (AccountAccess.isPayWallHit(context, prevActivity.getChildId()) && !prevActivity.isDialogWatch(context)) {
            ((DialogDetailActivity) context).setResultAndFinish(2);
        } else {
            // Speed tracking starts before the action runs, so the measured time includes
            // launching it.
            GA.startSpeedTracking("TimeToStartPlaying");
            if (LibUtils.isTablet(context)) {
                // Passing zero for both animations suppresses transitions around running the
                // action and finishing the host. On tablets the host closes after starting the
                // action, while on phones it stays open.
                context.overridePendingTransition(0, 0);
                action.run(context);
                context.overridePendingTransition(0, 0);
                context.finish();
            } else {
                action.run(context);
            }
        }
    }

	/**
	 * With AndroidAnnotations, the generated subclass posts this call to the UI thread, so it can
	 * be called from a background thread.
	 */
	@UiThread
    void toastErrorMessage(android.content.Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
