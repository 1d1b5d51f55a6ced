/*
 * Maps EcActivityProgress objects to rows of one SQLite table and back for greenDAO's base DAO.
 * The Properties ordinals fix the column order in four places: the order createTable declares, the
 * 1-based indexes bindValues fills, and the offset-plus-ordinal positions readEntity and readKey
 * read. These four must change together. On insert, bindValues fills the statement and
 * updateKeyAfterInsert then writes the generated row id into the entity. Entities this DAO
 * attaches receive the stored session, so their watched, learned and spoken line lists can be
 * fetched lazily.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EC_ACTIVITY_PROGRESS".
*/
public class EcActivityProgressDao extends AbstractDao<EcActivityProgress, Long> {

    public static final String TABLENAME = "EC_ACTIVITY_PROGRESS";

    /**
     * Properties of entity EcActivityProgress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. A Property's ordinal is its column position within this
         * entity's slice of a cursor, and the last argument is the SQL column name used in query
         * conditions.
         */
        public final static Property ActivityProgressId = new Property(0, Long.class, "activityProgressId", true, "ACTIVITY_PROGRESS_ID");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property ActivityId = new Property(2, long.class, "activityId", false, "ACTIVITY_ID");
        public final static Property DialogId = new Property(3, long.class, "dialogId", false, "DIALOG_ID");
        public final static Property TypeId = new Property(4, Integer.class, "typeId", false, "TYPE_ID");
        public final static Property Progress = new Property(5, Double.class, "progress", false, "PROGRESS");
        public final static Property ProgressStatus = new Property(6, Integer.class, "progressStatus", false, "PROGRESS_STATUS");
        public final static Property TimeModified = new Property(7, Long.class, "timeModified", false, "TIME_MODIFIED");
    };

    /**
     * Used only by attachEntity. It stays null when the one-argument constructor is used, so
     * entities attached by such a DAO have no session and their line getters throw DaoException.
     */
    private DaoSession daoSession;

    public EcActivityProgressDao(DaoConfig config) {
        super(config);
    }

    public EcActivityProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index, so with ifNotExists true a second
        // call finds both already there and runs without error. The composite index serves lookups
        // by account, or by account and activity together.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_ACTIVITY_PROGRESS' (" + //
                "'ACTIVITY_PROGRESS_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: activityProgressId
                "'ACCOUNT_ID' INTEGER NOT NULL,"  + // 1: accountId
                "'ACTIVITY_ID' INTEGER NOT NULL,"  + // 2: activityId
                "'DIALOG_ID' INTEGER NOT NULL,"  + // 3: dialogId
                "'TYPE_ID' INTEGER,"  + // 4: typeId
                "'PROGRESS' REAL,"  + // 5: progress
                "'PROGRESS_STATUS' INTEGER,"  + // 6: progressStatus
                "'TIME_MODIFIED' INTEGER);"); // 7: timeModified
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACTIVITY_PROGRESS_ACCOUNT_ID_ACTIVITY_ID ON EC_ACTIVITY_PROGRESS" +
                " (ACCOUNT_ID,ACTIVITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_ACTIVITY_PROGRESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcActivityProgress entity) {
        // The statement can be reused for several entities. A null field is skipped below, and
        // without this clear it would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        // With a null id nothing is bound, so the insert gives NULL for the AUTOINCREMENT key and
        // SQLite assigns the next id. An id that is set is written as given.
        Long activityProgressId = entity.getActivityProgressId();
        if (activityProgressId != null) {
            stmt.bindLong(1, activityProgressId);
        }
        // These three are primitives backed by NOT NULL columns, so they are bound every time. An
        // entity never given these values stores 0.
        stmt.bindLong(2, entity.getAccountId());
        stmt.bindLong(3, entity.getActivityId());
        stmt.bindLong(4, entity.getDialogId());
 
        Integer typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindLong(5, typeId);
        }
 
        Double progress = entity.getProgress();
        if (progress != null) {
            stmt.bindDouble(6, progress);
        }
 
        Integer progressStatus = entity.getProgressStatus();
        if (progressStatus != null) {
            stmt.bindLong(7, progressStatus);
        }
 
        Long timeModified = entity.getTimeModified();
        if (timeModified != null) {
            stmt.bindLong(8, timeModified);
        }
    }

    /**
     * Calls the base hook first, then gives the entity this DAO's session so getWatchedLines and
     * the other line getters can query.
     */
    @Override
    protected void attachEntity(EcActivityProgress entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's slice of the cursor, so offset points at the
        // id. A NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcActivityProgress readEntity(Cursor cursor, int offset) {
        // Offset is where this entity's columns start: with offset 8, the account id is read from
        // column 9 and the modified time from column 15. Nullable columns are checked with isNull,
        // so NULL becomes null rather than 0.
        EcActivityProgress entity = new EcActivityProgress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // activityProgressId
            cursor.getLong(offset + 1), // accountId
            cursor.getLong(offset + 2), // activityId
            cursor.getLong(offset + 3), // dialogId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // typeId
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // progress
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // progressStatus
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // timeModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcActivityProgress entity, int offset) {
        // Same column reads as above, but written into an existing object, so its fields are
        // reloaded without creating a new instance.
        entity.setActivityProgressId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setActivityId(cursor.getLong(offset + 2));
        entity.setDialogId(cursor.getLong(offset + 3));
        entity.setTypeId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setProgress(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setProgressStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTimeModified(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcActivityProgress entity, long rowId) {
        // Stores the id SQLite generated and returns it as the key. An insert returning row 42
        // leaves the entity with id 42.
        entity.setActivityProgressId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcActivityProgress entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getActivityProgressId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because the entity's fields can be set, as updateKeyAfterInsert and the in-place
        // readEntity do.
        return true;
    }

}
