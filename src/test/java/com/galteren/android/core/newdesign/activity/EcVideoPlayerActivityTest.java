/*
 * Robolectric tests that drive the video player activity through the shared PlayerTestSupport
 * object, which setUp and tearDown bracket and which also supplies the context and the dialog for
 * reading back progress. Each test starts the player in watch or learn mode and moves playback
 * with playTo. It then waits on a view condition with waitFor and asserts on views, or on progress
 * records fetched through the EcProgressManager singleton. The learn test runs a fixed cycle with
 * its private helpers: playToKeyboard leaves the study card and plays to a line's end, answer
 * types the letters and presses Enter, and assertStudyCardShows checks the card that follows. The
 * end-of-video and load-error paths are reached by calling the listeners that ShadowVideoView
 * recorded for the activity's VideoView.
 */
package com.galteren.android.core.newdesign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.inputmethodservice.KeyboardView;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.newdesign.PlayerTestSupport;
import com.galteren.android.core.newdesign.widgets.EcLearnModeBoxedText;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.video.widget.EcKeyboardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EcVideoPlayerActivityTest {

    /** Where the first line of the dialog ends and the second begins (ms). */
    private static final int LINE_1_END = 5620;
    /**
     * The gap between LINE_1_END (5620) and LINE_2_START (6120) is 500 ms. The watch tests seek to
     * 6320, which is past the start of the second line and before LINE_2_END.
     */
    private static final int LINE_2_START = 6120;
    private static final int LINE_2_END = 11500;
    /**
     * The learn helpers play to a line end plus 400 ms, for example 17660 for the third line, so
     * that the position is clearly past the line where the test waits for the keyboard.
     */
    private static final int LINE_3_END = 17260;

    /**
     * JUnit 4 builds a new test-class instance for each test method, so each test gets its own
     * support object.
     */
    private final PlayerTestSupport support = new PlayerTestSupport();

    @Before
    public void setUp() throws Exception {
        support.setUp();
    }

    @After
    public void tearDown() throws Exception {
        support.tearDown();
    }

    @Test
    public void watchPlaysLineByLineWithCaptionsAndRecordsProgress() throws Exception {
        EcVideoPlayerActivity_ player = support.startPlayer(EcConstants.ActivityType.DIALOG_WATCH);
        ViewPager pager = (ViewPager) player.findViewById(R.id.ecTranscriptPager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(PlayerTestSupport.texts(PlayerTestSupport.currentLine(player)).startsWith("Look, Mom! A big elephant!"));

        // The position goes to 1000 and then to 5120, both inside the first line, and finally to
        // 6320, inside the second line. After the last step the pager is expected on item 1.
        PlayerTestSupport.playTo(player, 1000);
        PlayerTestSupport.playTo(player, LINE_1_END - 500);
        PlayerTestSupport.playTo(player, LINE_2_START + 200);

        assertEquals(1, pager.getCurrentItem());
        assertTrue(PlayerTestSupport.texts(PlayerTestSupport.currentLine(player)).startsWith("Yes. It has a long nose."));
        EcDialog dialog = support.loadDialog();
        EcActivityProgress watch = EcProgressManager.getInstance().getDialogWatchActivityProgress(support.context, dialog);
        watch.resetWatchedLines();
        // The watched-line record is matched by the line id of the dialog's first line. The loop
        // keeps the last match, and assertNotNull fails the test if no record exists for that
        // line.
        EcWatchedLine first = null;
        for (EcWatchedLine line : watch.getWatchedLines()) {
            if (line.getLineId() == dialog.getLines().get(0).getLineId()) {
                first = line;
            }
        }
        assertNotNull(first);
        assertTrue(first.isCompleted());
        // Any progress above zero counts here, since only one line has been completed.
        assertTrue(watch.getProgress() > 0);
    }

    @Test
    public void captionPickerTurnsTheTranslationOn() throws Exception {
        EcVideoPlayerActivity_ player = support.startPlayer(EcConstants.ActivityType.DIALOG_WATCH);
        TextView translation = (TextView) PlayerTestSupport.currentLine(player).findViewById(R.id.ecLineTranslationText);
        // The translation starts hidden, so the VISIBLE state awaited below can only come from the
        // picker choice.
        assertEquals(View.GONE, translation.getVisibility());

        player.findViewById(R.id.ecVideoStatusClosedCaption).performClick();
        PlayerTestSupport.waitFor("the caption picker", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Entry 1 is the second item of the picker, and the test expects it to show the Chinese
        // translation. The choice is then confirmed with the positive button.
        shadowOf(picker).clickOnItem(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayerTestSupport.waitFor("the translation", () -> translation.getVisibility() == View.VISIBLE);

        assertEquals("妈妈，看！一头大象！", translation.getText().toString());
    }

    @Test
    public void learnTakesOnlyOfferedLettersAndChecksEachWordOfTheLine() throws Exception {
        EcVideoPlayerActivity_ player = support.startPlayer(EcConstants.ActivityType.DIALOG_LEARN);
        // 5620 + 400 = 6020, which is past the end of the first line.
        PlayerTestSupport.playTo(player, LINE_1_END + 400);
        final View keyboardContainer = player.findViewById(R.id.ecKeyboardContainer);
        PlayerTestSupport.waitFor("the keyboard", () -> keyboardContainer.getVisibility() == View.VISIBLE);

        EcKeyboardView keyboard = (EcKeyboardView) player.findViewById(R.id.ecKeyboard);
        // getOnKeyboardActionListener is protected in KeyboardView, so it is called by reflection.
        // This gives the test the listener the player installed, and key codes go straight to it.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(KeyboardView.class, keyboard,
                "getOnKeyboardActionListener");
        String offered = ReflectionHelpers.getField(keyboard, "allowableChars");
        // The loop finds the first capital letter, counting up from 'A', that the keyboard does
        // not offer. For example, if offered holds A and B but not C, refused ends as 'C'.
        char refused = 'A';
        while (offered.indexOf(refused) >= 0) {
            refused++;
        }
        EcLearnModeBoxedText boxes = (EcLearnModeBoxedText) PlayerTestSupport.find(PlayerTestSupport.currentLine(player), EcLearnModeBoxedText.class).get(0);
        // The refused letter must leave no trace. After it, pressing 'E' must give exactly "e" in
        // the boxes, in lower case.
        press(keys, refused);
        press(keys, 'E');
        assertEquals("e", boxes.getTypedText());
        // "LEPHANT" completes ELEPHANT after the E already typed.
        answer(player, keys, "LEPHANT");
        // The featured word shows on its study card and, once the answer's label has faded, in the status bar.
        assertStudyCardShows(player, "elephant");
        // idleFor moves the main looper's clock on by two seconds and runs whatever falls due in
        // that span, without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("elephant", ((TextView) player.findViewById(R.id.ecVideoStatusText)).getText().toString());

        // Each round leaves the card with the next button, plays past the end of the next line and
        // answers. NOSE answers line two and FEED answers line three.
        playToKeyboard(player, R.id.ecDismissStudyCard_next, LINE_2_END);
        answer(player, keys, "NOSE");
        playToKeyboard(player, R.id.ecDismissStudyCard_next, LINE_3_END);
        answer(player, keys, "FEED");
        assertStudyCardShows(player, "feed");

        // Played again, the line asks for its second word.
        playToKeyboard(player, R.id.ecDismissStudyCard, LINE_3_END);
        // This round uses ecDismissStudyCard instead of the _next button and plays to LINE_3_END
        // again. MONKEYS is that line's second word.
        answer(player, keys, "MONKEYS");
        assertStudyCardShows(player, "monkeys");

        EcDialog dialog = support.loadDialog();
        EcActivityProgress learn = EcProgressManager.getInstance().getDialogLearnActivityProgress(support.context, dialog);
        learn.resetLearnedLines();
        EcLearnedLine third = null;
        for (EcLearnedLine line : learn.getLearnedLines()) {
            // Index 2 is the third line of the dialog, the one answered twice above.
            if (line.getLineId() == dialog.getLines().get(2).getLineId()) {
                third = line;
            }
        }
        assertTrue(third.isCompleted());
        // The two learned words are FEED and MONKEYS. The state is compared as an int: CORRECT's
        // value against the stored state's intValue.
        assertEquals(2, third.getLearnedWords().size());
        for (int i = 0; i < 2; i++) {
            assertEquals(EcConstants.LearnedWordState.CORRECT.getValue(), third.getLearnedWords().get(i).getState().intValue());
        }
    }

    /** Leaves the study card by the button and plays the line to its end, where the keyboard opens. */
    private static void playToKeyboard(EcVideoPlayerActivity_ player, int button, int lineEnd) throws InterruptedException {
        player.findViewById(button).performClick();
        PlayerTestSupport.playTo(player, lineEnd + 400);
        final View keyboardContainer = player.findViewById(R.id.ecKeyboardContainer);
        PlayerTestSupport.waitFor("the keyboard", () -> keyboardContainer.getVisibility() == View.VISIBLE);
    }

    /** Waits for the study card and checks the word it shows. */
    private static void assertStudyCardShows(EcVideoPlayerActivity_ player, String word) throws InterruptedException {
        final View card = player.findViewById(R.id.ecStudyCardContainer);
        PlayerTestSupport.waitFor("the study card", () -> card.getVisibility() == View.VISIBLE);
        assertEquals(word, ((TextView) card.findViewById(R.id.ecWordTitle)).getText().toString());
    }

    /** Types the letters, presses Enter and waits for the keyboard to close. */
    private static void answer(EcVideoPlayerActivity_ player, KeyboardView.OnKeyboardActionListener keys, String letters)
            throws InterruptedException {
        for (char letter : letters.toCharArray()) {
            press(keys, letter);
        }
        // Enter goes as 10, the character code of a line feed. Letters, by contrast, go as
        // KeyEvent key codes from press.
        keys.onKey(10, null);
        final View keyboardContainer = player.findViewById(R.id.ecKeyboardContainer);
        PlayerTestSupport.waitFor("the keyboard to close", () -> keyboardContainer.getVisibility() == View.GONE);
    }

    private static void press(KeyboardView.OnKeyboardActionListener keys, char letter) {
        // KeyEvent codes for letters run in order from KEYCODE_A (29), so 'E' gives 29 + 4 = 33,
        // which is KEYCODE_E. Only capital letters land in the A to Z range.
        keys.onKey(KeyEvent.KEYCODE_A + (letter - 'A'), null);
    }

    @Test
    public void tappedWordOpensItsStudyCard() throws Exception {
        EcVideoPlayerActivity_ player = support.startPlayer(EcConstants.ActivityType.DIALOG_WATCH);
        View elephant = null;
        // All TextViews under the line's transcript are searched, and the last one whose text
        // contains "elephant" is kept.
        for (View word : PlayerTestSupport.find(PlayerTestSupport.currentLine(player).findViewById(R.id.ecLineTranscriptText), TextView.class)) {
            if (((TextView) word).getText().toString().contains("elephant")) {
                elephant = word;
            }
        }
        elephant.performClick();
        final View card = player.findViewById(R.id.ecStudyCardContainer);
        PlayerTestSupport.waitFor("the study card", () -> card.getVisibility() == View.VISIBLE);

        assertEquals("elephant", ((TextView) card.findViewById(R.id.ecWordTitle)).getText().toString());
        assertEquals("大象", ((TextView) card.findViewById(R.id.ecWordDefinition)).getText().toString());
        // "elɪfənt" has seven characters, and the container has seven children, one per character.
        assertEquals("elɪfənt", PlayerTestSupport.texts(card.findViewById(R.id.ecPhonemesContainer)));
        assertEquals(7, ((ViewGroup) card.findViewById(R.id.ecPhonemesContainer)).getChildCount());
    }

    @Test
    public void postRollShowsTheResultWhenTheVideoEnds() throws Exception {
        EcVideoPlayerActivity_ player = support.startPlayer(EcConstants.ActivityType.DIALOG_WATCH);
        // Playback reaches the second line, so the first line has been played through before the
        // video ends.
        PlayerTestSupport.playTo(player, LINE_1_END - 500);
        PlayerTestSupport.playTo(player, LINE_2_START + 200);

        // The video's end is simulated by calling the completion listener the activity set on its
        // VideoView, passing a null MediaPlayer.
        shadowOf(PlayerTestSupport.videoView(player)).getOnCompletionListener().onCompletion(null);
        PlayerTestSupport.waitFor("the post-roll", () -> player.getSupportFragmentManager().findFragmentByTag("post_roll") != null);
        Dialog postRoll = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("post_roll")).getDialog();
        // One line of four is counted, matching the single line that was played to its end.
        assertEquals("1 of 4 done", ((TextView) postRoll.findViewById(R.id.postroll_msg3)).getText().toString());

        postRoll.findViewById(R.id.btnContinue).performClick();
        // The Continue button on the post-roll dialog must finish the activity.
        PlayerTestSupport.waitFor("the player to close", () -> player.isFinishing());
    }

    @Test
    public void videoLoadErrorOffersRetryAndRetryPlaysAgain() throws Exception {
        EcVideoPlayerActivity_ player = support.startPlayer(EcConstants.ActivityType.DIALOG_WATCH);
        ShadowVideoView video = shadowOf(PlayerTestSupport.videoView(player));
        // Clicking the video view pauses it, so the later START state can only come from the
        // retry.
        PlayerTestSupport.videoView(player).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

        // The error listener is called as the media player would call it: MEDIA_ERROR_UNKNOWN with
        // extra 0, and a null player.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        PlayerTestSupport.waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The positive button of the error dialog is the retry. The shadow reaching START shows
        // that playback was started again.
        PlayerTestSupport.waitFor("the video to play again",
                () -> video.getCurrentVideoState() == ShadowVideoView.START);
    }
}
