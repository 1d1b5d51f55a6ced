package com.galteren.android.core.newdesign.events;

/**
 * Recording or recognition failed.
 */
public class EcRecordErrorEvent {
}
