package com.galteren.android.speex;

import org.xiph.speex.SpeexEncoder;

/**
 * Speex encoder for 16 kHz mono 16-bit PCM, one frame at a time. It hands on to JSpeex's
 * {@link SpeexEncoder} in wideband mode, the mode of the Ogg stream the recorder writes.
 */
public class SpeexJNI {
    private static final int MODE_WIDEBAND = 1;
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;

    private SpeexEncoder encoder;

    /** Sets up the encoder at the given quality (0-10). */
    public void init(int quality) {
        encoder = new SpeexEncoder();
        encoder.init(MODE_WIDEBAND, quality, SAMPLE_RATE, CHANNELS);
    }

    /** Samples in one frame; a frame of 16-bit PCM takes twice as many bytes. */
    public int getFrameSize() {
        return encoder.getFrameSize();
    }

    /** Encodes one frame of little-endian 16-bit PCM and returns the encoded packet. */
    public byte[] encode(byte[] pcmFrame) {
        encoder.processData(pcmFrame, 0, pcmFrame.length);
        byte[] encoded = new byte[encoder.getProcessedDataByteSize()];
        encoder.getProcessedData(encoded, 0);
        return encoded;
    }

    public void term() {
        encoder = null;
    }
}
