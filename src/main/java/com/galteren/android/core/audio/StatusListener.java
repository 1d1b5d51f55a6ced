package com.galteren.android.core.audio;

/**
 * Listener of the raw audio player; the same callbacks as {@link EcStatusListener}.
 */
public interface StatusListener extends EcStatusListener {
}
