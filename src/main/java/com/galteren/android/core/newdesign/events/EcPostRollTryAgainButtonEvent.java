package com.galteren.android.core.newdesign.events;

/**
 * The user chose to try the activity again from the post-roll.
 */
public class EcPostRollTryAgainButtonEvent {
}
