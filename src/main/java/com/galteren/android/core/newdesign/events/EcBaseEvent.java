package com.galteren.android.core.newdesign.events;

/**
 * Common supertype of the player's events.
 */
public class EcBaseEvent {
}
