package com.galteren.android.core.newdesign.events;

/**
 * A sound of the study card finished; plays the next phoneme.
 */
public class EcWordStudyCardPlayPhonemesEvent {
}
