/*
 * Runs the video player in dialog-speak mode and follows one spoken line from the recording to the
 * server. The test plays past the end of the first line, feeds a SpokenTake of that line's five
 * words to the shadowed microphone, stops the recording and waits for a grade. It then checks the
 * word colours, the line stored in speak progress and the DialogLineSpeak event sent once the
 * player pauses. PlayerTestSupport supplies the setup, the context and the started screens, and
 * tearDown clears the microphone source before handing back to it.
 */
package com.galteren.android.core.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.newdesign.PlayerTestSupport;
import com.galteren.android.core.newdesign.activity.EcVideoPlayerActivity_;
import com.galteren.android.core.util.EcConstants;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import stubserver.CoreApi;

/** The player's speak mode: each line is spoken at its end, scored, kept and reported. */
@RunWith(RobolectricTestRunner.class)
public class SpeakModePlayerTest {
    /**
     * End of the first line on the video timeline; the test plays 400 past it so that the line has
     * ended and the record button can show.
     */
    private static final int LINE_1_END = 5620;

    private final PlayerTestSupport support = new PlayerTestSupport();

    @Before
    public void setUp() throws Exception {
        support.setUp();
    }

    @After
    public void tearDown() throws Exception {
        ShadowAudioRecord.clearSource();
        support.tearDown();
    }

    @Test
    public void aSpokenLineIsGradedStoredAndSent() throws Exception {
        EcVideoPlayerActivity_ player = support.startPlayer(EcConstants.ActivityType.DIALOG_SPEAK);
        PlayerTestSupport.playTo(player, LINE_1_END + 400);
        final View record = player.findViewById(R.id.ecVideoPlayerRecordButton);
        PlayerTestSupport.waitFor("the record button", () -> record.getVisibility() == View.VISIBLE);

        SpokenTake take = SpokenTake.saying("Look", "Mom", "A", "big", "elephant");
        ShadowAudioRecord.setSource(take);
        player.findViewById(R.id.ecVideoPlayerRecordButtonImage).performClick();
        // Stop is pressed only after the take reports that it has been heard.
        PlayerTestSupport.waitFor("the take to be heard", take::heard);
        player.findViewById(R.id.ecVideoPlayerStopRecordButtonImage).performClick();
        final TextView grade = (TextView) player.findViewById(R.id.ecAccumulatedLineGrade);
        // The grade appears after an animation, so the main looper advances in 100 ms steps for up
        // to 20 seconds of real time, and the short sleep lets work on other threads run between
        // steps.
        long deadline = System.currentTimeMillis() + 20000;
        while (grade.getText().length() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the grade shows after its animation
            Thread.sleep(10);
        }
        // A grade is one of the letters A, B or C, optionally followed by a plus sign.
        assertTrue("grade " + grade.getText(), grade.getText().toString().matches("[ABC][+]?"));
        // The line's words are redrawn in the colours of their scores: all said well.
        List<View> words = PlayerTestSupport.find(PlayerTestSupport.currentLine(player), TextView.class);
        // Only TextViews tagged with an EcWord are words of the line, so other text in the line is
        // dropped before the count of five.
        words.removeIf(word -> !(word.getTag() instanceof EcWord));
        assertEquals(5, words.size());
        for (View word : words) {
            assertEquals(player.getResources().getColor(R.color.green_bar), ((TextView) word).getCurrentTextColor());
        }

        EcDialog dialog = support.loadDialog();
        long lineId = dialog.getLines().get(0).getLineId();
        EcActivityProgress speak = EcProgressManager.getInstance().getDialogSpeakActivityProgress(support.context, dialog);
        speak.resetSpokenLines();
        EcSpokenLine spoken = null;
        // If several stored entries share the line id, the loop keeps the last one.
        for (EcSpokenLine line : speak.getSpokenLines()) {
            if (line.getLineId() == lineId) {
                spoken = line;
            }
        }
        assertNotNull("the spoken line is stored", spoken);
        assertTrue(spoken.getPoints() > 0);
        spoken.resetSpokenWords();
        assertEquals(5, spoken.getSpokenWords().size());

        // Leaving the player sends the queued progress.
        List<ActivityController<?>> screens = ReflectionHelpers.getField(support, "screens");
        screens.get(0).pause();
        final long accountId = EcAccountManager.getInstance().getActiveLogin(support.context).getAccountId();
        PlayerTestSupport.waitFor("the line's progress at the server", () -> sent(accountId, lineId) != null);
        // The points sent for the line must equal the points stored for it.
        assertEquals(spoken.getPoints().intValue(), sent(accountId, lineId).get("pointsLine").getAsInt());
        screens.get(0).resume();
    }

    /**
     * Scans the events that CoreApi.last() holds for the account for a DialogLineSpeak event about
     * this line; it returns null when none matches, which waitFor treats as not sent yet.
     */
    private static JsonObject sent(long accountId, long lineId) {
        for (JsonObject event : CoreApi.last().events(accountId)) {
            if ("DialogLineSpeak".equals(event.get("type").getAsString())
                    && event.get("dialogLineID").getAsLong() == lineId) {
                return event;
            }
        }
        return null;
    }
}
