/*
 * Reports a user's play event to a fixed server endpoint as a form-encoded POST through OkHttp,
 * waiting for the Response on the calling thread. Play_SDK calls it from a thread pool task, and
 * failures are only printed.
 */
package com.dalvoto.fanxi.util;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class Video_Up_Load {

    /**
     * 上传用户播放的视频
     * @param context
     * @param user
     * @param video
     */
    public static void upload_onClick(Context context, long user,long video) {
            // Both ids are sent as decimal strings, so the default userId of 0 is sent as "0".
            RequestBody formBody = new FormEncodingBuilder()
                    .add("userId", user + "")
                    .add("videoId", video + "")
                    .build();
            Request request = new Request.Builder()
                    .url("http://203.0.113.10:9080/fanxixuexi/rest/user/action")
                    .post(formBody)
                    .addHeader("Content Type","application/x-www-form-urlencoded")
                    .build();
        try{
            Response response = OkHttpUtil.execute(request);
            try {
                if (!response.isSuccessful())
                {
                    // A non-2xx status is turned into an IOException so that it reaches the same
                    // catch as network errors.
                    throw new IOException("Unexpected code " + response);
                }
            } finally {
                // The body is closed in finally, so the response is released whether or not the
                // status was successful.
                response.body().close();
            }
        } catch (Exception e) {
            // Every failure ends here, and the caller gets no result or signal.
            e.printStackTrace();
        }
    }
}
