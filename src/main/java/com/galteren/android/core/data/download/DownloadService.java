/*
 * Keeps the address of one file, taken from the "url" extra of whichever start or bind intent
 * carried it last, and downloads it in the background when a bound client calls
 * DownloadBinder.start. The download runs on a new thread named after TAG, writes the body to a
 * ".temp" file in the downloads folder and renames it to the last part of the address's path once
 * complete; a failure is only logged.
 */
package com.galteren.android.core.data.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the file at the url of the starting intent (extra "url") into the app's download
 * folder, under the last part of the url's path, once a bound client calls start().
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";

    private final DownloadBinder binder = new DownloadBinder();
    /**
     * Volatile so a value written by onStartCommand or onBind is seen by the thread that calls
     * start(); start() copies it, so a later intent does not change a download already running.
     */
    private volatile String url;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("url") != null) {
            url = intent.getStringExtra("url");
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent.getStringExtra("url") != null) {
            url = intent.getStringExtra("url");
        }
        return binder;
    }

    public class DownloadBinder extends Binder {

        /** Starts the download on its own thread. */
        public void start() {
            final String target = url;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        download(target);
                    } catch (IOException e) {
                        Log.e(TAG, "download failed: " + target, e);
                    }
                }
            }, TAG).start();
        }
    }

    private void download(String fileUrl) throws IOException {
        Response response = new OkHttpClient().newCall(new Request.Builder().url(fileUrl).build()).execute();
        // A non-2xx answer closes the body to release the connection and fails with the status
        // code, e.g. "HTTP 404".
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("HTTP " + response.code());
        }
        // getExternalFilesDir returns null when external storage is not available; the app's
        // internal files folder is used then.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        String path = fileUrl.split("[?#]", 2)[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        File file = new File(dir, name);
        // The body goes to a temp file first, so a download that fails halfway never leaves a file
        // under the final name; the rename below moves it there only once complete.
        File temp = new File(dir, name + ".temp");
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed even when reading or writing throws; the exception then
            // reaches start(), which logs it.
            out.close();
            in.close();
        }
        if (!temp.renameTo(file)) {
            throw new IOException("cannot move " + temp + " to " + file);
        }
        Log.i(TAG, "downloaded " + fileUrl + " to " + file);
    }
}
