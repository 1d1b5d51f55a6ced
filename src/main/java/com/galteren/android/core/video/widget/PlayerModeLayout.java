package com.galteren.android.core.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.util.UITools;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;

/**
 * One mode button of the first detail screen (watch, learn or speak): icon, title, progress with
 * the mode's coins, and the speak grade once one is given.
 */
@EViewGroup(resName = "ec_player_mode")
public class PlayerModeLayout extends FrameLayout {

    @ViewById
    TextView speak_grade_text;
    @ViewById
    TextView wls_text;
    @ViewById
    TextView wls_status;
    @ViewById
    RelativeLayout player_mode_container;
    @ViewById
    ImageView wls_icon;

    public PlayerModeLayout(Context context) {
        super(context);
    }

    public PlayerModeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param learnHasWrongAnswers TRUE when the learn mode shows no progress but has answers to
     *                             retry; the status then says so instead of the percent
     */
    public void setDetails(int iconRes, String title, int progress, int coins, Boolean learnHasWrongAnswers) {
        wls_icon.setImageResource(iconRes);
        wls_text.setText(title);
        if (Boolean.TRUE.equals(learnHasWrongAnswers)) {
            wls_status.setText(getContext().getString(R.string.player_mode_wrong_answers, coins));
        } else {
            wls_status.setText(getContext().getString(R.string.player_mode_status, progress, coins));
        }
    }

    /** Shows the letter grade; null hides it. */
    public void setSpeakGrade(String grade) {
        if (grade == null) {
            UITools.hide(speak_grade_text);
        } else {
            speak_grade_text.setText(grade);
            UITools.show(speak_grade_text);
        }
    }
}
