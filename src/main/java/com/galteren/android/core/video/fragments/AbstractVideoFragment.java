package com.galteren.android.core.video.fragments;

import android.support.v4.app.Fragment;

import com.galteren.android.core.video.PlayerPM;
import com.galteren.android.core.video.VideoPlayerActivity;

/**
 * Base of the fragments that can sit in the first player screen.
 */
public class AbstractVideoFragment extends Fragment {

    /** The player's dialog and mode; null outside a VideoPlayerActivity. */
    public PlayerPM getPlayerPM() {
        return getActivity() instanceof VideoPlayerActivity ? ((VideoPlayerActivity) getActivity()).getPlayerPM() : null;
    }
}
