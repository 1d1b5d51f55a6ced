package com.galteren.android.core.newdesign.events;

/**
 * Opens the caption picker.
 */
public class EcVideoStatusShowCloseCaptionEvent {
}
