package com.galteren.android.core.newdesign.events;

/**
 * Starts recording the current line.
 */
public class EcStartSpeakRecordingEvent {
}
