package com.galteren.android.core.newdesign.events;

/**
 * Builds the line transcripts again.
 */
public class EcTranscriptUpdateUiEvent {
}
