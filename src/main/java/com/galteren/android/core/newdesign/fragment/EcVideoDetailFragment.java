/*
 * Shows a video dialog's duration and, when the setting allows, its difficulty, in a container
 * that stays invisible until an EcDialogDetailUpdateUiEvent arrives on the main thread. That event
 * makes the container visible, fills it from the event's EcDialog and sets activated. An
 * EcExceptionEvent hides the container only if no detail event has been handled yet, so an error
 * after loading leaves the details on screen.
 */
package com.galteren.android.core.newdesign.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.newdesign.events.EcDialogDetailUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.UITools;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

@EFragment(resName = "ec_video_detail_fragment")
public class EcVideoDetailFragment extends EcBaseFragment
{

    private static final String DIVIDER = " | ";
    @ViewById
    ViewGroup ecVideoDetailContainer;
    @ViewById
    TextView ecVideoDetailDuration;
    @ViewById
    TextView ecVideoDetailViews;
    @ViewById
    TextView ecVideoDetailDifficultyText;
    @ViewById
    ImageView ecVideoDetailDifficultyIcon;

    /**
     * Set by the first detail event; nothing here clears it.
     */
    private boolean activated;

    /**
     * This method and showLoadingUi both hide the container after view injection; only the detail
     * event makes it visible.
     */
    @AfterViews
    protected void initializeUi()
    {
        // hidden until the dialog details arrive
        ecVideoDetailContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * A null dialog leaves the text views unchanged, even though the caller has already made the
     * container visible.
     */
    private void updateUi(EcDialog ecDialog)
    {
        if (ecDialog != null)
        {
            /*
             * Show duration, and difficulty when enabled, but hide view count
             */
            ecVideoDetailDuration.setText(ECStringUtils.formatTime(ECStringUtils.parseStringTimeToLong(ecDialog.getDuration())));
            // The difficulty text and icon come from the same level value, and both are hidden
            // when the setting is off.
            if (Config.isShowDifficultyLevel(getActivity()))
            {
                int ecDifficulty = ecDialog.getDifficulty();
                ecVideoDetailDifficultyText.setText(ECStringUtils.getDifficultyString(getActivity(), ecDifficulty));
                ecVideoDetailDifficultyIcon.setImageResource(UITools.getDifficultyDrawableRes(getActivity(), ecDifficulty));
            }
            else
            {
                UITools.hide(ecVideoDetailDifficultyText);
                UITools.hide(ecVideoDetailDifficultyIcon);
            }
            UITools.hide(ecVideoDetailViews);
        }
    }

    @AfterViews
    protected void showLoadingUi()
    {
        ecVideoDetailContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * The base handler runs first. The container is shown before updateUi, so it becomes visible
     * even when the event carries a null dialog.
     */
    public void onEventMainThread(EcDialogDetailUpdateUiEvent event)
    {
        super.onEventMainThread(event);
        ecVideoDetailContainer.setVisibility(View.VISIBLE);
        updateUi(event.getEcDialog());
        activated = true;
    }

    /**
     * An error before any detail event keeps the container hidden; after one, the error is
     * ignored.
     */
    public void onEventMainThread(EcExceptionEvent ecExceptionEvent)
    {
        if (!activated)
        {
            ecVideoDetailContainer.setVisibility(View.INVISIBLE);
        }
    }

}
