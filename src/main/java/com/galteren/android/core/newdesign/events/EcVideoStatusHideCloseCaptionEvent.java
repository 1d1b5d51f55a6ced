package com.galteren.android.core.newdesign.events;

/**
 * The caption picker closed with new choices.
 */
public class EcVideoStatusHideCloseCaptionEvent {
}
