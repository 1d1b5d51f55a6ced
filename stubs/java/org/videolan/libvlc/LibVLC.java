/*
 * Stand-in for the player of the old LibVLC Java API (org.videolan.libvlc), which no registry
 * serves. It keeps the members the app calls and plays the stream with android.media.MediaPlayer,
 * reporting playing, end and error through EventHandler. Times are in milliseconds, the position
 * is the played fraction (0..1) and the rate is the playback speed.
 */
package org.videolan.libvlc;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one address at a time on an android.media.MediaPlayer, each playMRL releasing the previous
 * player, and reports playing, end and error to EventHandler. Each listener checks its player
 * against the current one, so late callbacks from a released player are dropped. Until preparation
 * finishes, time, length and position give 0, isPlaying gives false, and play, pause and seeks do
 * nothing; a rate set early is kept and applied once prepared.
 */
public class LibVLC {

    private static final String TAG = "LibVLC";

    private MediaPlayer player;
    private boolean prepared;
    private float rate = 1f;

    /** Stops what is loaded and starts playing the given address. */
    public synchronized void playMRL(String mrl) {
        release();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).build());
        final MediaPlayer current = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != player) {
                    return;
                }
                prepared = true;
                applyRate();
                mp.start();
                EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == player) {
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == player) {
                    prepared = false;
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError);
                }
                return true;
            }
        });
        try {
            current.setDataSource(mrl);
            current.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + mrl, e);
            release();
            EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError);
        }
    }

    public synchronized void play() {
        if (prepared && !player.isPlaying()) {
            player.start();
            EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
        }
    }

    public synchronized void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public synchronized void stop() {
        release();
    }

    public synchronized boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public synchronized long getTime() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public synchronized long getLength() {
        return prepared ? Math.max(0, player.getDuration()) : 0;
    }

    public synchronized float getPosition() {
        long length = getLength();
        return length > 0 ? (float) getTime() / length : 0f;
    }

    public synchronized void setPosition(float position) {
        setTime((long) (position * getLength()));
    }

    public synchronized void setTime(long time) {
        if (prepared) {
            player.seekTo((int) time);
        }
    }

    public synchronized float getRate() {
        return rate;
    }

    public synchronized void setRate(float rate) {
        this.rate = rate;
        applyRate();
    }

    private void applyRate() {
        if (!prepared) {
            return;
        }
        boolean paused = !player.isPlaying();
        try {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(rate));
            // Setting a speed starts playback; keep a paused player paused.
            if (paused) {
                player.pause();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "rate " + rate + " not applied: " + e);
        }
    }

    private void release() {
        prepared = false;
        if (player != null) {
            MediaPlayer old = player;
            player = null;
            try {
                old.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            old.release();
        }
    }
}
