package com.galteren.android.core.util;

import android.os.SystemClock;

/**
 * Measures time on task: start and pause may alternate, and the elapsed time adds up the running
 * spans only.
 */
public class StopWatch {

    private long elapsedMs;
    private long startedAt = -1;

    /** Starts or resumes; a running watch keeps running. */
    public synchronized void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void pause() {
        if (startedAt >= 0) {
            elapsedMs += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }

    public synchronized void reset() {
        elapsedMs = 0;
        startedAt = -1;
    }

    public synchronized long getElapsedMs() {
        long running = startedAt >= 0 ? SystemClock.elapsedRealtime() - startedAt : 0;
        return elapsedMs + running;
    }

    public long getElapsedSec() {
        return getElapsedMs() / 1000;
    }
}
