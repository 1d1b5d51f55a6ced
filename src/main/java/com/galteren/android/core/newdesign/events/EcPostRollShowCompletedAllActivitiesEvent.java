package com.galteren.android.core.newdesign.events;

/**
 * Shows the celebration after all activities of a dialog are done.
 */
public class EcPostRollShowCompletedAllActivitiesEvent {
}
