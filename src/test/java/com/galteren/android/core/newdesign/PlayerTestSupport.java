package com.galteren.android.core.newdesign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.newdesign.activity.EcVideoPlayerActivity_;
import com.galteren.android.core.newdesign.fragment.EcTranscriptFragment;
import com.galteren.android.core.service.sync.SyncService;
import com.galteren.android.core.util.EcConstants;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/** What the player tests share: the replacement server, a signed-in user, a started player. */
public final class PlayerTestSupport {

    /** "At the Zoo": four lines, one featured word each but two in the third. */
    public static final long DIALOG_ID = 17381;
    public static final int VIDEO_DURATION = 24000;

    public ReplacementServer server;
    public Context context;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    public void setUp() throws Exception {
        server = ReplacementServer.start(0).useAsProxy();
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putLong("userId", 1).commit();
        // The mode help has been shown once already.
        context.getSharedPreferences("HonerStudy", Context.MODE_PRIVATE).edit().putBoolean("video_help", true).commit();
        // The screens bind the sync service; here the binding takes their messages without syncing.
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, SyncService.class), new Messenger(new Handler(Looper.getMainLooper())).getBinder());
    }

    /**
     * Closes the screens, so their fragments leave the event bus, and lets their background loads
     * finish before the next test opens its databases.
     */
    public void tearDown() throws InterruptedException {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        final ThreadPoolExecutor asyncTasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final ThreadPoolExecutor background = ReflectionHelpers.getStaticField(BackgroundExecutor.class, "executor");
        waitFor("background work", () -> asyncTasks.getActiveCount() == 0 && asyncTasks.getQueue().isEmpty()
                && background.getActiveCount() == 0);
        server.stop();
    }

    /** The dialog as the detail screen loaded it before the player opens (this also signs in). */
    public EcDialog loadDialog() throws Exception {
        return EcContentManager.getInstance().loadDialog(context, DIALOG_ID, null);
    }

    /**
     * Opens the player as the detail screen does and waits until its video is ready to play; the
     * video then starts on its own.
     */
    public EcVideoPlayerActivity_ startPlayer(EcConstants.ActivityType activityType) throws Exception {
        loadDialog();
        Intent intent = new Intent(context, EcVideoPlayerActivity_.class)
                .putExtra("dialogId", DIALOG_ID)
                .putExtra("activityType", activityType)
                .putExtra("dialogTitle", "At the Zoo")
                .putExtra("courseId", -1L);
        EcVideoPlayerActivity_ player = open(EcVideoPlayerActivity_.class, intent);
        final ShadowVideoView video = shadowOf(videoView(player));
        waitFor("the video to be set", () -> video.getVideoURIString() != null);
        video.setDuration(VIDEO_DURATION);
        MediaPlayer mediaPlayer = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"), new ShadowMediaPlayer.MediaInfo(VIDEO_DURATION, 0));
        mediaPlayer.setDataSource("video");
        mediaPlayer.prepare();
        // The player's first line is queued before the video is prepared, or played when it is.
        waitFor("the player's fragments to be ready", () -> transcriptPages(player) > 0);
        video.getOnPreparedListener().onPrepared(mediaPlayer);
        waitFor("the video to play", () -> video.getCurrentVideoState() == ShadowVideoView.START);
        return player;
    }

    /** Opens a screen of the app with the intent; tearDown closes it. */
    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    public static VideoView videoView(EcVideoPlayerActivity_ player) {
        return (VideoView) player.findViewById(R.id.ecVideoPlayerView);
    }

    /** Moves the video to the position and lets the player's position watcher run. */
    public static void playTo(EcVideoPlayerActivity_ player, int positionMs) {
        videoView(player).seekTo(positionMs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The transcript of the line on screen. */
    public static View currentLine(EcVideoPlayerActivity_ player) {
        EcTranscriptFragment transcript = (EcTranscriptFragment) player.getSupportFragmentManager()
                .findFragmentById(R.id.ecTranscriptFragment);
        return transcript.getLineTranscriptFragment().getView();
    }

    private static int transcriptPages(EcVideoPlayerActivity_ player) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) player.findViewById(R.id.ecTranscriptPager);
        return pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
    }

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The texts of the text views under root, in layout order. */
    public static String texts(View root) {
        StringBuilder text = new StringBuilder();
        for (View view : find(root, TextView.class)) {
            text.append(((TextView) view).getText());
        }
        return text.toString();
    }

    public static List<View> find(View root, Class<?> type) {
        List<View> found = new ArrayList<View>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
