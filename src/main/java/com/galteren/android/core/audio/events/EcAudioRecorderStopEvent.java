package com.galteren.android.core.audio.events;

/**
 * The recording time is up.
 */
public class EcAudioRecorderStopEvent {
}
