/*
 * Tests EcContentManager's dialog loading against a ReplacementServer used as proxy, with
 * EcSessionManager initialised before every test. Each test loads dialogs by id and language, then
 * checks what was stored in EcContentDb, how many dialog requests reached the stub API through
 * CoreApi.last(), and how failures become EcException codes. Loads are expected to reuse the
 * cached copy while it is fresh and in the requested language, and to fetch again otherwise. The
 * token test also checks that an expired access token moves EcSessionManager to EXPIRED and that
 * the next load signs in again.
 */
package com.galteren.android.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galteren.android.core.data.db.EcContentDb;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcWord;

import java.util.ArrayList;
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
public class EcContentManagerTest {

    private ReplacementServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown, so request counts such as
        // requests("dialog") start from zero in every test.
        server = ReplacementServer.start(0).useAsProxy();
        context = RuntimeEnvironment.getApplication();
        // The session manager is initialised before any load, because loading a dialog also signs
        // in.
        EcSessionManager.getInstance().init(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadDialogStoresLinesAndWords() throws Exception {
        EcDialog dialog = EcContentManager.getInstance().loadDialog(context, 17382, "zh");

        assertEquals("My Breakfast", dialog.getTitle());
        assertEquals("zh", dialog.getLanguage());
        assertTrue(dialog.isComplete());
        assertEquals(4, dialog.getLines().size());
        // Passes only if the watch activity exists and has three dialog-activity matches; with no
        // watch activity the expression gives 0 and the assertion fails.
        assertEquals(3, dialog.getWatchActivity() != null ? dialog.getDialogActivityMatches().size() : 0);
        assertEquals(1738203L, dialog.getSpeakActivity().getActivityId());

        // Read back from a database opened anew, not from the entities in memory.
        EcContentDb.getInstance(context).getDaoSession().clear();
        EcDialog stored = EcContentManager.getInstance().loadDialogFromCache(context, 17382);
        // Index 2 is the third of the four lines.
        EcLine line = stored.getLines().get(2);
        assertEquals("I want some bread and milk.", line.getTranscript());
        // Every word of the line comes back through its line-word matches, in transcript order,
        // without the final period.
        assertEquals(List.of("I", "want", "some", "bread", "and", "milk"), orthographies(line));
        // Three of the four lines are featured, and the line re-read from the database must equal
        // one of them.
        assertEquals(3, stored.getFeaturedLines().size());
        assertTrue(stored.getFeaturedLines().contains(line));
        // The third line has six words, but only "bread" and "milk" are featured, in that order.
        assertEquals(List.of("bread", "milk"), words(stored.getLineFeaturedWords(line.getLineId(), -1)));
        // The definition is Chinese because the dialog was loaded with language "zh".
        assertEquals("面包", stored.getLineFeaturedWords(line.getLineId(), -1).get(0).getLocalizedDefinition());
    }

    @Test
    public void loadDialogAgainOfflineComesFromTheCache() throws Exception {
        EcContentManager.getInstance().loadDialog(context, 17381, "zh");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity manager reports the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        EcDialog dialog = EcContentManager.getInstance().loadDialog(context, 17381, "zh");

        assertEquals("At the Zoo", dialog.getTitle());
        assertEquals(4, dialog.getLines().size());
        // Only the first load reached the stub, so the offline load was answered from the cache.
        assertEquals(1, CoreApi.last().requests("dialog"));
    }

    @Test
    public void staleOrOtherLanguageDialogIsLoadedAgain() throws Exception {
        EcDialog dialog = EcContentManager.getInstance().loadDialog(context, 17383, "zh");
        EcContentManager.getInstance().loadDialog(context, 17383, "zh");
        // The second load in the same language, with the copy still fresh, sent no request.
        assertEquals(1, CoreApi.last().requests("dialog"));

        // A time-to-live one millisecond in the past makes the cached dialog stale; updateDialog
        // stores it so the next load sees it.
        dialog.setTimeToLiveTimestamp(System.currentTimeMillis() - 1);
        EcContentDb.getInstance(context).updateDialog(dialog);
        EcContentManager.getInstance().loadDialog(context, 17383, "zh");
        assertEquals(2, CoreApi.last().requests("dialog"));

        // A cached copy in "zh" does not satisfy a request for "en", even though it was just
        // fetched.
        EcDialog english = EcContentManager.getInstance().loadDialog(context, 17383, "en");
        assertEquals(3, CoreApi.last().requests("dialog"));
        assertEquals("en", english.getLanguage());
        assertFalse(english.isStale());
    }

    @Test
    public void unknownDialogGivesNotFound() throws Exception {
        try {
            // Dialog 99999 is unknown to the stub, which answers 404.
            EcContentManager.getInstance().loadDialog(context, 99999, "zh");
            fail();
        } catch (EcException e) {
            assertEquals(EcException.Code.HTTP_404_NOT_FOUND, e.getCode());
        }
        // A failed load leaves nothing in the cache for that id.
        assertNull(EcContentManager.getInstance().loadDialogFromCache(context, 99999));
    }

    @Test
    public void expiredTokenTurnsTheTokenStateToExpired() throws Exception {
        // This first load signs in, so the token state is VALID before the token is expired.
        EcContentManager.getInstance().loadDialog(context, 17384, "zh");
        assertEquals(EcSessionManager.TOKEN_STATE.VALID, EcSessionManager.getInstance().getTokenState());
        final List<EcSessionManager.TOKEN_STATE> seen = new ArrayList<EcSessionManager.TOKEN_STATE>();
        EcSessionManager.TokenStateChangeListener listener = new EcSessionManager.TokenStateChangeListener() {
            @Override
            public void tokenStateChanged(EcSessionManager.TOKEN_STATE tokenState) {
                seen.add(tokenState);
            }
        };
        EcSessionManager.getInstance().registerTokenStateChangeListener(listener);
        // From here on the stub rejects the current access token.
        CoreApi.last().expireTokens();

        try {
            EcContentManager.getInstance().loadDialog(context, 17385, "zh");
            fail();
        } catch (EcException e) {
            assertEquals(EcException.Code.HTTP_401_INVALID_ACCESS_TOKEN, e.getCode());
        }
        // The listener saw exactly one change, to EXPIRED.
        assertEquals(List.of(EcSessionManager.TOKEN_STATE.EXPIRED), seen);

        // The next request signs in anew.
        assertNotNull(EcContentManager.getInstance().loadDialog(context, 17385, "zh"));
        assertEquals(EcSessionManager.TOKEN_STATE.VALID, EcSessionManager.getInstance().getTokenState());
        // The listener is removed so the shared session manager does not keep it for later tests.
        EcSessionManager.getInstance().unregisterTokenStateChangeListener(listener);
    }

    /**
     * Collects the orthography of each word matched to the line, in match order.
     */
    private static List<String> orthographies(EcLine line) {
        List<String> words = new ArrayList<String>();
        for (EcLineWordMatch match : line.getLineWordMatches()) {
            words.add(match.getEcWord().getOrthography());
        }
        return words;
    }

    private static List<String> words(List<EcWord> ecWords) {
        List<String> words = new ArrayList<String>();
        for (EcWord word : ecWords) {
            words.add(word.getOrthography());
        }
        return words;
    }
}
