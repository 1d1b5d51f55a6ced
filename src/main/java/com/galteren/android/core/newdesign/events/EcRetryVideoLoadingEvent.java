package com.galteren.android.core.newdesign.events;

/**
 * The user asked to load the video again after an error.
 */
public class EcRetryVideoLoadingEvent {
}
