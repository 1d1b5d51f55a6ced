package com.galteren.android.core.newdesign.events;

/**
 * Pauses the video for the transcript.
 */
public class EcTranscriptPauseVideoEvent {
}
