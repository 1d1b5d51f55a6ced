package com.galteren.android.core.newdesign.events;

/**
 * The user asked to load the dialog detail again.
 */
public class EcDialogDetailRetryEvent {
}
