package com.galteren.android.core.audio.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays a word's pronunciation from its address. A new word stops the one still playing.
 */
public class WordDetailAudioPlayer {

    private static MediaPlayer mediaPlayer;

    private WordDetailAudioPlayer() {
    }

    public static synchronized void play(Context context, String audioUrl) {
        if (audioUrl == null) {
            return;
        }
        stop();
        MediaPlayer player = MediaPlayer.create(context.getApplicationContext(), Uri.parse(audioUrl));
        // create returns null when the address cannot be prepared; nothing plays then.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (WordDetailAudioPlayer.class) {
                    if (mediaPlayer == mp) {
                        mediaPlayer = null;
                    }
                }
                mp.release();
            }
        });
        mediaPlayer = player;
        player.start();
    }

    private static void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
