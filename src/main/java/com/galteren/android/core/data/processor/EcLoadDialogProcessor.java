/*
 * Loads dialog content from the local content database and falls back to the bridge service when
 * the cached dialog is missing, is in another language, or, for full loads, is stale or lacks
 * lines or activity matches. Network JSON is always fetched before ecContentDb.callInTx runs one
 * of the inner transaction objects, and the dialog those objects persist is what callers receive.
 * Metadata loads store only the dialog row. Complete loads also store lines, words, line-word
 * matches, activities and dialog-activity matches, then reset the cached relation lists so later
 * getters reread them. Batch metadata loads split the requested ids into cached and network groups
 * and fetch the network group in a single request.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcCourseLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcDialogActivityMatch;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcLogger;
import com.galteren.android.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

public class EcLoadDialogProcessor extends EcBaseProcessor {
    public EcLoadDialogProcessor(Context context, EcBaseManager manager) {
        super(context, manager);
    }

    /**
     * Reads only the content database and never goes to the network, so the result can be stale or
     * incomplete.
     */
    public EcDialog loadDialogFromCache(long dialogId) throws EcException {
        return this.ecContentDb.loadDialog(dialogId);
    }

    /**
     * Refetches only when the dialog is absent, has no language, or its language differs from
     * siteLanguage by exact match; staleness and empty lines are not checked here. Example: a
     * cached dialog with language "en" and siteLanguage "de" goes to the network.
     */
    public EcDialog loadDialogMetadata(long dialogId, String siteLanguage, Token token) throws EcException {
        EcDialog dialog = this.ecContentDb.loadDialog(dialogId);
        if (dialog == null || dialog.getLanguage() == null || !dialog.getLanguage().equals(siteLanguage)) {
            return loadDialogMetadataFromNetwork(dialogId, siteLanguage, token);
        }
        return dialog;
    }

    /**
     * A dialog stored only by a metadata load has no lines, so getLines().isEmpty() sends it
     * through the complete network load even when its language matches.
     */
    public EcDialog loadDialog(long dialogId, String siteLanguage, Token token) throws EcException {
        EcDialog dialog = this.ecContentDb.loadDialog(dialogId);
        if (dialog == null || dialog.isStale() || dialog.getLanguage() == null || !dialog.getLanguage().equals(siteLanguage) || dialog.getLines().isEmpty() || dialog.getDialogActivityMatches().isEmpty()) {
            return loadDialogCompleteFromNetwork(dialogId, siteLanguage, token);
        }
        return dialog;
    }

    /**
     * Returns null without touching the database when the bridge returns no dialog JSON.
     */
    private EcDialog loadDialogMetadataFromNetwork(long dialogId, String siteLanguage, Token token) throws EcException {
        EcDialog dialog;
        Map<EcConstants.QueryParamKey, String> params = createDialogMetadataParameters(dialogId, siteLanguage);
        JSONObject dialogJson = getDialogJsonFromNetwork(params, token);
        if (dialogJson != null) {
            dialog = this.ecContentDb.callInTx(new EcDialogMetadataPersistTx(dialogJson, siteLanguage));
        } else {
            dialog = null;
        }
        return dialog;
    }

    /**
     * The activities request is made only after the dialog JSON arrives, and both requests finish
     * before the transaction starts, so no network call runs inside callInTx.
     */
    private EcDialog loadDialogCompleteFromNetwork(long dialogId, String siteLanguage, Token token) throws EcException {
        Map<EcConstants.QueryParamKey, String> params = createDialogCompleteParameters(dialogId, siteLanguage);
        JSONObject dialogJson = getDialogJsonFromNetwork(params, token);
        if (dialogJson == null) {
            return null;
        }
        Map<EcConstants.QueryParamKey, String> activitiesParams = createDialogActivitiesParameters(dialogId);
        JSONArray dialogActivitiesJson = getDialogActivitiesJsonFromNetwork(activitiesParams, token);
        return this.ecContentDb.callInTx(new EcDialogCompletePersistTx(dialogJson, siteLanguage, dialogActivitiesJson));
    }

    /**
     * Differs from the complete parameters only by lacking COMPLETE, which is what makes the
     * request metadata-only.
     */
    private Map<EcConstants.QueryParamKey, String> createDialogMetadataParameters(long dialogId, String siteLanguage) {
        Map<EcConstants.QueryParamKey, String> params = new HashMap<>();
        params.put(EcConstants.QueryParamKey.DIALOG_ID, String.valueOf(dialogId));
        params.put(EcConstants.QueryParamKey.SITE_LANGUAGE, siteLanguage);
        return params;
    }

    private Map<EcConstants.QueryParamKey, String> createDialogCompleteParameters(long dialogId, String siteLanguage) {
        Map<EcConstants.QueryParamKey, String> params = new HashMap<>();
        params.put(EcConstants.QueryParamKey.DIALOG_ID, String.valueOf(dialogId));
        params.put(EcConstants.QueryParamKey.SITE_LANGUAGE, siteLanguage);
        // COMPLETE is sent as the string "true", produced by String.valueOf(true).
        params.put(EcConstants.QueryParamKey.COMPLETE, String.valueOf(true));
        return params;
    }

    /**
     * Config.getOpenEndPoint is checked on each call: the open variant sends no token and gets its
     * parameters extended by addOpenEndpointRequiredParameters, while the other variant passes the
     * token.
     */
    private JSONObject getDialogJsonFromNetwork(Map<EcConstants.QueryParamKey, String> params, Token token) throws EcException {
        JSONObject dialogJson;
        if (Config.getOpenEndPoint(this.context)) {
            dialogJson = this.ecBridgeService.getDialogOpen(this.context, addOpenEndpointRequiredParameters(params));
        } else {
            dialogJson = this.ecBridgeService.getDialog(this.context, params, token);
        }
        return dialogJson;
    }

    /**
     * Uses the plural DIALOG_IDS key with a single id, and the request carries no site language.
     */
    private Map<EcConstants.QueryParamKey, String> createDialogActivitiesParameters(long dialogId) {
        Map<EcConstants.QueryParamKey, String> params = new HashMap<>();
        params.put(EcConstants.QueryParamKey.DIALOG_IDS, String.valueOf(dialogId));
        return params;
    }

    /**
     * Chooses between the open and token endpoints in the same way as getDialogJsonFromNetwork.
     */
    private JSONArray getDialogActivitiesJsonFromNetwork(Map<EcConstants.QueryParamKey, String> params, Token token) throws EcException {
        JSONArray dialogActivitiesJson;
        if (Config.getOpenEndPoint(this.context)) {
            dialogActivitiesJson = this.ecBridgeService.getDialogActivitiesOpen(this.context, addOpenEndpointRequiredParameters(params));
        } else {
            dialogActivitiesJson = this.ecBridgeService.getDialogActivities(this.context, params, token);
        }
        return dialogActivitiesJson;
    }

    /**
     * Throws an ASSERT EcException when no dialog-activity match is cached for the activity.
     * Otherwise it returns whatever the cache holds for the matched dialog id, with no network
     * fallback.
     */
    public EcDialog loadDialogFromCacheUsingActivityId(long activityId) throws EcException {
        EcDialogActivityMatch dialogActivityMatch = this.ecContentDb.loadDialogActivityMatchWithActivityId(activityId);
        if (dialogActivityMatch == null) {
            throw new EcException(EcException.Code.ASSERT, "Unable to retrieve EcDialogActivityMatch for activity");
        }
        return loadDialogFromCache(dialogActivityMatch.getDialogId());
    }

    /**
     * The result is not in dialogIds order: cached dialogs come first, then the network dialogs in
     * response order. Example: ids [1,2,3] with only 2 cached give [2, then 1 and 3 as the
     * response lists them]. An empty dialogIds list returns an empty list with no request.
     */
    public List<EcDialog> loadDialogsMetadata(Context context, List<Long> dialogIds, Token token, String siteLanguage) throws EcException {
        List<Long> dialogIdsToFetchFromNetwork = new ArrayList<>();
        List<EcDialog> dialogs = new ArrayList<>();
        for (Long id : dialogIds) {
            long dialogId = id.longValue();
            EcDialog dialog = this.ecContentDb.loadDialog(dialogId);
            // Only the language is checked here, so stale or line-less dialogs are still returned
            // from the cache.
            if (dialog != null && dialog.getLanguage() != null && dialog.getLanguage().equals(siteLanguage)) {
                dialogs.add(dialog);
            } else {
                dialogIdsToFetchFromNetwork.add(Long.valueOf(dialogId));
            }
        }
        // This guard is required because the list overload of createDialogMetadataParameters calls
        // deleteCharAt(length - 1), which throws StringIndexOutOfBoundsException on an empty list.
        if (dialogIdsToFetchFromNetwork.size() > 0) {
            Map<EcConstants.QueryParamKey, String> params = createDialogMetadataParameters(dialogIdsToFetchFromNetwork, siteLanguage);
            JSONArray dialogsMacroJson = getDialogsMetadataJsonFromNetwork(params, token);
            EcDialogsMetadataPersistTx persists = new EcDialogsMetadataPersistTx(dialogsMacroJson, siteLanguage);
            List<EcDialog> networkDialogs = this.ecContentDb.callInTx(persists);
            dialogs.addAll(networkDialogs);
        }
        return dialogs;
    }

    private JSONArray getDialogsMetadataJsonFromNetwork(Map<EcConstants.QueryParamKey, String> params, Token token) throws EcException {
        // The batch request always sends the token and does not consult Config.getOpenEndPoint.
        return this.ecBridgeService.getDialogsMetadata(params, token);
    }

    /**
     * Joins the ids with commas and strips the trailing comma. Example: [7, 12] builds "7,12," and
     * ends as "7,12".
     */
    private Map<EcConstants.QueryParamKey, String> createDialogMetadataParameters(List<Long> dialogIds, String siteLanguage) {
        Map<EcConstants.QueryParamKey, String> params = new HashMap<>();
        StringBuilder dialogIdsDelim = new StringBuilder();
        for (Long id : dialogIds) {
            dialogIdsDelim.append(id.longValue()).append(",");
        }
        dialogIdsDelim.deleteCharAt(dialogIdsDelim.length() - 1);
        params.put(EcConstants.QueryParamKey.DIALOG_IDS, dialogIdsDelim.toString());
        params.put(EcConstants.QueryParamKey.SITE_LANGUAGE, siteLanguage);
        // FIELDS restricts the response to the columns that updateDialogWithJson reads, plus
        // dialogID, which getOrCreateEcDialog needs.
        params.put(EcConstants.QueryParamKey.FIELDS, "dialogID,title,difficulty,goalID,duration,viewCountsTotal,viewCountsMonthly,thumbnailURL,demoPictureURL");
        return params;
    }

    /**
     * Full-dialog transaction run by callInTx. It persists the dialog, its lines and its words
     * first, then the activities and the dialog-activity matches, using the dialog and activities
     * JSON handed to its constructor.
     */
    private class EcDialogCompletePersistTx extends EcBaseProcessor.ContentPersistTx<EcDialog> {
        private JSONArray dialogActivitiesJson;
        private JSONObject dialogJson;
        private String language;

        EcDialogCompletePersistTx(JSONObject dialogJson, String language, JSONArray dialogActivitiesJson) {
            super();
            this.dialogJson = dialogJson;
            this.language = language;
            this.dialogActivitiesJson = dialogActivitiesJson;
        }

        @Override
        public EcDialog call() throws Exception {
            // The dialog must be persisted first because the activity matches are built from the
            // returned ecDialog.
            EcDialog ecDialog = createAndPersistDialog();
            createAndPersistDialogActivities(ecDialog);
            return ecDialog;
        }

        private EcDialog createAndPersistDialog() throws JSONException, EcException {
            // getLong throws JSONException when either timestamp is missing, and the exception
            // propagates out of call().
            long timeToLiveTimestamp = this.dialogJson.getLong("timeToLiveTimestamp");
            long timeFetchTimestamp = this.dialogJson.getLong("timeFetchTimestamp");
            EcLogger.debug(getClass(), "timeToLiveTimestamp: " + timeToLiveTimestamp);
            EcLogger.debug(getClass(), "timeFetchTimestamp: " + timeFetchTimestamp);
            EcDialog ecDialog = createDialog(this.dialogJson, this.language, timeToLiveTimestamp, timeFetchTimestamp);
            // The instance returned by persistDialog replaces the unsaved one, so the lines below
            // use its dialog id.
            ecDialog = persistDialog(ecDialog);
            createAndPersistLines(ecDialog);
            return ecDialog;
        }

        private void createAndPersistLines(EcDialog ecDialog) throws JSONException, EcException {
            // "dialogLines" is required; each line is persisted before its words so that the word
            // matches can reference the saved line.
            JSONArray linesJson = this.dialogJson.getJSONArray("dialogLines");
            for (int lineCounter = 0; lineCounter < linesJson.length(); lineCounter++) {
                JSONObject lineJson = linesJson.getJSONObject(lineCounter);
                EcLine ecLine = createLine(lineJson, ecDialog.getDialogId());
                ecLine = persistLine(ecLine);
                createAndPersistWords(ecLine, lineJson);
            }
            // Both line caches are reset so later getLines and featured-line reads include the
            // rows just written.
            ecDialog.resetLines();
            ecDialog.resetFeaturedLines();
        }

        private void createAndPersistWords(EcLine ecLine, JSONObject lineJson) throws JSONException, EcException {
            // Both maps are keyed by the word's "sequence". A repeated sequence keeps only the
            // later word, so two words with sequence 3 yield a single match for position 3.
            Map<Integer, EcWord> ecWordSequenceMap = new HashMap<>();
            Map<Integer, EcWord> ecFeaturedWordSequenceMap = new HashMap<>();
            JSONArray wordsJson = lineJson.getJSONArray("words");
            for (int wordCounter = 0; wordCounter < wordsJson.length(); wordCounter++) {
                JSONObject wordJson = wordsJson.getJSONObject(wordCounter);
                EcWord ecWord = persistWord(createWord(wordJson));
                ecWordSequenceMap.put(Integer.valueOf(wordJson.getInt("sequence")), ecWord);
                // A missing "featured" flag counts as false.
                if (wordJson.optBoolean("featured", false)) {
                    ecFeaturedWordSequenceMap.put(Integer.valueOf(wordJson.getInt("sequence")), ecWord);
                }
                // An EcException from the course-match update is only printed, so one failing word
                // does not stop the remaining words or the match creation.
                try {
                    updateCourseLineFeaturedWordMatches(ecLine, ecWord, wordJson.getInt("sequence"));
                } catch (EcException e) {
                    e.printStackTrace();
                }
            }
            // Matches are built only after every word of the line is saved. The featured pass is
            // skipped when no word is featured.
            new LineWordMatchPersistTx().createAndPersistMatches(ecLine, ecWordSequenceMap);
            if (ecFeaturedWordSequenceMap.size() > 0) {
                new LineFeaturedWordMatchPersistTx().createAndPersistMatches(ecLine, ecFeaturedWordSequenceMap);
            }
            // Resetting forces later reads of the line's match lists to pick up the new rows.
            ecLine.resetLineWordMatches();
            ecLine.resetLineFeaturedWordMatches();
        }

        /**
         * Course-line featured matches are looked up by dialog id, line id, word head id and word
         * root id. Each one found is repointed to the newly saved word id and its sequence.
         */
        private void updateCourseLineFeaturedWordMatches(EcLine ecLine, EcWord ecWord, int sequence) throws EcException {
            List<EcCourseLineFeaturedWordMatch> courseLineFeaturedWordMatchList = EcLoadDialogProcessor.this.ecContentDb.loadCourseLineFeaturedWordMatches(ecLine.getDialogId(), ecLine.getLineId(), ecWord.getWordHeadId(), ecWord.getWordRootId());
            for (EcCourseLineFeaturedWordMatch courseLineFeaturedWordMatch : courseLineFeaturedWordMatchList) {
                courseLineFeaturedWordMatch.setWordId(ecWord.getWordId());
                courseLineFeaturedWordMatch.setSequence(sequence);
                EcLoadDialogProcessor.this.ecContentDb.updateCourseLineFeaturedWordMatch(courseLineFeaturedWordMatch);
            }
        }

        private void createAndPersistDialogActivities(EcDialog ecDialog) throws JSONException, EcException {
            // Activities are persisted before the matches, which are then built between ecDialog
            // and the saved activity list.
            List<EcActivity> ecActivities = new ActivityPersistTx().createAndPersistEntityFromJson();
            (new DialogActivityMatchPersistTx()).createAndPersistMatches(ecDialog, ecActivities);
            ecDialog.resetDialogActivityMatches();
        }

        /**
         * Adapts ManyPersistTx to the outer activities array. isListed treats two activities as
         * the same when their activity ids are equal, and allowDuplicates returns false.
         */
        private class ActivityPersistTx extends EcBaseProcessor.ManyPersistTx<EcActivity> {
            private ActivityPersistTx() {
                super();
            }

            @Override
            protected JSONArray getElementsFromJson(JSONObject json) throws JSONException {
                return EcDialogCompletePersistTx.this.dialogActivitiesJson;
            }

            @Override
            protected EcActivity create(JSONObject jsonObject) throws EcException {
                return EcDialogCompletePersistTx.this.createActivity(jsonObject);
            }

            @Override
            protected EcActivity persist(EcActivity entity) {
                return EcDialogCompletePersistTx.this.persistActivity(entity);
            }

            @Override
            protected boolean isListed(List<EcActivity> entities, EcActivity activity) {
                // Linear scan by activity id, costing one pass over entities per check.
                for (EcActivity entity : entities) {
                    if (entity.getActivityId() == activity.getActivityId()) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected boolean allowDuplicates() {
                return false;
            }
        }

        /**
         * Supplies the OneToManyPersistTx hooks for dialog-to-activity links: getMatches returns
         * the dialog's existing matches, createMatches turns one activity into one match, and
         * deleteMatch and persistMatchesInTx pass through to the entity and the outer persist
         * helper.
         */
        private class DialogActivityMatchPersistTx extends EcBaseProcessor.OneToManyPersistTx<EcDialog, EcActivity, EcDialogActivityMatch> {
            private DialogActivityMatchPersistTx() {
                super();
            }

            @Override
            protected List<EcDialogActivityMatch> getMatches(EcDialog ecDialog) {
                return ecDialog.getDialogActivityMatches();
            }

            @Override
            protected List<EcDialogActivityMatch> createMatches(EcDialogActivityMatch ecDialogActivityMatch, EcDialog ecDialog, Object oneOfMany) {
                // oneOfMany is cast to EcActivity, so any other element type throws
                // ClassCastException. The returned list always holds exactly one match.
                EcActivity ecActivity = (EcActivity) oneOfMany;
                List<EcDialogActivityMatch> ecDialogActivityMatches = new ArrayList<>();
                ecDialogActivityMatches.add(EcDialogCompletePersistTx.this.createDialogActivityMatch(ecDialogActivityMatch, ecDialog, ecActivity));
                return ecDialogActivityMatches;
            }

            @Override
            protected void deleteMatch(EcDialogActivityMatch match) {
                match.delete();
            }

            @Override
            protected List<EcDialogActivityMatch> persistMatchesInTx(List<EcDialogActivityMatch> matches) {
                return EcDialogCompletePersistTx.this.persistDialogActivityMatchesInTx(matches);
            }
        }

        /**
         * The same hooks for line-to-word links. The elements are sequence-to-word map entries,
         * and each entry's key becomes the match's sequence.
         */
        private class LineWordMatchPersistTx extends EcBaseProcessor.OneToManyPersistTx<EcLine, EcWord, EcLineWordMatch> {
            private LineWordMatchPersistTx() {
                super();
            }

            @Override
            protected List<EcLineWordMatch> getMatches(EcLine ecLine) {
                return ecLine.getLineWordMatches();
            }

            @Override
            protected List<EcLineWordMatch> createMatches(EcLineWordMatch ecLineWordMatch, EcLine ecLine, Object oneOfMany) {
                // Raw cast of the entry built from ecWordSequenceMap; its Integer key is unboxed
                // for createLineWordMatch.
                Map.Entry<Integer, EcWord> ecWordEntry = (Map.Entry) oneOfMany;
                List<EcLineWordMatch> ecLineWordMatches = new ArrayList<>();
                ecLineWordMatches.add(EcDialogCompletePersistTx.this.createLineWordMatch(ecLineWordMatch, ecLine, ecWordEntry.getValue(), ecWordEntry.getKey().intValue()));
                return ecLineWordMatches;
            }

            @Override
            protected void deleteMatch(EcLineWordMatch match) {
                match.delete();
            }

            @Override
            protected List<EcLineWordMatch> persistMatchesInTx(List<EcLineWordMatch> matches) {
                return EcDialogCompletePersistTx.this.persistLineWordMatchesInTx(matches);
            }
        }

        /**
         * Mirrors LineWordMatchPersistTx for featured words, reading entries from
         * ecFeaturedWordSequenceMap and the line's featured match list.
         */
        private class LineFeaturedWordMatchPersistTx extends EcBaseProcessor.OneToManyPersistTx<EcLine, EcWord, EcLineFeaturedWordMatch> {
            private LineFeaturedWordMatchPersistTx() {
                super();
            }

            @Override
            protected List<EcLineFeaturedWordMatch> getMatches(EcLine ecLine) {
                return ecLine.getLineFeaturedWordMatches();
            }

            @Override
            protected List<EcLineFeaturedWordMatch> createMatches(EcLineFeaturedWordMatch ecLineFeaturedWordMatch, EcLine ecLine, Object oneOfMany) {
                // Raw cast of a featured map entry; its key gives the sequence and its value gives
                // the word.
                Map.Entry<Integer, EcWord> ecFeaturedWordEntry = (Map.Entry) oneOfMany;
                List<EcLineFeaturedWordMatch> ecLineFeaturedWordMatches = new ArrayList<>();
                ecLineFeaturedWordMatches.add(EcDialogCompletePersistTx.this.createLineFeaturedWordMatch(ecLineFeaturedWordMatch, ecLine, ecFeaturedWordEntry.getValue(), ecFeaturedWordEntry.getKey().intValue()));
                return ecLineFeaturedWordMatches;
            }

            @Override
            protected void deleteMatch(EcLineFeaturedWordMatch match) {
                match.delete();
            }

            @Override
            protected List<EcLineFeaturedWordMatch> persistMatchesInTx(List<EcLineFeaturedWordMatch> matches) {
                return EcDialogCompletePersistTx.this.persistLineFeaturedWordMatchesInTx(matches);
            }
        }
    }

    /**
     * Metadata transaction: it stores only the dialog row built from the JSON, with no lines,
     * words or activities.
     */
    private class EcDialogMetadataPersistTx extends EcBaseProcessor.ContentPersistTx<EcDialog> {
        private JSONObject dialogJson;
        private String language;

        EcDialogMetadataPersistTx(JSONObject dialogJson, String language) {
            super();
            this.dialogJson = dialogJson;
            this.language = language;
        }

        @Override
        public EcDialog call() throws Exception {
            return createAndPersistDialog();
        }

        private EcDialog createAndPersistDialog() throws JSONException, EcException {
            // Both timestamps are required here too; a missing one throws JSONException out of
            // call().
            long timeToLiveTimestamp = this.dialogJson.getLong("timeToLiveTimestamp");
            long timeFetchTimestamp = this.dialogJson.getLong("timeFetchTimestamp");
            return persistDialog(createDialog(this.dialogJson, this.language, timeToLiveTimestamp, timeFetchTimestamp));
        }
    }

    /**
     * Batch metadata transaction. It implements Callable directly and updates an existing row for
     * each returned dialog, or inserts a placeholder row first when none exists.
     */
    private class EcDialogsMetadataPersistTx implements Callable<List<EcDialog>> {
        private JSONArray dialogsMacroJson;
        private String siteLanguage;

        public EcDialogsMetadataPersistTx(JSONArray dialogsMacroJson, String siteLanguage) {
            this.dialogsMacroJson = dialogsMacroJson;
            this.siteLanguage = siteLanguage;
        }

        @Override
        public List<EcDialog> call() throws Exception {
            List<EcDialog> dialogs = new ArrayList<>();
            for (int dialogIndex = 0; dialogIndex < this.dialogsMacroJson.length(); dialogIndex++) {
                JSONObject dialogJson = this.dialogsMacroJson.getJSONObject(dialogIndex);
                // "dialogID" is required; getLong throws for an entry that lacks it.
                EcDialog ecDialog = getOrCreateEcDialog(dialogJson.getLong("dialogID"));
                ecDialog = updateDialogWithJson(ecDialog, dialogJson);
                dialogs.add(ecDialog);
            }
            return dialogs;
        }

        private EcDialog updateDialogWithJson(EcDialog dialog, JSONObject dialogJson) throws JSONException {
            // A field absent from the JSON is set to null through the JsonUtil default, replacing
            // any value previously stored for that field.
            dialog.setTitle(JsonUtil.optString(dialogJson, "title", null));
            dialog.setDifficulty(JsonUtil.optInt(dialogJson, "difficulty", null));
            dialog.setGoalId(JsonUtil.optInt(dialogJson, "goalID", null));
            dialog.setDuration(JsonUtil.optString(dialogJson, "duration", null));
            dialog.setViewCountsMonthly(JsonUtil.optInt(dialogJson, "viewCountsMonthly", null));
            dialog.setViewCountsTotal(JsonUtil.optInt(dialogJson, "viewCountsTotal", null));
            dialog.setThumbnailUrl(JsonUtil.optString(dialogJson, "thumbnailURL", null));
            dialog.setDemoPictureUrl(JsonUtil.optString(dialogJson, "demoPictureURL", null));
            // Setting the site language lets the next loadDialogsMetadata call take this dialog
            // from the cache.
            dialog.setLanguage(this.siteLanguage);
            // Saves the updated row through ecContentDb.updateDialog before the dialog is added to
            // the result.
            EcLoadDialogProcessor.this.ecContentDb.updateDialog(dialog);
            return dialog;
        }

        /**
         * A new row gets zero fetch and live timestamps and no lines, so a later loadDialog sees
         * getLines() empty and does the complete network load. An existing row in another language
         * has its lines removed.
         */
        private EcDialog getOrCreateEcDialog(long dialogId) {
            EcDialog ecDialog = EcLoadDialogProcessor.this.ecContentDb.loadDialog(dialogId);
            if (ecDialog == null) {
                ecDialog = new EcDialog();
                ecDialog.setDialogId(dialogId);
                ecDialog.setTimeFetchTimestamp(0L);
                ecDialog.setTimeToLiveTimestamp(0L);
                ecDialog.setLanguage(this.siteLanguage);
                EcLoadDialogProcessor.this.ecContentDb.insertDialog(ecDialog);
            } else if (!(ecDialog == null || ecDialog.getLanguage() == null || ecDialog.getLanguage().equalsIgnoreCase(this.siteLanguage))) {
                // Cached lines belong to another language: drop them and their word matches
                for (EcLine ecLine : ecDialog.getLines()) {
                    // Match rows are deleted before their line, so no match is left pointing to a
                    // deleted line.
                    for (EcLineFeaturedWordMatch ecLineFeaturedWordMatch : ecLine.getLineFeaturedWordMatches()) {
                        ecLineFeaturedWordMatch.delete();
                    }
                    for (EcLineWordMatch ecLineWordMatch : ecLine.getLineWordMatches()) {
                        ecLineWordMatch.delete();
                    }
                    ecLine.delete();
                }
                // The line caches are reset so later reads no longer return the deleted lines. The
                // language check above ignores case and skips a null language, so "EN" against
                // "en" keeps the lines.
                ecDialog.resetFeaturedLines();
                ecDialog.resetLines();
            }
            return ecDialog;
        }
    }
}
