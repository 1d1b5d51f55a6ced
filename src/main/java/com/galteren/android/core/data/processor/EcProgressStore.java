/*
 * Keeps an account's progress rows for a dialog: one dialog row, activity rows tied to it through
 * match rows, and watched, learned and spoken line rows, with learned words under learned lines.
 * The get-or-create methods load a row by account and id and insert a zeroed NOT_STARTED row when
 * none exists. mergeDialogProgress walks the server JSON from dialog to activities to lines to
 * words, building rows through those methods and then raising stored values with higher and raise.
 * Cached relation lists are reset after writes so later reads reload them.
 */
package com.galteren.android.core.data.processor;

import com.galteren.android.core.data.db.EcProgressDb;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogActivityProgressMatch;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The progress rows of an account's dialog, made when first needed, and the merge of the
 * server's progress of a dialog into them. Statuses and points only ever go up in a merge, so
 * progress made on the device and not yet sent is kept. Callers run these inside a transaction.
 */
final class EcProgressStore {

    /**
     * All reads and writes of this class go through this progress database.
     */
    private final EcProgressDb db;

    EcProgressStore(EcProgressDb db) {
        this.db = db;
    }

    /** The account's progress of the dialog, with a progress row for each activity the dialog has. */
    EcDialogProgress getOrCreateDialogProgress(long accountId, EcDialog dialog) {
        // The row is found or made by id first; this overload then adds the difficulty and the
        // activity rows.
        EcDialogProgress dialogProgress = getOrCreateDialogProgress(accountId, dialog.getDialogId());
        // Difficulty is filled only when the row has none, so a stored difficulty is never
        // overwritten; the change is saved at once.
        if (dialogProgress.getDifficulty() == null && dialog.getDifficulty() != null) {
            dialogProgress.setDifficulty(dialog.getDifficulty());
            db.insertOrReplaceDialogProgress(dialogProgress);
        }
        // Each dialog activity type gets a row, but only when this dialog actually has an activity
        // of that type.
        for (EcConstants.ActivityType type : EcConstants.ActivityType.getDialogActivityTypes()) {
            EcActivity activity = activityOf(dialog, type);
            if (activity != null) {
                getOrCreateActivityProgress(accountId, dialogProgress, activity.getActivityId(), type.getValue());
            }
        }
        return dialogProgress;
    }

    EcDialogProgress getOrCreateDialogProgress(long accountId, long dialogId) {
        EcDialogProgress dialogProgress = db.loadDialogProgress(accountId, dialogId);
        // A new row starts at progress 0.0, NOT_STARTED, stamped with the current time, and is
        // inserted at once.
        if (dialogProgress == null) {
            dialogProgress = new EcDialogProgress();
            dialogProgress.setAccountId(accountId);
            dialogProgress.setDialogId(dialogId);
            dialogProgress.setProgress(0.0);
            dialogProgress.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
            dialogProgress.setTimeModified(System.currentTimeMillis());
            db.insertOrReplaceDialogProgress(dialogProgress);
        }
        return dialogProgress;
    }

    /** The progress of one activity, linked to the dialog's progress. */
    EcActivityProgress getOrCreateActivityProgress(long accountId, EcDialogProgress dialogProgress, long activityId,
                                                   int typeId) {
        // The lookup uses the account and the activity id only, so typeId matters only when a new
        // row is created.
        EcActivityProgress activityProgress = db.loadActivityProgress(accountId, activityId);
        if (activityProgress == null) {
            activityProgress = new EcActivityProgress();
            activityProgress.setAccountId(accountId);
            activityProgress.setActivityId(activityId);
            activityProgress.setDialogId(dialogProgress.getDialogId());
            activityProgress.setTypeId(typeId);
            activityProgress.setProgress(0.0);
            activityProgress.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
            activityProgress.setTimeModified(System.currentTimeMillis());
            db.insertOrReplaceActivityProgress(activityProgress);
        }
        boolean linked = false;
        // Searches the dialog row's matches for one that points at this activity row; matches with
        // a null id are skipped.
        for (EcDialogActivityProgressMatch match : dialogProgress.getDialogActivityProgressMatches()) {
            if (match.getActivityProgressId() != null
                    && match.getActivityProgressId().longValue() == activityProgress.getActivityProgressId()) {
                linked = true;
            }
        }
        // With no link found, one match row is inserted and the cached list is reset, so the next
        // read of the matches reloads it and sees the new link rather than inserting a second one.
        if (!linked) {
            EcDialogActivityProgressMatch match = new EcDialogActivityProgressMatch();
            match.setDialogProgressId(dialogProgress.getDialogProgressId());
            match.setActivityProgressId(activityProgress.getActivityProgressId());
            db.insertDialogActivityProgressMatch(match);
            dialogProgress.resetDialogActivityProgressMatches();
        }
        return activityProgress;
    }

    static EcActivity activityOf(EcDialog dialog, EcConstants.ActivityType type) {
        // Any type other than watch or learn falls through to the speak activity.
        switch (type) {
            case DIALOG_WATCH:
                return dialog.getWatchActivity();
            case DIALOG_LEARN:
                return dialog.getLearnActivity();
            default:
                return dialog.getSpeakActivity();
        }
    }

    /**
     * Merges the server's progress of a dialog ("activities" with their lines) into the
     * account's rows; with a stored dialog every activity of it gets a row.
     */
    EcDialogProgress mergeDialogProgress(long accountId, EcDialog dialog, long dialogId, JSONObject json)
            throws JSONException {
        // With a stored dialog every activity of it gets a row; with only an id, just the dialog
        // row is ensured.
        EcDialogProgress dialogProgress = dialog != null ? getOrCreateDialogProgress(accountId, dialog)
                : getOrCreateDialogProgress(accountId, dialogId);
        // A missing "progress" or "progressStatus" is passed as null and keeps the stored value;
        // for example, stored 0.4 and server 0.3 stays 0.4.
        raise(dialogProgress, JsonUtil.optDouble(json, "progress", null), JsonUtil.optInt(json, "progressStatus", null));
        // Unlike progress, courseUnitID overwrites the stored value whenever it is present and not
        // null.
        if (json.has("courseUnitID") && !json.isNull("courseUnitID")) {
            dialogProgress.setCourseUnitId(json.getLong("courseUnitID"));
        }
        // The dialog row is written on every merge, whether or not anything was raised.
        db.insertOrReplaceDialogProgress(dialogProgress);
        JSONArray activities = json.optJSONArray("activities");
        // A missing "activities" array skips the loop; an entry without "activityID" or
        // "activityTypeID" throws JSONException from getLong or getInt and stops the merge.
        for (int i = 0; activities != null && i < activities.length(); i++) {
            JSONObject activityJson = activities.getJSONObject(i);
            EcActivityProgress activityProgress = getOrCreateActivityProgress(accountId, dialogProgress,
                    activityJson.getLong("activityID"), activityJson.getInt("activityTypeID"));
            mergeActivityProgress(activityProgress, activityJson);
        }
        return dialogProgress;
    }

    private void mergeActivityProgress(EcActivityProgress activityProgress, JSONObject json) throws JSONException {
        // The activity row is written only when raise reports that progress or status changed.
        if (raise(activityProgress, JsonUtil.optDouble(json, "progress", null),
                JsonUtil.optInt(json, "progressStatus", null))) {
            db.insertOrReplaceActivityProgress(activityProgress);
        }
        JSONArray watched = json.optJSONArray("watchedLines");
        for (int i = 0; watched != null && i < watched.length(); i++) {
            JSONObject lineJson = watched.getJSONObject(i);
            long lineId = lineJson.getLong("dialogLineID");
            EcWatchedLine line = null;
            // Linear search by line id over the cached watched lines; with duplicate ids the last
            // one wins.
            for (EcWatchedLine stored : activityProgress.getWatchedLines()) {
                if (stored.getLineId() == lineId) {
                    line = stored;
                }
            }
            if (line == null) {
                line = new EcWatchedLine();
                line.setActivityProgressId(activityProgress.getActivityProgressId());
                line.setLineId(lineId);
            }
            // higher keeps the larger status, and the line is written on every pass even when
            // nothing changed.
            line.setProgressStatus(higher(line.getProgressStatus(), JsonUtil.optInt(lineJson, "progressStatus", null)));
            db.insertOrReplaceWatchedLine(line);
        }
        // The cached lists are reset only after each loop, so later reads include the rows
        // inserted here.
        activityProgress.resetWatchedLines();
        JSONArray learned = json.optJSONArray("learnedLines");
        for (int i = 0; learned != null && i < learned.length(); i++) {
            mergeLearnedLine(activityProgress, learned.getJSONObject(i));
        }
        activityProgress.resetLearnedLines();
        JSONArray spoken = json.optJSONArray("spokenLines");
        for (int i = 0; spoken != null && i < spoken.length(); i++) {
            mergeSpokenLine(activityProgress, spoken.getJSONObject(i));
        }
        activityProgress.resetSpokenLines();
    }

    private void mergeLearnedLine(EcActivityProgress activityProgress, JSONObject lineJson) throws JSONException {
        long lineId = lineJson.getLong("dialogLineID");
        EcLearnedLine line = null;
        for (EcLearnedLine stored : activityProgress.getLearnedLines()) {
            if (stored.getLineId() == lineId) {
                line = stored;
            }
        }
        if (line == null) {
            line = new EcLearnedLine();
            line.setActivityProgressId(activityProgress.getActivityProgressId());
            line.setLineId(lineId);
        }
        line.setProgressStatus(higher(line.getProgressStatus(), JsonUtil.optInt(lineJson, "progressStatus", null)));
        db.insertOrReplaceLearnedLine(line);
        JSONArray words = lineJson.optJSONArray("learnedWords");
        for (int i = 0; words != null && i < words.length(); i++) {
            JSONObject wordJson = words.getJSONObject(i);
            // With no "wordInstanceID" the id is null and matches no stored word, so such a word
            // always gets a new row.
            Long wordInstanceId = JsonUtil.optLong(wordJson, "wordInstanceID", null);
            EcLearnedWord word = null;
            for (EcLearnedWord stored : line.getLearnedWords()) {
                if (wordInstanceId != null && wordInstanceId.equals(stored.getWordInstanceId())) {
                    word = stored;
                }
            }
            Integer state = JsonUtil.optInt(wordJson, "state", null);
            if (word == null) {
                word = new EcLearnedWord();
                word.setLearnedLineId(line.getLearnedLineId());
                word.setWordInstanceId(wordInstanceId);
            } else if (isCorrect(word.getState())) {
                continue;
            }
            // Root and head ids keep their stored values when the JSON lacks them, while state and
            // incorrectAnswer are overwritten, becoming null when absent.
            word.setWordRootId(JsonUtil.optLong(wordJson, "wordRootID", word.getWordRootId()));
            word.setWordHeadId(JsonUtil.optLong(wordJson, "wordHeadID", word.getWordHeadId()));
            word.setState(state);
            word.setIncorrectAnswer(JsonUtil.optString(wordJson, "incorrectAnswer", null));
            word.setTimeModified(System.currentTimeMillis());
            db.insertOrReplaceLearnedWord(word);
        }
        // Reset so the next read of this line's words includes the rows inserted above.
        line.resetLearnedWords();
    }

    private void mergeSpokenLine(EcActivityProgress activityProgress, JSONObject lineJson) throws JSONException {
        long lineId = lineJson.getLong("dialogLineID");
        EcSpokenLine line = null;
        for (EcSpokenLine stored : activityProgress.getSpokenLines()) {
            if (stored.getLineId() == lineId) {
                line = stored;
            }
        }
        if (line == null) {
            line = new EcSpokenLine();
            line.setActivityProgressId(activityProgress.getActivityProgressId());
            line.setLineId(lineId);
        }
        line.setProgressStatus(higher(line.getProgressStatus(), JsonUtil.optInt(lineJson, "progressStatus", null)));
        Integer points = JsonUtil.optInt(lineJson, "points", null);
        // Only strictly more points replace the detail fields, and each field keeps its stored
        // value when absent; stored 7 with server 7 stays, while server 9 takes 9 and the server's
        // maxPoints, score, grade and xmlURL.
        if (points != null && (line.getPoints() == null || points > line.getPoints())) {
            line.setPoints(points);
            line.setMaxPoints(JsonUtil.optInt(lineJson, "maxPoints", line.getMaxPoints()));
            line.setScore(JsonUtil.optDouble(lineJson, "score", line.getScore()));
            line.setGrade(JsonUtil.optString(lineJson, "grade", line.getGrade()));
            line.setXmlUrl(JsonUtil.optString(lineJson, "xmlURL", line.getXmlUrl()));
        }
        // The status may have risen even when points did not, so the row is written every time.
        db.insertOrReplaceSpokenLine(line);
    }

    private static boolean isCorrect(Integer state) {
        // A null state never counts as correct.
        return state != null && state == EcConstants.LearnedWordState.CORRECT.getValue();
    }

    /**
     * Worked cases: (null, null) gives NOT_STARTED, (2, null) gives 2, (null, 1) gives 1, (1, 3)
     * gives 3, (3, 1) gives 3.
     */
    static Integer higher(Integer current, Integer other) {
        if (other == null) {
            return current == null ? EcConstants.ProgressStatus.NOT_STARTED.getValue() : current;
        }
        return current == null || other > current ? other : current;
    }

    /**
     * Progress is replaced only by a strictly greater value and status goes through higher; the
     * result is true when either changed, including when a null status is first set to
     * NOT_STARTED.
     */
    private static boolean raise(EcDialogProgress progress, Double value, Integer status) {
        boolean changed = false;
        if (value != null && (progress.getProgress() == null || value > progress.getProgress())) {
            progress.setProgress(value);
            changed = true;
        }
        Integer higher = higher(progress.getProgressStatus(), status);
        if (!higher.equals(progress.getProgressStatus())) {
            progress.setProgressStatus(higher);
            changed = true;
        }
        return changed;
    }

    /**
     * The same rule as the dialog version, applied to an activity row.
     */
    private static boolean raise(EcActivityProgress progress, Double value, Integer status) {
        boolean changed = false;
        if (value != null && (progress.getProgress() == null || value > progress.getProgress())) {
            progress.setProgress(value);
            changed = true;
        }
        Integer higher = higher(progress.getProgressStatus(), status);
        if (!higher.equals(progress.getProgressStatus())) {
            progress.setProgressStatus(higher);
            changed = true;
        }
        return changed;
    }
}
