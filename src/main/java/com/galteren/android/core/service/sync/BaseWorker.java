package com.galteren.android.core.service.sync;

import java.util.HashMap;
import java.util.Map;

/**
 * A job of the sync service. A worker counts as running from when it is made until its work
 * ends, so the service starts no second worker of the same class meanwhile.
 */
public abstract class BaseWorker implements Runnable {

    private static final Map<String, Integer> RUNNING = new HashMap<String, Integer>();

    private final String name;

    protected BaseWorker() {
        name = getClass().getSimpleName();
        synchronized (RUNNING) {
            Integer count = RUNNING.get(name);
            RUNNING.put(name, count == null ? 1 : count + 1);
        }
    }

    public static boolean hasWorkerRunning(String simpleName) {
        synchronized (RUNNING) {
            Integer count = RUNNING.get(simpleName);
            return count != null && count > 0;
        }
    }

    @Override
    public final void run() {
        try {
            startWork();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            synchronized (RUNNING) {
                Integer count = RUNNING.get(name);
                if (count == null || count <= 1) {
                    RUNNING.remove(name);
                } else {
                    RUNNING.put(name, count - 1);
                }
            }
        }
    }

    public abstract void startWork();
}
