package com.galteren.android.core.newdesign.events;

/**
 * A line transcript was built.
 */
public class EcTranscriptFinishedEvent {
}
