package com.galteren.android.core.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galteren.android.core.audio.events.EcAudioRecorderCompleteEvent;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultWord;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;

import de.greenrobot.event.EventBus;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class EcAudioRecorderTest {
    private static final int DIALOG = 17381;
    private static final long LINE = 1738111; // "Look, Mom! A big elephant!"

    private ReplacementServer server;
    private volatile SpeakResult result;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0).useAsProxy();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    public void onEvent(EcAudioRecorderCompleteEvent event) {
        result = event.getSpeakResult();
    }

    private SpeakResult speak(SpokenTake take, File raw) throws Exception {
        ShadowAudioRecord.setSource(take);
        EcAudioRecorder recorder = new EcAudioRecorder(
                Config.getRecognizerUrl(RuntimeEnvironment.getApplication()), 0, "zh");
        assertTrue(recorder.start(raw, DIALOG, new EcLine(LINE), System.currentTimeMillis(), "zh", 20000));
        long deadline = System.currentTimeMillis() + 20000;
        while (!take.heard() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        recorder.stopRecording(false);
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertNotNull("no result from the recognizer", result);
        return result;
    }

    @Test
    public void speakingALineScoresEachOfItsWords() throws Exception {
        File raw = File.createTempFile("line", ".raw.temp");
        SpokenTake take = SpokenTake.saying("Look", "Mom", "A", "big", "elephant");

        SpeakResult spoken = speak(take, raw);

        assertEquals(EcConstants.SpokenLineStatus.GRADED, spoken.getSpeakResultScore().getStatus());
        assertEquals(LINE, spoken.getSpeakResultRequest().getDialogLineId().longValue());
        assertEquals(5, spoken.getSpeakResultWords().size());
        for (SpeakResultWord word : spoken.getSpeakResultWords()) {
            assertEquals(EcConstants.SpokenWordStatus.GOOD, word.getStatus());
        }
        assertTrue(spoken.getSpeakResultScore().getLinePoints() > 0);
        assertEquals("the take is kept for playback", take.bytes(), raw.length());
    }

    @Test
    public void aSilentTakeIsRejectedAsTooQuiet() throws Exception {
        SpeakResult spoken = speak(SpokenTake.silence(2000), File.createTempFile("line", ".raw.temp"));

        assertEquals(EcConstants.SpokenLineStatus.REJECTED, spoken.getSpeakResultScore().getStatus());
        assertEquals(2, spoken.getSpeakResultScore().getRejectionCode());
    }
}
