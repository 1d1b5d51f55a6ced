package com.galteren.android.core.asset;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Cleans the asset cache folder in the background: files not touched for longer than the keep
 * alive time go, then the oldest files go until the folder fits the byte limit. Files still being
 * downloaded (".temp") are left alone unless they are too old.
 */
public class SizeCheckerThread extends Thread {

    private final String basePath;
    private final long keepAliveSec;
    private final long maxBytes;

    public SizeCheckerThread(String basePath, long keepAliveSec, long maxBytes) {
        super("asset cache size checker");
        this.basePath = basePath;
        this.keepAliveSec = keepAliveSec;
        this.maxBytes = maxBytes;
        setDaemon(true);
    }

    @Override
    public void run() {
        synchronized (SizeCheckerThread.class) {
            File[] files = new File(basePath).listFiles();
            if (files == null) {
                return;
            }
            long oldest = System.currentTimeMillis() - keepAliveSec * 1000;
            List<File> kept = new ArrayList<File>();
            long total = 0;
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                if (file.lastModified() < oldest) {
                    file.delete();
                } else if (!file.getName().endsWith(".temp")) {
                    kept.add(file);
                    total += file.length();
                }
            }
            if (total <= maxBytes) {
                return;
            }
            Collections.sort(kept, new Comparator<File>() {
                @Override
                public int compare(File left, File right) {
                    return Long.compare(left.lastModified(), right.lastModified());
                }
            });
            for (File file : kept) {
                if (total <= maxBytes) {
                    break;
                }
                long length = file.length();
                if (file.delete()) {
                    total -= length;
                }
            }
        }
    }
}
