package com.galteren.android.core.newdesign.events;

/**
 * A fragment is ready for the dialog load stamped loadTimestamp.
 */
public class EcVideoFragmentReadyEvent {
    private long loadTimestamp;
    private String name;

    public EcVideoFragmentReadyEvent(long loadTimestamp, String name) {
        this.loadTimestamp = loadTimestamp;
        this.name = name;
    }

    public long getLoadTimestamp() {
        return loadTimestamp;
    }
}
