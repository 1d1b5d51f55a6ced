package com.galteren.android.core.newdesign.fragment;

import android.support.v4.app.Fragment;

import com.galteren.android.core.newdesign.events.EcDialogDetailUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcLearnAnswerEvent;
import com.galteren.android.core.newdesign.events.EcVideoFragmentReadyEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of the player's fragments. They work through events, so each one is on the event bus while
 * it is resumed.
 */
public class EcBaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Tells the player that this fragment has set itself up for the dialog load stamped
     * loadTimestamp.
     */
    protected void sendFragmentReady(long loadTimestamp, String name) {
        EventBus.getDefault().post(new EcVideoFragmentReadyEvent(loadTimestamp, name));
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * The detail screen's dialog and progress; subclasses that show them override this.
     */
    public void onEventMainThread(EcDialogDetailUpdateUiEvent event) {
    }

    /**
     * A learn answer; subclasses that react to it override this.
     */
    public void onEventMainThread(EcLearnAnswerEvent event) {
    }
}
