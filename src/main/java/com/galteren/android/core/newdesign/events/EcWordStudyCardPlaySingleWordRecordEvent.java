package com.galteren.android.core.newdesign.events;

/**
 * The word's audio finished; plays the user's own recording of it.
 */
public class EcWordStudyCardPlaySingleWordRecordEvent {
}
