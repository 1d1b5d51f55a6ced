package com.galteren.android.core.newdesign.events;

/**
 * The video, or its last line, ended.
 */
public class EcVideoEndEvent {
}
