package com.galteren.android.core.audio.xiph.speex;

/**
 * Writes Speex packets into an Ogg file: header, comment, then the packets. It hands on to
 * JSpeex's {@link org.xiph.speex.OggSpeexWriter}.
 */
public class OggSpeexWriter extends org.xiph.speex.OggSpeexWriter {

    /**
     * @param mode     0 narrowband, 1 wideband, 2 ultra-wideband
     * @param rate     sample rate in Hz
     * @param channels number of channels
     * @param nframes  Speex frames in each Ogg packet
     * @param vbr      whether the stream is variable bit rate
     */
    public OggSpeexWriter(int mode, int rate, int channels, int nframes, boolean vbr) {
        super(mode, rate, channels, nframes, vbr);
    }
}
