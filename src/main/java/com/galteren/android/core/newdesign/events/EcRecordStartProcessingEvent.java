package com.galteren.android.core.newdesign.events;

/**
 * The recording is being processed.
 */
public class EcRecordStartProcessingEvent {
}
