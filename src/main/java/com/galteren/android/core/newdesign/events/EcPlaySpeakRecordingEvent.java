package com.galteren.android.core.newdesign.events;

/**
 * Plays the user's recording of the current line.
 */
public class EcPlaySpeakRecordingEvent {
}
