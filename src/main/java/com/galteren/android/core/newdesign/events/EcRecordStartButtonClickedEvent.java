package com.galteren.android.core.newdesign.events;

/**
 * Recording of a line has started.
 */
public class EcRecordStartButtonClickedEvent {
}
