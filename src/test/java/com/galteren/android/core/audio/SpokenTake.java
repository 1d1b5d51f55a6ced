package com.galteren.android.core.audio;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * What the microphone hears in a test (16 kHz mono PCM16): a quiet room, then a voiced sound for
 * each word as long as the word takes to say, then the room again. Once it has all been read the
 * microphone gives nothing more.
 */
public final class SpokenTake implements ShadowAudioRecord.AudioRecordSource {
    private static final int RATE = 16000;
    private final byte[] pcm;
    private volatile int pos;

    private SpokenTake(short[] samples) {
        pcm = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
    }

    /** The words said one after another, with short pauses, between 300 ms of room noise. */
    public static SpokenTake saying(String... words) {
        int ms = 600;
        for (String word : words) {
            ms += wordMs(word) + 80;
        }
        short[] samples = room(ms);
        int at = 300 * RATE / 1000;
        for (String word : words) {
            int n = wordMs(word) * RATE / 1000;
            for (int i = 0; i < n; i++) {
                double t = i / (double) RATE;
                double envelope = Math.min(1, Math.min(i, n - i) / 400.0);
                samples[at + i] += (short) (envelope * (5000 * Math.sin(2 * Math.PI * 150 * t)
                        + 2500 * Math.sin(2 * Math.PI * 450 * t) + 1200 * Math.sin(2 * Math.PI * 1200 * t)));
            }
            at += n + 80 * RATE / 1000;
        }
        return new SpokenTake(samples);
    }

    /** Nothing said for this long: only the quiet room. */
    static SpokenTake silence(int ms) {
        return new SpokenTake(room(ms));
    }

    private static int wordMs(String word) {
        return 120 + 55 * word.length();
    }

    private static short[] room(int ms) {
        Random random = new Random(7);
        short[] samples = new short[ms * RATE / 1000];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (random.nextGaussian() * 20);
        }
        return samples;
    }

    /** The take as a WAV file (16 kHz mono 16-bit PCM), for the device's microphone. */
    public File wav() throws IOException {
        File file = File.createTempFile("take", ".wav");
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        }
        return file;
    }

    int bytes() {
        return pcm.length;
    }

    public boolean heard() {
        return pos >= pcm.length;
    }

    @Override
    public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        int n = Math.min(sizeInBytes, pcm.length - pos);
        if (n == 0 && isBlocking) {
            try {
                Thread.sleep(5); // a blocking read waits for input that no longer comes
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        System.arraycopy(pcm, pos, audioData, offsetInBytes, n);
        pos += n;
        return n;
    }
}
