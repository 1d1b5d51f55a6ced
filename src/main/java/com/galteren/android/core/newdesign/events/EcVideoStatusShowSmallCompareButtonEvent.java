package com.galteren.android.core.newdesign.events;

/**
 * Shows the small compare button.
 */
public class EcVideoStatusShowSmallCompareButtonEvent {
}
