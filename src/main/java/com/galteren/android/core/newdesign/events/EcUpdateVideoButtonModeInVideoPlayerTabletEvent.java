package com.galteren.android.core.newdesign.events;

/**
 * The landscape player switched mode.
 */
public class EcUpdateVideoButtonModeInVideoPlayerTabletEvent {
}
