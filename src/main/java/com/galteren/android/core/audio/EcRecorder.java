/*
 * Records 16 kHz mono 16-bit audio from the microphone and saves the raw samples to the given
 * file. It also encodes them in speex frames into an Ogg file with the same path but a .spx
 * extension, then uploads that file for recognition. start launches the writer thread, which reads
 * until stop clears the recording flag, reports volume as it goes, releases the recorder and
 * encoder and, unless cancelled, starts the upload thread. The upload thread passes the poster's
 * result to onComplete; errors go to onError, and a cancelling stop calls onCancel. Both threads
 * are fields, so each instance records only once.
 */
package com.galteren.android.core.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galteren.android.core.audio.request.EcLinePoster;
import com.galteren.android.core.audio.request.RequestWriter;
import com.galteren.android.core.audio.xiph.speex.OggSpeexWriter;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.util.GA;
import com.galteren.android.speex.SpeexJNI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

/*
录音并编码为speex，然后上传
 */
public class EcRecorder {
    public static final int SAMPLERATE = 16000;
    public static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    /**
     * Smallest buffer the device accepts for this format; the AudioRecord is created with twice
     * this size.
     */
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLERATE, CHANNELS, ENCODING);

    private AudioRecord audioRecord;
    private SpeexJNI speex;
    /**
     * Starts true so the writer loop runs as soon as start launches it; both flags are volatile
     * because stop writes them from another thread while the writer reads them.
     */
    private volatile boolean recording = true;
    private volatile boolean cancel = false;
    private EcStatusListener listener;
    private EcLinePoster poster = null;
    private String uploadUrl = null;
    private VolumeListener volumeListener = null;
    private File file;
    private int dialogId;
    private int lineId;
    private long sessionTime;
    private int accountId;
    private String userLang;
    private File oggFile;

    Thread writer = new Thread() {
        @Override
        public void run() {
            OggSpeexWriter oggWriter;
            try {
                oggWriter = initOggWriter();
            } catch (IOException e1) {
                e1.printStackTrace();
                error("Could not initialize ogg speex writer.");
                return;
            }
            FileOutputStream fileOutput = null;
            try {
                fileOutput = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                try {
                    oggWriter.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                error("Could not write to audio file");
                return;
            }

            HttpURLConnection conn = null;
            boolean connected = false;
            boolean stream = false;
            RequestWriter output = null;

            // in holds exactly one speex frame of 16-bit samples. rawbuffer has room for two
            // frames, because up to one frame of leftover bytes can remain when the next read of
            // one frame arrives. For a frame of 320 samples, in is 640 bytes and rawbuffer is
            // 1280.
            byte[] in = new byte[speex.getFrameSize() * 2 /* 16-bit audio */];
            byte[] rawbuffer = new byte[in.length * 2 /* 16-bit audio */];
            int rawbuffer_length = 0;
            int read = 0;
            int totalRead = 0;
            IOException readException = null;

            try {
                GA.startSpeedTracking("RecordEncodeUpload");

                // read speech from the microphone
                while (isRecording() || !cancel && read > 0) {
                    // Each read asks for at most one frame and appends it after the leftover
                    // bytes. The surrounding loop keeps draining captured audio after stop clears
                    // the flag, until a read returns nothing, unless the stop was a cancel, which
                    // ends it at once.
                    read = audioRecord.read(rawbuffer, rawbuffer_length, in.length);
                    totalRead += read;
                    if (read > 0) {
                        fileOutput.write(rawbuffer, rawbuffer_length, read); //写入本地文件
                        //取本次读到的第一个采样用来计算音量
                        byte[] lastSample = new byte[2];
                        // Only the first sample of the chunk feeds the volume meter; when read
                        // returns a single byte, just that byte is copied.
                        System.arraycopy(rawbuffer, rawbuffer_length, lastSample, 0, read > 2 ? 2 : read);
                        updateVolumeIndicator(computeVolumePercentage(lastSample, read > 2 ? 2 : read));
                        rawbuffer_length += read;

                        //缓存满一帧时编码写入，剩余数据移到缓存开头
                        if (rawbuffer_length >= in.length) {
                            System.arraycopy(rawbuffer, 0, in, 0, in.length);
                            if (!encodeAndWriteSpeex(in, oggWriter, output)) {
                                stream = false;
                                output = null;
                            }
                            // With 640-byte frames, 400 leftover bytes plus a 640-byte read give
                            // 1040. One frame is encoded and the remaining 400 bytes move to the
                            // start.
                            int dataCopyLength = rawbuffer_length - in.length;
                            System.arraycopy(rawbuffer, in.length, rawbuffer, 0, dataCopyLength);
                            rawbuffer_length = dataCopyLength;
                        }
                    }
                }

                // A final partial frame is still encoded, zero padded to full frame length, so
                // captured audio at the end is not dropped from the Ogg file.
                if (rawbuffer_length > 0) {
                    System.arraycopy(rawbuffer, 0, in, 0, rawbuffer_length);
                    Arrays.fill(in, rawbuffer_length, in.length, (byte) 0); //最后不满一帧的部分补零
                    if (!encodeAndWriteSpeex(in, oggWriter, output)) {
                        stream = false;
                        output = null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read or write failure is kept rather than rethrown, so the files below are
                // still closed before the error is reported.
                readException = e;
            }

            try {
                fileOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                oggWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (stream) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connected) {
                try {
                    conn.getResponseCode();
                    conn.getResponseMessage();
                } catch (Exception ignored) { }

                try {
                    InputStream input = conn.getInputStream();
                    int ch = input.read();
                    StringBuffer reply = new StringBuffer(256);
                    while (ch != -1) {
                        reply.append((char) ch);
                        ch = input.read();
                    }
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    InputStream input = conn.getErrorStream();
                    int ch = input.read();
                    StringBuffer reply = new StringBuffer(256);
                    while (ch != -1) {
                        reply.append((char) ch);
                        ch = input.read();
                    }
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                conn.disconnect();
            }

            GA.stopSpeedTracking("Recognizer", "RecordEncodeUpload", totalRead+" bytes");

            // Only a clean run releases the recorder here, since error releases it itself before
            // calling onError; a cancelled run never starts the upload.
            if (readException == null) {
                close();
                if (!cancel) {
                    postThread.start();
                }
            } else {
                error("Problem reading audio.");
            }

        }

        private double computeVolumePercentage(byte[] a, int l) {
            // Rebuilds a little-endian 16-bit sample from an unsigned low byte and a signed,
            // shifted high byte. For example, bytes 0x00 and 0x40 give 16384, about 50 percent of
            // 32767. Negative samples give negative values, which updateVolumeIndicator turns
            // positive.
            double temp = a[0] & 0xFF;
            if (l > 1)
                temp += a[1] << 8;
            double volume = (Math.abs(temp) / 32767) * 100;
            return volume;
        }
    };

    /*
    上传录音文件并获取识别结果
     */
    private Thread postThread = new Thread() {
        @Override
        public void run() {
            // The poster is kept in the field so a cancelling stop can cancel an upload in
            // progress; onComplete is skipped if the cancel came first.
            poster = new EcLinePoster(oggFile, uploadUrl, sessionTime, accountId, userLang);
            SpeakResult result = poster.post(dialogId, lineId);
            if (!cancel) {
                listener.onComplete(result);
            }
        }
    };

    /**
     * Creates the microphone source and the speex encoder; isInitialized then reports whether the
     * device accepted the AudioRecord settings.
     */
    EcRecorder(int dialogId, int lineId, long sessionTime, int accountId, String userLang, String uploadUrl) throws Exception {
        this.dialogId = dialogId;
        this.lineId = lineId;
        this.sessionTime = sessionTime;
        this.accountId = accountId;
        this.userLang = userLang;
        this.uploadUrl = uploadUrl;

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLERATE, AudioFormat.CHANNEL_IN_MONO, ENCODING, BUFFER_SIZE*2);
        speex = initSpeex();
    }
    /***************************************************
     * Returns true if this recorder properly initialized
     **************************************************/
    boolean isInitialized() {
        return (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED);
    }

    void start(File file, EcStatusListener listener) {
        // The listener and file must be set before the writer starts, because the writer reads
        // both.
        this.listener = listener;
        this.file = file;
        if (isInitialized()) {
            audioRecord.startRecording(); //开启录音
        }
        writer.start();
    }

    // Stops recording and asks for recording to be cancelled.
    public void stop(boolean cancel) {
        setRecording(false);
        this.cancel = cancel;

        AudioRecord record = audioRecord; // the writer may null the field as it closes
        if (record != null) {
            try {
                // stop can throw IllegalStateException when the recorder was never started or was
                // already released; the exception is only logged, so the cancel steps below still
                // run.
                record.stop();
            } catch(IllegalStateException ise) {
                ise.printStackTrace();
            }
        }

        // Only a cancelling stop notifies the listener here; a normal stop lets the writer finish
        // and the upload deliver onComplete.
        if (cancel) {
            if(poster != null) {
                poster.cancel();
            }
            listener.onCancel();
        }
    }

    /**
     * Releases the microphone and the native speex encoder; afterwards audioRecord is null and
     * getState reports RECORDSTATE_STOPPED.
     */
    private void close() {
        audioRecord.release();
        audioRecord = null;
        speex.term();
        speex = null;
    }

    private void error(String message) {
        close();
        listener.onError(message);
    }

    int getState() {
        return (audioRecord == null ? AudioRecord.RECORDSTATE_STOPPED : audioRecord.getRecordingState());
    }

    void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    /***************************************************
     * Update UI in realtime
     * @param volume 0 ~ 100
     */
    private void updateVolumeIndicator(double volume) {
        if (volumeListener != null) {
            volumeListener.volumeChanged(Math.abs(volume));
        }
    }

    public void cleanup(){
        //删除本地的speex音频文件
        oggFile.delete();
    }

    /**
     * Each call must receive exactly one frame of bytes, the size the encoder reports; the result
     * is always true.
     */
    private boolean encodeAndWriteSpeex(byte[] data, OggSpeexWriter writer, RequestWriter output)
            throws IOException {

        byte[] encoded = speex.encode(data);
        writer.writePacket(encoded, 0, encoded.length);

        return true;
    }

    private OggSpeexWriter initOggWriter() throws IOException {
        OggSpeexWriter writer = new OggSpeexWriter(1, EcRecorder.SAMPLERATE,
                1, 1, true);
        String absolutePath = file.getAbsolutePath();
        // Replaces the audio file's extension, so /a/rec.wav becomes /a/rec.spx, and a path
        // without a dot just gets .spx appended.
        int dot = absolutePath.lastIndexOf('.');
        if (dot != -1) {
            absolutePath = absolutePath.substring(0, dot);
        }
        absolutePath += ".spx";
        oggFile = new File(absolutePath);
        writer.open(oggFile);

        writer.writeHeader("GalteRen");
        return writer;
    }

    private SpeexJNI initSpeex() {
        SpeexJNI speex = new SpeexJNI();
       speex.init(10);

        return speex;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }
}
