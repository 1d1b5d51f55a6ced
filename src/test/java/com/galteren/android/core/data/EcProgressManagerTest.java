/*
 * Tests EcProgressManager against a ReplacementServer, with user id 1 stored in the "userinfo"
 * preferences and dialog 17382 loaded before each test. Progress is written through the update
 * methods and read back from EcProgressDb after its DAO session is cleared, so the values come
 * from storage. Dialog progress is expected to be the average of the watch, learn and speak
 * activity progress, for example 0.25 / 3 when only a quarter of the lines is watched. Queued
 * events are flushed to the stub API. Progress that was cleared locally is expected to come back
 * from the server through loadDialogProgress.
 */
package com.galteren.android.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galteren.android.core.data.db.EcProgressDb;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.util.EcConstants;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CoreApi;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class EcProgressManagerTest {

    /**
     * The same id is written to the preferences and used to count pending events and read the
     * server's events.
     */
    private static final long USER_ID = 1;

    private ReplacementServer server;
    private Context context;
    private EcProgressManager manager;
    private EcDialog dialog;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0).useAsProxy();
        context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the id is stored before init runs and before the dialog
        // is loaded.
        context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putLong("userId", USER_ID).commit();
        manager = EcProgressManager.getInstance();
        manager.init(context);
        dialog = EcContentManager.getInstance().loadDialog(context, 17382, "zh");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void watchedLineUpdatesWatchProgressAndSurvivesReload() throws Exception {
        // Marks the first of the dialog's four lines as watched.
        watch(dialog.getLines().get(0));

        EcProgressDb.getInstance(context).getDaoSession().clear();
        EcDialogProgress progress = manager.loadDialogProgressFromCache(context, dialog);
        // One of four lines watched gives 1 / 4 = 0.25.
        assertEquals(0.25, progress.getWatchActivityProgress().getProgress(), 1e-9);
        // The dialog's progress averages three activities: (0.25 + 0 + 0) / 3, about 0.0833.
        assertEquals(0.25 / 3, progress.getProgress(), 1e-9);
        assertEquals(EcConstants.ProgressStatus.STARTED.getValue(), progress.getProgressStatus().intValue());
        assertEquals(dialog.getLines().get(0).getLineId().longValue(),
                progress.getWatchActivityProgress().getWatchedLines().get(0).getLineId());
    }

    @Test
    public void learnedAndSpokenLinesUpdateTheirProgressAndSurviveReload() throws Exception {
        EcLine line = dialog.getLines().get(2);
        EcLearnedLine learnedLine = new EcLearnedLine();
        learnedLine.setLineId(line.getLineId());
        List<EcWord> featured = dialog.getLineFeaturedWords(line.getLineId(), -1);
        for (EcWord word : featured) {
            // Each featured word of the third line is reported correct, updating the same learned
            // line each time.
            manager.updateLearnedLine(context, dialog, dialog.getLearnActivity(), learnedLine, correct(word));
        }
        EcSpokenLine spokenLine = new EcSpokenLine();
        spokenLine.setLineId(line.getLineId());
        spokenLine.setPoints(50);
        spokenLine.setMaxPoints(60);
        spokenLine.setScore(50 / 60.0);
        spokenLine.setGrade("B");
        EcSpokenWord spokenWord = new EcSpokenWord();
        spokenWord.setWordInstanceId(featured.get(0).getWordInstanceId());
        spokenWord.setStatus(EcConstants.SpokenWordStatus.GOOD.getValue());
        manager.updateSpokenLine(context, dialog, dialog.getSpeakActivity(), spokenLine, List.of(spokenWord));

        EcProgressDb.getInstance(context).getDaoSession().clear();
        EcDialogProgress progress = manager.loadDialogProgressFromCache(context, dialog);
        EcActivityProgress learn = progress.getLearnActivityProgress();
        // One of the dialog's three featured lines is learned, giving 1 / 3.
        assertEquals(1 / 3.0, learn.getProgress(), 1e-9);
        assertTrue(learn.getLearnedLines().get(0).isCompleted(featured));
        EcActivityProgress speak = progress.getSpeakActivityProgress();
        // One of four lines spoken gives 0.25.
        assertEquals(0.25, speak.getProgress(), 1e-9);
        EcSpokenLine stored = speak.getSpokenLines().get(0);
        assertEquals(50, stored.getPoints().intValue());
        assertEquals(featured.get(0).getWordInstanceId().longValue(), stored.getSpokenWords().get(0).getWordInstanceId());
        // Watch progress is 0 here, so (1/3 + 0.25 + 0) / 3, about 0.194.
        assertEquals((1 / 3.0 + 0.25) / 3, progress.getProgress(), 1e-9);
    }

    @Test
    public void queuedEventsAreSentAndTheQueueEmpties() throws Exception {
        EcLine line = dialog.getLines().get(0);
        long watchId = dialog.getWatchActivity().getActivityId();
        // Events are only queued here and stored locally, as the pending count below shows, until
        // flushEvents sends them.
        manager.queueEvent(context, EcProgressManager.createDialogLineWatchEvent(context, line.getLineId(), 0.25, 1, 1, watchId));
        // "Good" is a word without a root definition: its event leaves that id out.
        EcWord good = line.getLineWordMatches().get(0).getEcWord();
        manager.queueEvent(context, EcProgressManager.createViewedWordEvent(context, good, watchId));
        // Both events are waiting for user 1.
        assertEquals(2, EcProgressDb.getInstance(context).countPendingEvents(USER_ID));

        // flushEvents reports success, and the queue is empty afterwards.
        assertTrue(manager.flushEvents(context));

        assertEquals(0, EcProgressDb.getInstance(context).countPendingEvents(USER_ID));
        // The server received the events in the order they were queued.
        assertEquals(List.of("DialogLineWatch", "ViewedWord"), types(CoreApi.last().events(USER_ID)));
        // The second event's word object has no wordRootDefinitionID field.
        assertTrue(!CoreApi.last().events(USER_ID).get(1).getAsJsonObject("word").has("wordRootDefinitionID"));
    }

    @Test
    public void progressFromTheServerComesBackAfterTheLocalDatabaseIsCleared() throws Exception {
        long watchId = dialog.getWatchActivity().getActivityId();
        // The first two lines are watched locally, and a watch event with progress 0.5 is queued
        // for each.
        for (EcLine line : dialog.getLines().subList(0, 2)) {
            watch(line);
            manager.queueEvent(context, EcProgressManager.createDialogLineWatchEvent(context, line.getLineId(), 0.5, 1, 2, watchId));
        }
        manager.flushEvents(context);
        // Clearing the dialog's local progress leaves watch progress 0 in the cache.
        manager.clearDialogProgress(context, dialog);
        assertEquals(0.0, manager.loadDialogProgressFromCache(context, dialog).getWatchActivityProgress().getProgress(), 0);

        // Unlike loadDialogProgressFromCache, this load asks the server, which kept the flushed
        // events.
        EcDialogProgress progress = manager.loadDialogProgress(context, dialog);

        assertEquals(0.5, progress.getWatchActivityProgress().getProgress(), 1e-9);
        assertEquals(2, progress.getWatchActivityProgress().getWatchedLines().size());
    }

    /**
     * Records the line as a completed watched line of the dialog's watch activity.
     */
    private void watch(EcLine line) throws EcException {
        EcWatchedLine watchedLine = new EcWatchedLine();
        watchedLine.setLineId(line.getLineId());
        watchedLine.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
        manager.updateWatchedLine(context, dialog, dialog.getWatchActivity(), watchedLine);
    }

    /**
     * A learned word marked CORRECT for the given word and word instance.
     */
    private static EcLearnedWord correct(EcWord word) {
        EcLearnedWord learnedWord = new EcLearnedWord();
        learnedWord.setWordId(word.getWordId());
        learnedWord.setWordInstanceId(word.getWordInstanceId());
        learnedWord.setState(EcConstants.LearnedWordState.CORRECT.getValue());
        return learnedWord;
    }

    /**
     * The "type" of each event, in order.
     */
    private static List<String> types(List<com.google.gson.JsonObject> events) {
        java.util.List<String> types = new java.util.ArrayList<String>();
        for (com.google.gson.JsonObject event : events) {
            types.add(event.get("type").getAsString());
        }
        return types;
    }
}
