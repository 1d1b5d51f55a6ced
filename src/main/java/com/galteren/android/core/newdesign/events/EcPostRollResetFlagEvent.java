package com.galteren.android.core.newdesign.events;

/**
 * The post-roll was closed (false) or shown (true).
 */
public class EcPostRollResetFlagEvent {
    private boolean isPostRollShowing;

    public EcPostRollResetFlagEvent(boolean isPostRollShowing) {
        this.isPostRollShowing = isPostRollShowing;
    }

    public boolean getIsPostRollShowing() {
        return isPostRollShowing;
    }
}
