/*
 * onCreate reads the extras once into a PlayerPM, which the hosted fragments fetch through
 * getPlayerPM. IDialogContainer is met by narrowing that dialog id to an int.
 */
package com.galteren.android.core.video;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galteren.android.core.activity.IDialogContainer;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.video.fragments.VideoPlayerFragment_;

/**
 * The first player screen: plays one dialog ("dialogId" extra) in one mode ("activityType"
 * extra, watch when absent) in a VideoPlayerFragment.
 */
public class VideoPlayerActivity extends FragmentActivity implements IDialogContainer {

    private PlayerPM playerPM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EcConstants.ActivityType activityType = (EcConstants.ActivityType) getIntent().getSerializableExtra("activityType");
        // A missing "dialogId" extra leaves -1 as the dialog id.
        playerPM = new PlayerPM(getIntent().getLongExtra("dialogId", -1),
                activityType != null ? activityType : EcConstants.ActivityType.DIALOG_WATCH);
        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // a first creation avoids stacking a second player on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, VideoPlayerFragment_.builder().build())
                    .commit();
        }
    }

    public PlayerPM getPlayerPM() {
        return playerPM;
    }

    @Override
    public int getDialogId() {
        // The cast keeps only the low 32 bits of ids beyond the int range.
        return (int) playerPM.getDialogId();
    }
}
