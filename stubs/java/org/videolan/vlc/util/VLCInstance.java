/*
 * Stand-in for org.videolan.vlc.util.VLCInstance of the VLC app, which no registry serves: it
 * hands out the one shared player (the LibVLC stand-in beside it in stubs/).
 */
package org.videolan.vlc.util;

import org.videolan.libvlc.LibVLC;

public class VLCInstance {

    private static LibVLC instance;

    public static synchronized LibVLC get() {
        if (instance == null) {
            instance = new LibVLC();
        }
        return instance;
    }
}
