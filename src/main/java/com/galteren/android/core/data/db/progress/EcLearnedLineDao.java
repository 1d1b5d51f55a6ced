/*
 * Maps EcLearnedLine to the EC_LEARNED_LINE SQLite table for greenDAO's AbstractDao and looks up
 * the learned lines of one activity progress. It keeps the session it was built with and hands it
 * to each attached entity, so that entity's lazy getLearnedWords and its delete, update and
 * refresh have a session to use. With the one-argument constructor the session stays null, and
 * those calls on its entities throw DaoException. Properties ordinals fix the column order across
 * createTable, bindValues and both readEntity methods.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "EC_LEARNED_LINE".
*/
public class EcLearnedLineDao extends AbstractDao<EcLearnedLine, Long> {

    public static final String TABLENAME = "EC_LEARNED_LINE";

    /**
     * Properties of entity EcLearnedLine.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset + n and statement parameter n + 1; for example, LineId
         * is read at offset + 2 and bound as parameter 3.
         */
        public final static Property LearnedLineId = new Property(0, Long.class, "learnedLineId", true, "LEARNED_LINE_ID");
        public final static Property ActivityProgressId = new Property(1, Long.class, "activityProgressId", false, "ACTIVITY_PROGRESS_ID");
        public final static Property LineId = new Property(2, long.class, "lineId", false, "LINE_ID");
        public final static Property ProgressStatus = new Property(3, Integer.class, "progressStatus", false, "PROGRESS_STATUS");
        public final static Property TimeModified = new Property(4, Long.class, "timeModified", false, "TIME_MODIFIED");
    };

    private DaoSession daoSession;

    /**
     * Built once on first use and shared; each call then takes a per-thread copy.
     */
    private Query<EcLearnedLine> ecActivityProgress_LearnedLinesQuery;

    public EcLearnedLineDao(DaoConfig config) {
        super(config);
    }

    public EcLearnedLineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ACTIVITY_PROGRESS_ID may be NULL while LINE_ID is NOT NULL; the index backs the lookup
        // by ACTIVITY_PROGRESS_ID below.
        db.execSQL("CREATE TABLE " + constraint + "'EC_LEARNED_LINE' (" + //
                "'LEARNED_LINE_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: learnedLineId
                "'ACTIVITY_PROGRESS_ID' INTEGER,"  + // 1: activityProgressId
                "'LINE_ID' INTEGER NOT NULL,"  + // 2: lineId
                "'PROGRESS_STATUS' INTEGER,"  + // 3: progressStatus
                "'TIME_MODIFIED' INTEGER);"); // 4: timeModified
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_LEARNED_LINE_ACTIVITY_PROGRESS_ID ON EC_LEARNED_LINE" +
                " (ACTIVITY_PROGRESS_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // In SQLite, dropping the table also drops its index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_LEARNED_LINE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcLearnedLine entity) {
        // Clears the reused statement so any value skipped below binds as NULL rather than a value
        // left from an earlier row.
        stmt.clearBindings();
 
        Long learnedLineId = entity.getLearnedLineId();
        if (learnedLineId != null) {
            stmt.bindLong(1, learnedLineId);
        }
 
        Long activityProgressId = entity.getActivityProgressId();
        if (activityProgressId != null) {
            stmt.bindLong(2, activityProgressId);
        }
        // Bound unconditionally; a lineId that was never set is stored as 0.
        stmt.bindLong(3, entity.getLineId());
 
        Integer progressStatus = entity.getProgressStatus();
        if (progressStatus != null) {
            stmt.bindLong(4, progressStatus);
        }
 
        Long timeModified = entity.getTimeModified();
        if (timeModified != null) {
            stmt.bindLong(5, timeModified);
        }
    }

    @Override
    protected void attachEntity(EcLearnedLine entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session right after the base class attaches it; without it
        // EcLearnedLine's relation getter and its active delete, update and refresh throw
        // DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcLearnedLine readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull because getLong and getInt return primitives; lineId
        // is read directly because its column is NOT NULL.
        EcLearnedLine entity = new EcLearnedLine( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // learnedLineId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // activityProgressId
            cursor.getLong(offset + 2), // lineId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // progressStatus
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // timeModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcLearnedLine entity, int offset) {
        // Refills an existing entity in place, setting absent columns back to null; the cached
        // learnedWords list is left as it is, so resetLearnedWords is needed to see fresh answers.
        entity.setLearnedLineId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActivityProgressId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLineId(cursor.getLong(offset + 2));
        entity.setProgressStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTimeModified(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcLearnedLine entity, long rowId) {
        // Stores the SQLite row id as the key so update and delete can address the row.
        entity.setLearnedLineId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcLearnedLine entity) {
        if(entity != null) {
            return entity.getLearnedLineId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because the key field can be set, as updateKeyAfterInsert needs.
        return true;
    }
    
    /** Internal query to resolve the "learnedLines" to-many relationship of EcActivityProgress. */
    public List<EcLearnedLine> _queryEcActivityProgress_LearnedLines(Long activityProgressId) {
        // Synchronized on the DAO so that two threads cannot build the shared query at once.
        synchronized (this) {
            if (ecActivityProgress_LearnedLinesQuery == null) {
                QueryBuilder<EcLearnedLine> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real id is set on each call.
                queryBuilder.where(Properties.ActivityProgressId.eq(null));
                // Lines come back in ascending LINE_ID order, not in insert order.
                queryBuilder.orderRaw("LINE_ID ASC");
                ecActivityProgress_LearnedLinesQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so setting the parameter cannot race with another
        // thread's call.
        Query<EcLearnedLine> query = ecActivityProgress_LearnedLinesQuery.forCurrentThread();
        query.setParameter(0, activityProgressId);
        // Returns an empty list when no line has this progress id.
        return query.list();
    }

}
