/*
 * Downloads one URL per start intent into the file path given by the cachePath and httpUrl extras
 * that WebAssetCache puts in the intent. The body is streamed into a .temp file beside the target
 * and renamed to the target only after the stream ends. WebAssetCache checks that temp file to
 * decide whether a download is already running.
 */
package com.galteren.android.core.asset;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownLoadService extends IntentService {

    private OkHttpClient okhttpClient = null;
    private String cachePath;
    private String httpUrl;

    public DownLoadService() {
        super("video download");
        okhttpClient = new OkHttpClient();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String cachePath = intent.getStringExtra("cachePath");
        httpUrl = intent.getStringExtra("httpUrl");
        Request request = new Request.Builder().url(httpUrl).build();
        //这儿用的是一个enqueue的异步网络请求方法
        okhttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) { //请求失败
            }

            @Override
            public void onResponse(Response response) throws IOException { //响应成功，既获取相应的视频数据
                File tempFile = null;
                FileOutputStream fos = null;
                try {
                    //首先下载到临时文件，下载完成之后再重命名为指定的文件
                    if (response.isSuccessful()) {
                        int len = 0;

                        tempFile = new File(WebAssetCache.createTempFilename(cachePath));
                        fos = new FileOutputStream(tempFile);
                        InputStream is = response.body().byteStream();

                        byte[] buf = new byte[2048];     //创建缓冲空间
                        // read returns -1 at the end of the stream, which ends the loop; each
                        // chunk of up to 2048 bytes is written as soon as it is read.
                        while ((len = is.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                        fos.close();
                        // The target name appears only once the whole body is written, so a cache
                        // lookup that finds the file sees a finished download.
                        tempFile.renameTo(new File(cachePath));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // After a successful rename the temp file no longer exists, so this delete
                    // only removes what is left of a failed or interrupted write.
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                    response.body().close();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("TAG", "service销毁");
    }


}
