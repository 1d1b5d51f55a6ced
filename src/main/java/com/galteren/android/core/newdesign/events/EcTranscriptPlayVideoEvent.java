package com.galteren.android.core.newdesign.events;

/**
 * Resumes the video for the transcript.
 */
public class EcTranscriptPlayVideoEvent {
}
