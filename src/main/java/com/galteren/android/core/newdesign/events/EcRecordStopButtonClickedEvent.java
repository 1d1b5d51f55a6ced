package com.galteren.android.core.newdesign.events;

/**
 * The user stopped the recording.
 */
public class EcRecordStopButtonClickedEvent {
}
