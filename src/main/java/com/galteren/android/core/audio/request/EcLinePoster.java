/*
 * Sends one multipart POST per post call and parses the answer with SpeakResultXmlPullParser. The
 * connection is kept in a volatile field so that cancel, called from another thread, can
 * disconnect it mid-transfer. I/O errors, a status other than 200 and unreadable answers are
 * logged and return null, and the connection is disconnected in finally whenever one was opened.
 */
package com.galteren.android.core.audio.request;

import android.util.Log;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultXmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Uploads one spoken line (an Ogg/Speex file) to the recognizer and reads back its result.
 * The form holds dialogID, dialogLineID, accountID, language, sessionLineTimeKey (the take's
 * start, yyyyMMddHHmmssSSS in UTC) and the file as "audio".
 */
public class EcLinePoster {
    private static final String TAG = EcLinePoster.class.getSimpleName();
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final File oggFile;
    private final String url;
    private final long sessionTime;
    private final int accountId;
    private final String userLang;
    private volatile HttpURLConnection connection;
    private volatile boolean cancelled;

    public EcLinePoster(File oggFile, String url, long sessionTime, int accountId, String userLang) {
        this.oggFile = oggFile;
        this.url = url;
        this.sessionTime = sessionTime;
        this.accountId = accountId;
        this.userLang = userLang;
    }

    /**
     * @return the recognizer's result, or null when the upload failed, was cancelled or the
     * answer could not be read
     */
    public SpeakResult post(int dialogId, int lineId) {
        HttpURLConnection conn = null;
        try {
            // The boundary comes from the nanosecond clock in hex, so it varies between uploads.
            String boundary = "----speak" + Long.toHexString(System.nanoTime());
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            // Checked only after the connection is stored: a cancel that came earlier returns
            // here, and a later one finds the connection to disconnect.
            if (cancelled) {
                return null;
            }
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Chunked streaming with the default chunk size sends the body without first buffering
            // it to learn its length.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Content-Type", RequestWriter.contentType(boundary));

            RequestWriter writer = new RequestWriter(conn.getOutputStream(), boundary);
            writer.writeField("dialogID", String.valueOf(dialogId));
            writer.writeField("dialogLineID", String.valueOf(lineId));
            writer.writeField("accountID", String.valueOf(accountId));
            // A null language is sent as an empty field rather than the text "null".
            writer.writeField("language", userLang == null ? "" : userLang);
            writer.writeField("sessionLineTimeKey", sessionLineTimeKey(sessionTime));
            writer.writeFile("audio", oggFile, "audio/ogg");
            writer.close();

            // getResponseCode waits for the server's answer; any status but 200 is logged and
            // gives no result.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Recognizer answered " + status);
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return new SpeakResultXmlPullParser().parse(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // The cancelled flag changes only the log text; both cases return null.
            Log.w(TAG, cancelled ? "Upload cancelled" : "Upload failed", e);
            return null;
        } catch (EcException e) {
            Log.w(TAG, "Unreadable recognizer result: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Stops an upload under way; post then returns null. */
    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private static String sessionLineTimeKey(long time) {
        // UTC and Locale.US make the key independent of the device's time zone and locale, and the
        // milliseconds keep two takes started in the same second apart.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
