package com.galteren.android.core.audio.events;

/**
 * Input volume while recording, as a percentage of the loudest level heard so far.
 */
public class EcAudioRecorderVolumeEvent {
    private int volume;

    public EcAudioRecorderVolumeEvent(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }
}
