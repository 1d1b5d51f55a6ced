/*
 * Builds the full-screen dialog shown after a watch, learn or speak pass over a video dialog.
 * onCreateDialog reads the activity type, completion flags and line or word counts from the
 * fragment arguments, then picks one of two view builders. One is an incomplete view offering
 * continue or try again; the other is a completed view whose layout, icon, message and visible
 * buttons depend on the type and on whether the activity had been completed before. Buttons report
 * the user's choice on the default EventBus, mostly as FinishPlay, and the completed view also
 * sends system broadcasts carrying the speak grade. Every button handler ends in dismissDialog,
 * which drops the dialog and posts a reset-flag event.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.newdesign.events.EcDialogStartPlayerEvent;
import com.galteren.android.core.newdesign.events.EcDialogStartVideoPlayerTabletEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardHideEvent;
import com.galteren.android.core.newdesign.events.EcPostRollResetFlagEvent;
import com.galteren.android.core.newdesign.events.EcPostRollTryAgainButtonEvent;
import com.galteren.android.core.newdesign.events.EcVideoFinishActivityEvent;
import com.galteren.android.core.newdesign.events.FinishPlay;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.UITools;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.res.AnimationRes;
import com.googlecode.androidannotations.annotations.res.ColorRes;

import de.greenrobot.event.EventBus;

@EFragment
public class EcPostRollDialogFragment extends EcBaseDialogFragment
{

    private static final int LEARN_POINTS = 20;
    private static final int SPEAK_POINTS = 30;
    private static final int WATCH_POINTS = 10;

    private Handler handler;
    private View view;
    private View viewHolder;
    @ColorRes
    int watch_postroll_background;
    @ColorRes
    int learn_postroll_background;
    @ColorRes
    int speak_postroll_background;
    @AnimationRes
    Animation ec_postroll_rotate;
    @AnimationRes
    Animation ec_postroll_scale;

    /**
     * The dialog built in onCreateDialog; dismissDialog sets it back to null after dismissing it.
     */
    private Dialog customDialog;
    /**
     * Completion flags filled in onCreateDialog; isAllActivitiesCompleted and
     * isDialogAlreadyCompleted later decide in showCompletedAllActivitiesPostRoll whether a finish
     * event is posted.
     */
    private boolean isActivityCompleted;
    private boolean isActivityPreviouslyCompleted;
    private boolean isDialogAlreadyCompleted;
    private boolean isAllActivitiesCompleted;
    private boolean isWatchActivityOnly;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        handler = new Handler();
        // A light theme with no title bar, with the window stretched to match the screen, makes
        // the post-roll cover the whole screen.
        customDialog = new Dialog(getActivity(), android.R.style.Theme_Light_NoTitleBar);
        customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The fragment must be created with an arguments bundle holding the keys read below.
        Bundle bundle = getArguments();

        // On the watch-only path the type read here is replaced by DIALOG_WATCH.
        EcConstants.ActivityType activityType = (EcConstants.ActivityType) bundle.getSerializable("activityType");
        isWatchActivityOnly = bundle.getBoolean("watchActivityOnlyCompleted");
        // The watch-only case ignores the passed counts and grade, passing zeros and an empty
        // grade instead. When isActivityPreviouslyCompleted is false, the completed view is then
        // built with its second message soft-hidden.
        if (isWatchActivityOnly)
        {
            activityType = EcConstants.ActivityType.DIALOG_WATCH;
            view = getCompletedPostRollView(getActivity(), activityType, isActivityPreviouslyCompleted, isWatchActivityOnly, 0, 0, "");
            // With all activities completed and the dialog not already completed,
            // showCompletedAllActivitiesPostRoll will post no finish event from this view.
            isAllActivitiesCompleted = true;
            isDialogAlreadyCompleted = false;
            isActivityCompleted = true;

        }
        else
        {
            // On this path the four flags come straight from the arguments.
            isActivityCompleted = bundle.getBoolean("activityCompleted");
            isActivityPreviouslyCompleted = bundle.getBoolean("activityAlreadyCompleted");
            isDialogAlreadyCompleted = bundle.getBoolean("activityAllAlreadyCompleted");
            isAllActivitiesCompleted = bundle.getBoolean("allActivitiesCompleted");

            // Bundle.getInt returns 0 for a missing key, so these counts are never null and
            // unboxing them later cannot fail.
            Integer totalNumberOfLines = bundle.getInt("totalNumberOfLines");
            Integer numberOfFeaturedWords = bundle.getInt("numberOfFeaturedWords");
            Integer wordsOrLinesCompleted;
            String speakGrade = null;

            // The completed count comes from a different key per type. Any type other than watch
            // or learn is treated as speak, which also reads the grade.
            if (activityType == EcConstants.ActivityType.DIALOG_WATCH)
            {
                wordsOrLinesCompleted = bundle.getInt("numberOfLinesWatched");
            }
            else if (activityType == EcConstants.ActivityType.DIALOG_LEARN)
            {
                wordsOrLinesCompleted = bundle.getInt("numberOfLinesLearned");
            }
            else
            {
                wordsOrLinesCompleted = bundle.getInt("numberOfSpokenLines");
                speakGrade = bundle.getString("speakGrade");
            }

            // An unfinished pass shows the incomplete view with the total lines and the lines
            // done.
            if (!isActivityCompleted)
            {
                view = getInCompletePostRollView(getActivity(), customDialog, activityType, totalNumberOfLines, wordsOrLinesCompleted);

            }
            else
            {
                // On a first completion the shown count becomes the featured-word count; on a
                // repeat the per-type count read above is kept.
                if (!isActivityPreviouslyCompleted)
                {
                    wordsOrLinesCompleted = numberOfFeaturedWords;
                }

                // Learn measures featured words rather than lines, so its total is replaced too;
                // for example, 8 featured words on a first learn completion gives 8 of 8.
                if (activityType == EcConstants.ActivityType.DIALOG_LEARN)
                {
                    totalNumberOfLines = numberOfFeaturedWords;
                }

                view = getCompletedPostRollView(getActivity(), activityType, isActivityPreviouslyCompleted, isWatchActivityOnly,
                        wordsOrLinesCompleted, totalNumberOfLines, speakGrade);
            }
        }

        // The view was inflated without a parent, so it has no layout params of its own; matching
        // the parent makes it fill the full-screen dialog.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customDialog.setContentView(view);
        return customDialog;
    }

    private void updateSparkleImages(View view)
    {
        RelativeLayout ecSparkle = (RelativeLayout) view.findViewById(R.id.ec_sparkle);
        if (ecSparkle != null)
        {
            Bitmap star = BitmapFactory.decodeResource(getResources(), R.drawable.ec_star_sparkle);
            for (int childIndex = 0; childIndex < ecSparkle.getChildCount(); childIndex++)
            {
                View childView = ecSparkle.getChildAt(childIndex);
                if (childView instanceof ImageView)
                {
                    ImageView imageView = (ImageView) childView;
                    imageView.setImageBitmap(star);
                }
            }
        }
    }

    /**
     * Called with the total as quizWordCount and the completed count as numberOfLines.
     */
    private View getInCompletePostRollView(Activity activity, final Dialog customDialog, EcConstants.ActivityType activityType,
            Integer quizWordCount, Integer numberOfLines)
    {

        LayoutInflater inflater = activity.getLayoutInflater();
        View customView = inflater.inflate(R.layout.ec_video_incomplete_postroll, null);

        ImageView postroll_mode = (ImageView) customView.findViewById(R.id.postroll_mode);
        postroll_mode.setImageResource(getPostRollImageVideoJustTaken(activityType));

        TextView postroll_msg1 = (TextView) customView.findViewById(R.id.postroll_msg1);
        TextView postroll_msg3 = (TextView) customView.findViewById(R.id.postroll_msg3);
        // The third message is built from the total and the completed count with
        // isPreviouslyCompleted false; getPostRollMessage decides which string is used.
        postroll_msg3.setText(getPostRollMessage(activity, quizWordCount, numberOfLines, activityType, false));

        customView.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Continue posts FinishPlay and try again posts EcPostRollTryAgainButtonEvent.
                // Both then close through dismissDialog, which also posts the reset-flag event.
                EventBus.getDefault().post(new FinishPlay());
                dismissDialog();
            }
        });
        customView.findViewById(R.id.btnTryAgain).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                EventBus.getDefault().post(new EcPostRollTryAgainButtonEvent());
                dismissDialog();
            }
        });
        // The listener returns true for every key, so all keys are consumed and only Back acts.
        // Back posts EcVideoFinishActivityEvent and dismisses the dialog directly, which skips
        // dismissDialog and its reset-flag event and leaves the customDialog field set.
        customDialog.setOnKeyListener(new Dialog.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    EventBus.getDefault().post(new EcVideoFinishActivityEvent());
                    customDialog.dismiss();
                }
                return true;
            }
        });


        // Integer division sets the half mark. With 9 total lines, 3 done gives 4 > 3 and shows
        // study_half, while 4 done gives 4 > 4, which is false, so the layout's own text stays.
        if (quizWordCount / 2 > numberOfLines)
        { // less than half
            postroll_msg1.setText(activity.getResources().getString(R.string.study_half));
        }
        // hide the keyboard while this dialog is shown
        EventBus.getDefault().post(new EcKeyboardHideEvent());

        return customView;
    }

    private void executePlayer(EcConstants.ActivityType activityType)
    {
        if (Config.isOrientationPortrait(getActivity()))
        {
            EventBus.getDefault().post(new EcDialogStartPlayerEvent(activityType));
        }
        else
        {
            Log.e("MODE BUTTONS :", activityType.name());
            EventBus.getDefault().post(new EcDialogStartVideoPlayerTabletEvent(activityType, false));
        }
    }

    private View getCompletedPostRollView(final Activity activity, EcConstants.ActivityType activityType,
            boolean isPreviouslyCompleted, boolean isWatchOnlyActivity, Integer quizWordCount, Integer numberOfLines,
            final String speakGrade)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A first completion inflates the completed layout and a repeat inflates the repeated one;
        // both layouts must contain every id looked up below.
        View view = inflater.inflate(getResourceIfCompletedLayout(isPreviouslyCompleted), null);

        ImageView postRollMode = (ImageView) view.findViewById(R.id.postroll_mode);
        TextView postRollMsg2 = (TextView) view.findViewById(R.id.postroll_msg2);

        ImageView postRollModeBg = (ImageView) view.findViewById(R.id.postroll_mode);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);

        postRollModeBg.setImageResource(getPostRollImageVideoJustTaken(activityType));
        final LinearLayout ll_share_close = (LinearLayout) view.findViewById(R.id.ll_share_close);
        Button btn_share = (Button) view.findViewById(R.id.btn_share);
        Button btn_finish = (Button) view.findViewById(R.id.btn_finish);

        final LinearLayout ll_gone = (LinearLayout) view.findViewById(R.id.ll_gone);

        Button btnTryAgain = (Button) view.findViewById(R.id.btnTryAgain);


        // Try again asks showCompletedAllActivitiesPostRoll to post the finish event with
        // continueBtnPressed true. It posts only when not all activities are completed or the
        // dialog was already completed, and the dialog is then dismissed either way.
        btnTryAgain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                showCompletedAllActivitiesPostRoll(true);
                dismissDialog();
            }
        });
        Button btnContinue = (Button) view.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                EventBus.getDefault().post(new FinishPlay());
                dismissDialog();
            }
        });

        if (isActivityCompleted && activityType == EcConstants.ActivityType.DIALOG_SPEAK)
        {
            ll_gone.setVisibility(View.GONE);

        }
        else
        {
            ll_gone.setVisibility(View.VISIBLE);
            btn_ok.setVisibility(View.GONE);
        }


        if (quizWordCount == numberOfLines && isPreviouslyCompleted
                && activityType == EcConstants.ActivityType.DIALOG_WATCH)
        {

            ll_gone.setVisibility(View.VISIBLE);
            btn_ok.setVisibility(View.GONE);
        }
        else
        {
            ll_gone.setVisibility(View.VISIBLE);
            btn_ok.setVisibility(View.GONE);
        }

        if (quizWordCount == numberOfLines && isPreviouslyCompleted
                && activityType == EcConstants.ActivityType.DIALOG_SPEAK)
        {

            ll_gone.setVisibility(View.GONE);
            btn_ok.setVisibility(View.GONE);
        }

        // After the steps above, btn_ok is always gone and ll_gone is visible. This check hides
        // ll_gone only for speak when both counts hold the same value, for example 12 and 12.
        if (quizWordCount.equals(numberOfLines) && activityType == EcConstants.ActivityType.DIALOG_SPEAK)
        {
            ll_gone.setVisibility(View.GONE);
            btn_ok.setVisibility(View.GONE);
        }

        if (quizWordCount == numberOfLines && activityType == EcConstants.ActivityType.DIALOG_LEARN)
        {
            btnTryAgain.setText(activity.getResources().getString(R.string.goon_study));
        }
        else
        {
            btnTryAgain.setText(activity.getResources().getString(R.string.goon_study));
        }

        // Watch replaces the label set just above, so only learn and speak keep goon_study.
        if (activityType == EcConstants.ActivityType.DIALOG_WATCH)
        {
            btnTryAgain.setText(activity.getResources().getString(R.string.watch_new_study));
        }
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                EventBus.getDefault().post(new FinishPlay());
                dismissDialog();
            }
        });

        // The second message is hidden for a first watch-only completion and shows the completed
        // string with the featured count for other first completions. Repeats use the repeated
        // string with the total passed as both counts.
        if (!isPreviouslyCompleted)
        {
            if (isWatchOnlyActivity)
            {
                UITools.softHide(postRollMsg2);
            }
            else
            {
                postRollMsg2.setText(getPostRollMessage(activity, quizWordCount, null, activityType, isPreviouslyCompleted));
            }
        }
        else
        {
            postRollMsg2.setText(getPostRollMessage(activity, numberOfLines, numberOfLines, activityType, isPreviouslyCompleted));
        }



        // Each type sends the same broadcast action with a TAG of 3 for speak, 2 for learn or 1
        // for watch, plus the speak grade as result. The grade is null for learn and watch outside
        // the watch-only path.
        if (activityType == EcConstants.ActivityType.DIALOG_SPEAK)
        {

            Intent i = new Intent("com.gear.action.message.getcion");
            i.putExtra("TAG", 3L);
            i.putExtra("result", speakGrade);
            activity.sendBroadcast(i);

            // Speak shows the share and close row and displays the grade in place of the second
            // message.
            ll_share_close.setVisibility(View.VISIBLE);

            if (!isPreviouslyCompleted)
            {

                TextView postRollSpeakGrade = (TextView) view.findViewById(R.id.postroll_speak_grade);
                postRollSpeakGrade.setText(speakGrade);
                postRollSpeakGrade.setVisibility(View.VISIBLE);
            }
            else
            {
                TextView postRollSpeakGrade = (TextView) view.findViewById(R.id.postroll_speak_grade);
                postRollSpeakGrade.setText(speakGrade);
                postRollSpeakGrade.setVisibility(View.VISIBLE);
            }

            postRollMsg2.setVisibility(View.GONE);
        }
        else if (activityType == EcConstants.ActivityType.DIALOG_LEARN)
        {
            Intent i = new Intent("com.gear.action.message.getcion");
            i.putExtra("TAG", 2L);
            i.putExtra("result", speakGrade);
            activity.sendBroadcast(i);

            // Learn hides the share row; watch leaves it as its layout defines it.
            ll_share_close.setVisibility(View.GONE);

        }
        else if (activityType == EcConstants.ActivityType.DIALOG_WATCH)
        {
            Intent i = new Intent("com.gear.action.message.getcion");
            i.putExtra("TAG", 1L);
            i.putExtra("result", speakGrade);
            activity.sendBroadcast(i);
        }

        // When mode points are off, the icon is set again through getPostRollImage, chosen by
        // whether the activity was taken before.
        if (!Config.getShowModePoints(activity))
        {
            postRollMode.setImageResource(getPostRollImage(activityType, isPreviouslyCompleted));
        }

        // Sharing sends two broadcasts carrying the grade, then finishes like the other buttons.
        btn_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent("com.gear.action.message.getshare");
                i.putExtra("result", speakGrade);
                activity.sendBroadcast(i);

                Intent i_fatie = new Intent("com.gear.action.message.fatie");
                i_fatie.putExtra("result", speakGrade);
                activity.sendBroadcast(i_fatie);

                EventBus.getDefault().post(new FinishPlay());
                dismissDialog();
            }
        });
        btn_finish.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                EventBus.getDefault().post(new FinishPlay());
                dismissDialog();
            }
        });


        return view;
    }

    private int getCoinPoints(EcConstants.ActivityType activityType)
    {
        return activityType == EcConstants.ActivityType.DIALOG_WATCH ? WATCH_POINTS : activityType == EcConstants.ActivityType.DIALOG_LEARN ? LEARN_POINTS
                : activityType == EcConstants.ActivityType.DIALOG_SPEAK ? SPEAK_POINTS : 0;
    }

    /**
     * Picks the just-taken icon set for a first completion and the already-taken set for a repeat.
     */
    private int getPostRollImage(EcConstants.ActivityType activityType, boolean isPreviouslyCompleted)
    {
        return !isPreviouslyCompleted ? getPostRollImageVideoJustTaken(activityType) : getPostRollImageAlreadyTaken(activityType);
    }

    /**
     * Any type other than watch or learn, including speak, gets the speak icon.
     */
    public int getPostRollImageVideoJustTaken(EcConstants.ActivityType activityType)
    {
        return activityType == EcConstants.ActivityType.DIALOG_WATCH ? R.drawable.ico_look2
                : activityType == EcConstants.ActivityType.DIALOG_LEARN ? R.drawable.ico_learn2 : R.drawable.ico_speak2;
    }

    private int getPostRollImageAlreadyTaken(EcConstants.ActivityType activityType)
    {
        return activityType == EcConstants.ActivityType.DIALOG_WATCH ? R.drawable.ico_look2
                : activityType == EcConstants.ActivityType.DIALOG_LEARN ? R.drawable.ico_learn2 : R.drawable.ico_learn2;
    }

    /**
     * The first branch applies when a completed count is given on a first pass and the check
     * against the total passes; for example, 3 of 9 lines fills watch_repeated with 3 then 9.
     * Otherwise learn and watch each pick their completed or repeated string, and any other type,
     * including speak, yields null.
     */
    private Spanned getPostRollMessage(Context ctx, Integer numberOfQuizzableWords, Integer numberOfWordsTaken,
            EcConstants.ActivityType activityTpe, boolean isPreviouslyCompleted)
    {

        return numberOfWordsTaken != null
                && !isPreviouslyCompleted
                && numberOfWordsTaken != numberOfQuizzableWords ? Html.fromHtml(ctx.getString(R.string.watch_repeated,
                numberOfWordsTaken, numberOfQuizzableWords))
                : activityTpe == EcConstants.ActivityType.DIALOG_LEARN
                        ? !isPreviouslyCompleted ? Html.fromHtml(ctx.getString(R.string.learn_completed, numberOfQuizzableWords))
                        : Html.fromHtml(ctx.getString(R.string.learn_repeated, numberOfQuizzableWords, numberOfQuizzableWords))
                        : activityTpe == EcConstants.ActivityType.DIALOG_WATCH
                                ? !isPreviouslyCompleted ? Html.fromHtml(ctx.getString(R.string.watch_completed, numberOfQuizzableWords))
                                        : Html.fromHtml(ctx.getString(R.string.watch_repeated, numberOfQuizzableWords, numberOfWordsTaken))
                                : null;
    }

    private int getPostRollModeColoredBackground(EcConstants.ActivityType activityType)
    {
        return activityType == EcConstants.ActivityType.DIALOG_WATCH ? watch_postroll_background
                : activityType == EcConstants.ActivityType.DIALOG_LEARN ? learn_postroll_background : activityType == EcConstants.ActivityType.DIALOG_SPEAK ? speak_postroll_background : 0;
    }

    private int getResourceIfCompletedLayout(boolean isPreviouslyCompleted)
    {
        return !isPreviouslyCompleted ? R.layout.ec_post_roll_fragment_completed : R.layout.ec_post_roll_fragment_repeated;

    }

    private void animateBackgrounds(View view)
    {
        viewHolder = view.findViewById(R.id.post_roll_bg);
        viewHolder.startAnimation(ec_postroll_rotate);
        viewHolder = view.findViewById(R.id.ec_sparkle);
        viewHolder.startAnimation(ec_postroll_scale);
    }

    private void showCompletedAllActivitiesPostRoll()
    {
        showCompletedAllActivitiesPostRoll(false);
    }

    /**
     * Posts EcVideoFinishActivityEvent unless all activities are done on a dialog not completed
     * before; for example, all done with isDialogAlreadyCompleted false posts nothing.
     */
    private void showCompletedAllActivitiesPostRoll(boolean continueBtnPressed)
    {
        if (!isAllActivitiesCompleted || (isDialogAlreadyCompleted))
        {
            EventBus
                    .getDefault()
                    .post(new EcVideoFinishActivityEvent(continueBtnPressed));

        }
    }

    private Runnable hidePostRollRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            dismissDialog();
            showCompletedAllActivitiesPostRoll();
        }
    };

    /**
     * Clearing the field makes later calls skip the dismiss, but every call still posts
     * EcPostRollResetFlagEvent(false).
     */
    private void dismissDialog()
    {
        if (customDialog != null)
        {
            customDialog.dismiss();
            customDialog = null;
        }

        EventBus.getDefault().post(new EcPostRollResetFlagEvent(false));
    }

}
