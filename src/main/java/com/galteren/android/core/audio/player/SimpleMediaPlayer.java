package com.galteren.android.core.audio.player;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a short sound from the app's raw resources once, releasing the player when done.
 */
public class SimpleMediaPlayer {

    private SimpleMediaPlayer() {
    }

    public static void play(Context context, int rawResId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context.getApplicationContext(), rawResId);
        // create returns null when the sound cannot be prepared; nothing plays then.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }
}
