/*
 * Maps EcDialogProgress to the EC_DIALOG_PROGRESS table through greenrobot's AbstractDao, with
 * eight columns running from the row id to TIME_MODIFIED. bindValues writes the fields into
 * statement slots 1 to 8, and the readEntity methods read them back from cursor columns offset
 * plus 0 to 7, so those methods, Properties and createTable must keep one column order.
 * attachEntity passes the session to each entity. The entity needs it to load its
 * dialogActivityProgressMatches list through EcDialogActivityProgressMatchDao and to use its own
 * delete, update and refresh.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EC_DIALOG_PROGRESS".
*/
public class EcDialogProgressDao extends AbstractDao<EcDialogProgress, Long> {

    public static final String TABLENAME = "EC_DIALOG_PROGRESS";

    /**
     * Properties of entity EcDialogProgress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 7 give each column's position relative to the read offset; only
         * DialogProgressId is the primary key.
         */
        public final static Property DialogProgressId = new Property(0, Long.class, "dialogProgressId", true, "DIALOG_PROGRESS_ID");
        /**
         * accountId and dialogId are primitive long and NOT NULL; every other column is nullable
         * and uses a boxed type.
         */
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property DialogId = new Property(2, long.class, "dialogId", false, "DIALOG_ID");
        public final static Property CourseUnitId = new Property(3, Long.class, "courseUnitId", false, "COURSE_UNIT_ID");
        public final static Property Difficulty = new Property(4, Integer.class, "difficulty", false, "DIFFICULTY");
        public final static Property Progress = new Property(5, Double.class, "progress", false, "PROGRESS");
        public final static Property ProgressStatus = new Property(6, Integer.class, "progressStatus", false, "PROGRESS_STATUS");
        public final static Property TimeModified = new Property(7, Long.class, "timeModified", false, "TIME_MODIFIED");
    };

    /**
     * Null when the DAO is built with the config-only constructor; attached entities then get no
     * session, and their relation and active methods throw DaoException.
     */
    private DaoSession daoSession;

    public EcDialogProgressDao(DaoConfig config) {
        super(config);
    }

    public EcDialogProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both indexes, so with ifNotExists true, an existing table and its
        // indexes are left alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PROGRESS is REAL to hold the Double progress; the other value columns are INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "'EC_DIALOG_PROGRESS' (" + //
                "'DIALOG_PROGRESS_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: dialogProgressId
                "'ACCOUNT_ID' INTEGER NOT NULL,"  + // 1: accountId
                "'DIALOG_ID' INTEGER NOT NULL,"  + // 2: dialogId
                "'COURSE_UNIT_ID' INTEGER,"  + // 3: courseUnitId
                "'DIFFICULTY' INTEGER,"  + // 4: difficulty
                "'PROGRESS' REAL,"  + // 5: progress
                "'PROGRESS_STATUS' INTEGER,"  + // 6: progressStatus
                "'TIME_MODIFIED' INTEGER);"); // 7: timeModified
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_PROGRESS_ACCOUNT_ID_DIALOG_ID ON EC_DIALOG_PROGRESS" +
                " (ACCOUNT_ID,DIALOG_ID);");
        // A separate single-column index on TIME_MODIFIED. The composite (ACCOUNT_ID, DIALOG_ID)
        // index above serves lookups by account alone or by account and dialog together.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_PROGRESS_TIME_MODIFIED ON EC_DIALOG_PROGRESS" +
                " (TIME_MODIFIED);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_DIALOG_PROGRESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcDialogProgress entity) {
        // Needed because the statement is reused; any nullable field skipped below is then bound
        // as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long dialogProgressId = entity.getDialogProgressId();
        if (dialogProgressId != null) {
            stmt.bindLong(1, dialogProgressId);
        }
        stmt.bindLong(2, entity.getAccountId());
        stmt.bindLong(3, entity.getDialogId());
 
        Long courseUnitId = entity.getCourseUnitId();
        if (courseUnitId != null) {
            stmt.bindLong(4, courseUnitId);
        }
 
        Integer difficulty = entity.getDifficulty();
        if (difficulty != null) {
            // Integer fields go through bindLong and are read back with getInt.
            stmt.bindLong(5, difficulty);
        }
 
        Double progress = entity.getProgress();
        if (progress != null) {
            // The only floating-point column, so it is bound with bindDouble.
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

    @Override
    protected void attachEntity(EcDialogProgress entity) {
        super.attachEntity(entity);
        // Sets the session after the base attach so the entity can resolve its match list and use
        // its active methods.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcDialogProgress readEntity(Cursor cursor, int offset) {
        // Builds a new entity column by column; e.g. with offset 0 the progress value is column 5,
        // and with offset 8 it is column 13.
        EcDialogProgress entity = new EcDialogProgress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dialogProgressId
            cursor.getLong(offset + 1), // accountId
            cursor.getLong(offset + 2), // dialogId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // courseUnitId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // difficulty
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // progress
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // progressStatus
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // timeModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcDialogProgress entity, int offset) {
        // Refreshes an existing entity in place, setting each nullable field to null where its
        // column is NULL; the entity's cached match list is not touched here.
        entity.setDialogProgressId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setDialogId(cursor.getLong(offset + 2));
        entity.setCourseUnitId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDifficulty(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setProgress(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setProgressStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTimeModified(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcDialogProgress entity, long rowId) {
        // Copies the id SQLite assigned on insert into the entity; the match query uses that id as
        // its dialogProgressId parameter.
        entity.setDialogProgressId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcDialogProgress entity) {
        // A null entity and a not-yet-inserted entity both give a null key.
        if(entity != null) {
            return entity.getDialogProgressId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
