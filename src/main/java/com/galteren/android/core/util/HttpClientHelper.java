package com.galteren.android.core.util;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Plain HTTP GETs for the core (recognizer results and the like), retried on I/O failure.
 */
public class HttpClientHelper {

    public static final String USER_AGENT = "GalteRen-Core";
    private static final int MAX_ATTEMPTS = 3;
    private static final long RETRY_PAUSE_MS = 500;

    private HttpClientHelper() {
    }

    /** A client to close after use; the context may be null. */
    public static AndroidHttpClient open(Context context) {
        return context == null ? AndroidHttpClient.newInstance(USER_AGENT)
                : AndroidHttpClient.newInstance(USER_AGENT, context);
    }

    /** Runs the request, trying again after an I/O failure up to three attempts in all. */
    public static HttpResponse executeWithRetries(AndroidHttpClient client, HttpGet request) throws IOException {
        IOException failure = null;
        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            try {
                return client.execute(request);
            } catch (IOException e) {
                failure = e;
                if (attempt < MAX_ATTEMPTS) {
                    try {
                        Thread.sleep(RETRY_PAUSE_MS * attempt);
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        throw failure;
    }
}
