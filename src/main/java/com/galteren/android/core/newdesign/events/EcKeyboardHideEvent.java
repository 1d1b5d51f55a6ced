package com.galteren.android.core.newdesign.events;

/**
 * Hides the learn keyboard.
 */
public class EcKeyboardHideEvent {
}
