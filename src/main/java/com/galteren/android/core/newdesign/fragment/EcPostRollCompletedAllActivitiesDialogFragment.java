/*
 * Full-screen, frameless celebration dialog. After its views are bound, it removes the title,
 * starts 8-second rotate and scale animations, and sets the points label if point display is
 * enabled. It also takes over key handling, fills every sparkle ImageView with a star bitmap and
 * plays a sound. The close button dismisses the dialog and posts EcVideoFinishActivityEvent. Back
 * only dismisses it and posts nothing.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.audio.player.SimpleMediaPlayer;
import com.galteren.android.core.newdesign.events.EcVideoFinishActivityEvent;
import com.galteren.android.core.util.Config;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.AnimationRes;

import de.greenrobot.event.EventBus;

@EFragment(resName = "ec_post_roll_fragment_completed_all_activities")
public class EcPostRollCompletedAllActivitiesDialogFragment extends EcBaseDialogFragment {
    /**
     * Fallback shown as "+60" when no points string is passed in.
     */
    private static final int TOTAL_POINTS = 60;
    /**
     * Argument key whose String value, when present, replaces the "+60" text verbatim.
     */
    public static final String WATCH_ONLY_ACTIVITY_POINTS = "watcOnlyActivityPoints";

    @ViewById
    Button btnClose;

    @ViewById
    ImageButton btnFacebook;

    @ViewById
    ImageView post_roll_bg;

    @ViewById
    RelativeLayout ec_sparkle;

    @ViewById
    TextView postroll_msg1, postroll_msg2, coin_points, shareIt;

    @AnimationRes
    Animation ec_postroll_rotate;

    @AnimationRes
    Animation ec_postroll_scale;


    @AfterViews
    protected void initializeUi() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        animateBackgrounds();
        // When point display is off, coin_points keeps whatever text its layout gives it.
        if (Config.getShowModePoints(getActivity())) {
            String watchOnyActivityPoints;
            // The arguments Bundle can be null, so that case is handled the same as a missing key.
            if (getArguments() != null) {
                watchOnyActivityPoints = getArguments().getString(WATCH_ONLY_ACTIVITY_POINTS);
            } else {
                watchOnyActivityPoints = null;
            }
            if (watchOnyActivityPoints != null) {
                coin_points.setText(watchOnyActivityPoints);
            } else {
                coin_points.setText("+" + TOTAL_POINTS);
            }
        }

        // Returning true for every key consumes all key events; Back additionally dismisses.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getDialog().dismiss();
                }
                return true;
            }
        });

        updateSparkleImages();

        // The sound plays each time the views are initialized.
        SimpleMediaPlayer.play(getActivity(), R.raw.ec_sound_postroll);
    }

    private void updateSparkleImages() {
        // One bitmap is decoded and shared by all direct ImageView children; children of other
        // types and nested views are left unchanged.
        Bitmap star = BitmapFactory.decodeResource(getResources(), R.drawable.ec_star_sparkle);
        for (int childIndex = 0; childIndex < ec_sparkle.getChildCount(); childIndex++) {
            View childView = ec_sparkle.getChildAt(childIndex);
            if (childView instanceof ImageView) {
                ImageView imageView = (ImageView) childView;
                imageView.setImageBitmap(star);
            }
        }

    }

    public static EcPostRollCompletedAllActivitiesDialogFragment newInstance() {
        // The _-suffixed subclass is the one AndroidAnnotations pairs with @EFragment.
        // Constructing this class directly would leave the @ViewById fields null and initializeUi
        // uncalled.
        EcPostRollCompletedAllActivitiesDialogFragment fragment = new EcPostRollCompletedAllActivitiesDialogFragment_();
        // The style must be set before the dialog is created, so it is set here rather than after
        // views bind.
        fragment.setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        return fragment;
    }

    @Click(resName = "btnClose")
    protected void closeButtonClicked() {
        // Dismisses first, then posts the finish event, which the Back path never posts.
        getDialog().dismiss();
        EventBus.getDefault().post(new EcVideoFinishActivityEvent());
    }

    private void animateBackgrounds() {

        // Both animations get the same 8000 ms duration here, overriding whatever duration their
        // resources declare.
        ec_postroll_rotate.setDuration(8000);
        post_roll_bg.startAnimation(ec_postroll_rotate);

        ec_postroll_scale.setDuration(8000);
        ec_sparkle.startAnimation(ec_postroll_scale);


    }
}
