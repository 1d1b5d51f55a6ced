package com.galteren.android.core.audio;

/**
 * Told the input level while recording.
 */
public interface VolumeListener {
    /** @param volume level of the latest input, 0-100 */
    void volumeChanged(double volume);
}
