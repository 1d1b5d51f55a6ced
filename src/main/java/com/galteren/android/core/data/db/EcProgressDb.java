/*
 * Gives the app one shared handle on the progress SQLite database and wraps the greenDAO queries
 * and writes for progress data. getInstance builds the instance lazily. Opening goes through
 * ProgressOpenHelper, which creates or upgrades the tables, and then yields a single DaoSession
 * that the other methods use. Reads filter by account id, and most writes use insertOrReplace and
 * hand back the object they were given. Deleting a dialog's progress walks its matches down to the
 * words and removes children before parents. callInTx passes the same session to EcContentDb's
 * helper, so a caller can group several of these calls in one transaction.
 */
package com.galteren.android.core.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.progress.DaoMaster;
import com.galteren.android.core.data.db.progress.DaoSession;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcActivityProgressDao;
import com.galteren.android.core.data.db.progress.EcCourseProgress;
import com.galteren.android.core.data.db.progress.EcCourseProgressDao;
import com.galteren.android.core.data.db.progress.EcDialogActivityProgressMatch;
import com.galteren.android.core.data.db.progress.EcDialogPaywallHit;
import com.galteren.android.core.data.db.progress.EcDialogPaywallHitDao;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgressDao;
import com.galteren.android.core.data.db.progress.EcEvent;
import com.galteren.android.core.data.db.progress.EcEventDao;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcSpokenWordDao;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.data.processor.EcDbMigration;
import com.galteren.android.core.data.processor.EcProgressDbMigrationVersion7;
import com.galteren.android.core.util.EcConstants;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The progress database: per account, the progress of dialogs, activities, lines and words,
 * course progress, paywall hits and queued events. One instance per application.
 */
public class EcProgressDb {

    /**
     * The file name handed to the open helper, which resolves it inside the app's database
     * directory.
     */
    public static final String DATABASE_NAME = "ec_progress.db";

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static EcProgressDb instance;

    /**
     * Compared by identity in getInstance to decide whether this instance still fits the caller's
     * application.
     */
    private final Context applicationContext;
    /**
     * One session for the life of this instance; its database stays open until getInstance
     * replaces the instance and closes it.
     */
    private final DaoSession daoSession;

    /**
     * getWritableDatabase runs the helper's onCreate or onUpgrade before DaoMaster wraps the
     * connection, so constructing may create tables or migrate them and does disk I/O.
     */
    private EcProgressDb(Context applicationContext) {
        this.applicationContext = applicationContext;
        SQLiteDatabase db = new ProgressOpenHelper(applicationContext).getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    /**
     * When getApplicationContext gives null, the given context itself is kept. A different context
     * closes the current database before a new instance opens it, so callers should fetch the
     * instance again rather than hold an old one or its session.
     */
    public static synchronized EcProgressDb getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }
        // A reference comparison: only the identical context object reuses the instance.
        if (instance == null || instance.applicationContext != applicationContext) {
            if (instance != null) {
                instance.daoSession.getDatabase().close();
            }
            instance = new EcProgressDb(applicationContext);
        }
        return instance;
    }

    /**
     * Exposes this instance's session for queries the class does not wrap; it is the same session
     * the other methods use.
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    /** As EcContentDb.callInTx, on the progress database. */
    public <T> T callInTx(Callable<T> callable) throws EcException {
        // The callable runs against this database's session, so DAO calls inside it share one
        // transaction.
        return EcContentDb.callInTx(daoSession, callable);
    }

    /* Dialogs and activities */

    public EcDialogProgress loadDialogProgress(long accountId, long dialogId) {
        // limit(1) reads at most one row; with several matching rows the one returned follows the
        // database's order, and no match gives null.
        List<EcDialogProgress> progresses = daoSession.getEcDialogProgressDao().queryBuilder()
                .where(EcDialogProgressDao.Properties.AccountId.eq(accountId),
                        EcDialogProgressDao.Properties.DialogId.eq(dialogId))
                .limit(1)
                .list();
        return progresses.isEmpty() ? null : progresses.get(0);
    }

    /** The account's dialog progress rows, most recently changed first, one page of them. */
    public List<EcDialogProgress> loadDialogProgresses(long accountId, Integer progressStatus, int page, int pageSize) {
        // Pages count from zero: page 2 with pageSize 20 skips 40 rows and returns the 41st to
        // 60th. A null progressStatus leaves every status in.
        de.greenrobot.dao.query.QueryBuilder<EcDialogProgress> query = daoSession.getEcDialogProgressDao().queryBuilder()
                .where(EcDialogProgressDao.Properties.AccountId.eq(accountId));
        if (progressStatus != null) {
            // A second where call is ANDed with the account condition.
            query.where(EcDialogProgressDao.Properties.ProgressStatus.eq(progressStatus));
        }
        return query.orderDesc(EcDialogProgressDao.Properties.TimeModified)
                .offset(page * pageSize).limit(pageSize)
                .list();
    }

    /**
     * Unlike the paged load, the status here is required, so the count always covers one status.
     */
    public long countDialogProgresses(long accountId, int progressStatus) {
        return daoSession.getEcDialogProgressDao().queryBuilder()
                .where(EcDialogProgressDao.Properties.AccountId.eq(accountId),
                        EcDialogProgressDao.Properties.ProgressStatus.eq(progressStatus))
                .count();
    }

    /**
     * Same lookup as for dialogs: at most one row, null when none matches.
     */
    public EcActivityProgress loadActivityProgress(long accountId, long activityId) {
        List<EcActivityProgress> progresses = daoSession.getEcActivityProgressDao().queryBuilder()
                .where(EcActivityProgressDao.Properties.AccountId.eq(accountId),
                        EcActivityProgressDao.Properties.ActivityId.eq(activityId))
                .limit(1)
                .list();
        return progresses.isEmpty() ? null : progresses.get(0);
    }

    /**
     * A row with the same key is overwritten rather than failing; the argument is returned for
     * chaining.
     */
    public EcDialogProgress insertOrReplaceDialogProgress(EcDialogProgress progress) {
        daoSession.getEcDialogProgressDao().insertOrReplace(progress);
        return progress;
    }

    public EcActivityProgress insertOrReplaceActivityProgress(EcActivityProgress progress) {
        daoSession.getEcActivityProgressDao().insertOrReplace(progress);
        return progress;
    }

    /**
     * Uses insertOrReplace like the other writes, so a match whose key already has a row
     * overwrites it.
     */
    public EcDialogActivityProgressMatch insertDialogActivityProgressMatch(EcDialogActivityProgressMatch match) {
        daoSession.getEcDialogActivityProgressMatchDao().insertOrReplace(match);
        return match;
    }

    public EcWatchedLine insertOrReplaceWatchedLine(EcWatchedLine line) {
        daoSession.getEcWatchedLineDao().insertOrReplace(line);
        return line;
    }

    public EcLearnedLine insertOrReplaceLearnedLine(EcLearnedLine line) {
        daoSession.getEcLearnedLineDao().insertOrReplace(line);
        return line;
    }

    public EcLearnedWord insertOrReplaceLearnedWord(EcLearnedWord word) {
        daoSession.getEcLearnedWordDao().insertOrReplace(word);
        return word;
    }

    public EcSpokenLine insertOrReplaceSpokenLine(EcSpokenLine line) {
        daoSession.getEcSpokenLineDao().insertOrReplace(line);
        return line;
    }

    /** Stores the words as the line's only words. */
    public void replaceSpokenWords(EcSpokenLine line, List<EcSpokenWord> words) {
        // The line must already be stored so getSpokenLineId has a value. The delete and the
        // insert each run in their own transaction; a caller that needs both to hold together can
        // call this inside callInTx. The given list is changed in place.
        EcSpokenWordDao dao = daoSession.getEcSpokenWordDao();
        dao.deleteInTx(dao.queryBuilder().where(EcSpokenWordDao.Properties.SpokenLineId.eq(line.getSpokenLineId())).list());
        for (EcSpokenWord word : words) {
            // A null id lets SQLite choose a fresh key on insert, instead of reusing one the word
            // came with.
            word.setSpokenWordId(null);
            word.setSpokenLineId(line.getSpokenLineId());
        }
        dao.insertInTx(words);
    }

    /** Deletes the dialog progress of the account with its activities, lines and words. */
    public void deleteDialogProgress(EcDialogProgress progress) {
        // The progress must be attached to this session, since the relation getters and delete
        // need an attached entity. Activity rows go before their match, and matches before the
        // dialog, so no row is left pointing at a deleted parent.
        for (EcDialogActivityProgressMatch match : progress.getDialogActivityProgressMatches()) {
            EcActivityProgress activityProgress = match.getEcActivityProgress();
            // A match whose activity progress is gone is still deleted.
            if (activityProgress != null) {
                deleteActivityProgress(activityProgress);
            }
            match.delete();
        }
        progress.delete();
    }

    /**
     * Watched lines go in one batch; learned and spoken lines each lose their words first and then
     * the line itself; the activity row goes last. The whole walk is not one transaction unless
     * the caller wraps it.
     */
    private void deleteActivityProgress(EcActivityProgress activityProgress) {
        daoSession.getEcWatchedLineDao().deleteInTx(activityProgress.getWatchedLines());
        for (EcLearnedLine line : activityProgress.getLearnedLines()) {
            daoSession.getEcLearnedWordDao().deleteInTx(line.getLearnedWords());
            line.delete();
        }
        for (EcSpokenLine line : activityProgress.getSpokenLines()) {
            daoSession.getEcSpokenWordDao().deleteInTx(line.getSpokenWords());
            line.delete();
        }
        activityProgress.delete();
    }

    /* Courses */

    public EcCourseProgress loadCourseProgress(long accountId, long courseId) {
        // At most one row; null when the account has no progress for the course.
        List<EcCourseProgress> progresses = daoSession.getEcCourseProgressDao().queryBuilder()
                .where(EcCourseProgressDao.Properties.AccountId.eq(accountId),
                        EcCourseProgressDao.Properties.CourseId.eq(courseId))
                .limit(1)
                .list();
        return progresses.isEmpty() ? null : progresses.get(0);
    }

    /**
     * Overwrites any course progress row with the same key.
     */
    public EcCourseProgress insertOrReplaceCourseProgress(EcCourseProgress progress) {
        daoSession.getEcCourseProgressDao().insertOrReplace(progress);
        return progress;
    }

    /* Paywall hits */

    public List<EcDialogPaywallHit> loadDialogPaywallHits(long accountId) {
        // Ascending key order, so hits come back in the order their keys were assigned.
        return daoSession.getEcDialogPaywallHitDao().queryBuilder()
                .where(EcDialogPaywallHitDao.Properties.AccountId.eq(accountId))
                .orderAsc(EcDialogPaywallHitDao.Properties.DialogPaywallHitId)
                .list();
    }

    /**
     * Plain insert: a hit whose key already has a row fails instead of replacing it.
     */
    public void insertDialogPaywallHit(EcDialogPaywallHit hit) {
        daoSession.getEcDialogPaywallHitDao().insert(hit);
    }

    /**
     * All rows go in one transaction, typically a list read with loadDialogPaywallHits.
     */
    public void deleteDialogPaywallHits(List<EcDialogPaywallHit> hits) {
        daoSession.getEcDialogPaywallHitDao().deleteInTx(hits);
    }

    /* Events */

    public void insertEvent(EcEvent event) {
        // Plain insert, as with paywall hits; a duplicate key fails.
        daoSession.getEcEventDao().insert(event);
    }

    /** The account's oldest events waiting to be sent, at most limit of them. */
    public List<EcEvent> loadPendingEvents(long accountId, int limit) {
        // Ascending EventId makes repeated calls return the same head batch until those rows are
        // deleted or leave the pending status; with 120 pending and a limit of 50, the 50 lowest
        // ids come back.
        return daoSession.getEcEventDao().queryBuilder()
                .where(EcEventDao.Properties.AccountId.eq(accountId),
                        EcEventDao.Properties.Status.eq(EcConstants.EventStatus.PENDING.getValue()))
                .orderAsc(EcEventDao.Properties.EventId)
                .limit(limit)
                .list();
    }

    /**
     * Same filter as loadPendingEvents, without its limit.
     */
    public long countPendingEvents(long accountId) {
        return daoSession.getEcEventDao().queryBuilder()
                .where(EcEventDao.Properties.AccountId.eq(accountId),
                        EcEventDao.Properties.Status.eq(EcConstants.EventStatus.PENDING.getValue()))
                .count();
    }

    /**
     * Deletes the whole list in one transaction.
     */
    public void deleteEvents(List<EcEvent> events) {
        daoSession.getEcEventDao().deleteInTx(events);
    }

    /**
     * Version 7 added spoken phonemes and word timings (EcProgressDbMigrationVersion7); a
     * database older than version 6 has no known upgrade and is made anew.
     */
    private static class ProgressOpenHelper extends DaoMaster.OpenHelper {

        /**
         * No cursor factory is passed, so the platform's default cursors are used.
         */
        ProgressOpenHelper(Context context) {
            super(context, DATABASE_NAME, null);
        }

        /**
         * Only the exact step from 6 to the current schema version migrates. Every other pair,
         * such as an upgrade from 5, drops every progress table and recreates it, losing the
         * progress stored on the device.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion == 6 && newVersion == DaoMaster.SCHEMA_VERSION) {
                EcDbMigration.migrateChain(new EcProgressDbMigrationVersion7(db, oldVersion, newVersion));
            } else {
                // ifExists true keeps the drop from failing on a table that was never created.
                DaoMaster.dropAllTables(db, true);
                onCreate(db);
            }
        }
    }
}
