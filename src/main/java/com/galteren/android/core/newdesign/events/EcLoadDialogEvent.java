package com.galteren.android.core.newdesign.events;

/**
 * A dialog load has started.
 */
public class EcLoadDialogEvent {
}
