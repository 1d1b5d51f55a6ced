package com.galteren.android.core.newdesign.events;

/**
 * Shows the post-roll of the current activity.
 */
public class EcPostRollShowEvent {
}
