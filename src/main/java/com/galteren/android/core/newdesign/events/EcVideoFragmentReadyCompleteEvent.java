package com.galteren.android.core.newdesign.events;

/**
 * All fragments of the player are ready for the loaded dialog.
 */
public class EcVideoFragmentReadyCompleteEvent {
}
