/*
 * Maps EcCourseProgress objects to rows of one SQLite table and back for greenDAO's base DAO. The
 * nine Properties ordinals fix the column order used in four places: the order createTable
 * declares, the 1-based indexes bindValues fills, and the offset-plus-ordinal positions readEntity
 * and readKey read. These must change together. On insert, updateKeyAfterInsert writes the
 * generated row id into the entity. Unlike the activity DAO, it keeps no session and does not
 * override attachEntity, because the entity has no relations to resolve.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EC_COURSE_PROGRESS".
*/
public class EcCourseProgressDao extends AbstractDao<EcCourseProgress, Long> {

    public static final String TABLENAME = "EC_COURSE_PROGRESS";

    /**
     * Properties of entity EcCourseProgress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. Each ordinal is the column position within this entity's
         * slice of a cursor, and the last argument is the SQL column name used in query
         * conditions.
         */
        public final static Property CourseProgressId = new Property(0, Long.class, "courseProgressId", true, "COURSE_PROGRESS_ID");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property CourseId = new Property(2, long.class, "courseId", false, "COURSE_ID");
        public final static Property Progress = new Property(3, Double.class, "progress", false, "PROGRESS");
        public final static Property ProgressStatus = new Property(4, Integer.class, "progressStatus", false, "PROGRESS_STATUS");
        public final static Property CompletedDialogs = new Property(5, Integer.class, "completedDialogs", false, "COMPLETED_DIALOGS");
        public final static Property TotalDialogs = new Property(6, Integer.class, "totalDialogs", false, "TOTAL_DIALOGS");
        public final static Property TimeModified = new Property(7, Long.class, "timeModified", false, "TIME_MODIFIED");
        public final static Property TimeFetchTimestamp = new Property(8, Long.class, "timeFetchTimestamp", false, "TIME_FETCH_TIMESTAMP");
    };

    /**
     * Both constructors give the same behavior for loaded entities, since this DAO keeps no
     * session reference.
     */
    public EcCourseProgressDao(DaoConfig config) {
        super(config);
    }

    public EcCourseProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and on both indexes, so with ifNotExists true a
        // repeated call runs without error. The composite index serves lookups by account, or by
        // account and course.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_COURSE_PROGRESS' (" + //
                "'COURSE_PROGRESS_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: courseProgressId
                "'ACCOUNT_ID' INTEGER NOT NULL,"  + // 1: accountId
                "'COURSE_ID' INTEGER NOT NULL,"  + // 2: courseId
                "'PROGRESS' REAL,"  + // 3: progress
                "'PROGRESS_STATUS' INTEGER,"  + // 4: progressStatus
                "'COMPLETED_DIALOGS' INTEGER,"  + // 5: completedDialogs
                "'TOTAL_DIALOGS' INTEGER,"  + // 6: totalDialogs
                "'TIME_MODIFIED' INTEGER,"  + // 7: timeModified
                "'TIME_FETCH_TIMESTAMP' INTEGER);"); // 8: timeFetchTimestamp
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_PROGRESS_ACCOUNT_ID_COURSE_ID ON EC_COURSE_PROGRESS" +
                " (ACCOUNT_ID,COURSE_ID);");
        // Serves queries that filter or sort by modified time.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_PROGRESS_TIME_MODIFIED ON EC_COURSE_PROGRESS" +
                " (TIME_MODIFIED);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_COURSE_PROGRESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcCourseProgress entity) {
        // The statement can be reused for several entities. Without this clear, a null field
        // skipped below would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        // A null id leaves the key unbound, so SQLite assigns the next AUTOINCREMENT id. An id
        // that is set is written as given.
        Long courseProgressId = entity.getCourseProgressId();
        if (courseProgressId != null) {
            stmt.bindLong(1, courseProgressId);
        }
        // Primitives backed by NOT NULL columns are always bound; an entity never given these
        // values stores 0.
        stmt.bindLong(2, entity.getAccountId());
        stmt.bindLong(3, entity.getCourseId());
 
        // Each nullable field below is bound only when set. Left unbound, it is stored as NULL and
        // read back as null.
        Double progress = entity.getProgress();
        if (progress != null) {
            stmt.bindDouble(4, progress);
        }
 
        Integer progressStatus = entity.getProgressStatus();
        if (progressStatus != null) {
            stmt.bindLong(5, progressStatus);
        }
 
        Integer completedDialogs = entity.getCompletedDialogs();
        if (completedDialogs != null) {
            stmt.bindLong(6, completedDialogs);
        }
 
        Integer totalDialogs = entity.getTotalDialogs();
        if (totalDialogs != null) {
            stmt.bindLong(7, totalDialogs);
        }
 
        Long timeModified = entity.getTimeModified();
        if (timeModified != null) {
            stmt.bindLong(8, timeModified);
        }
 
        Long timeFetchTimestamp = entity.getTimeFetchTimestamp();
        if (timeFetchTimestamp != null) {
            stmt.bindLong(9, timeFetchTimestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id sits in the first column of this entity's slice, so a NULL there yields a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcCourseProgress readEntity(Cursor cursor, int offset) {
        // Offset is where this entity's columns start: with offset 9, the course id comes from
        // column 11 and the fetch time from column 17. Primitive fields skip the isNull check
        // because their columns are NOT NULL.
        EcCourseProgress entity = new EcCourseProgress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // courseProgressId
            cursor.getLong(offset + 1), // accountId
            cursor.getLong(offset + 2), // courseId
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // progress
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // progressStatus
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // completedDialogs
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // totalDialogs
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // timeModified
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // timeFetchTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcCourseProgress entity, int offset) {
        // Same reads as above, but applied to an existing object, so its fields are replaced in
        // place instead of creating a new instance.
        entity.setCourseProgressId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setCourseId(cursor.getLong(offset + 2));
        entity.setProgress(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setProgressStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCompletedDialogs(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTotalDialogs(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTimeModified(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setTimeFetchTimestamp(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcCourseProgress entity, long rowId) {
        // Writes the generated id back and returns it as the key. An insert that returns row 7
        // leaves courseProgressId at 7.
        entity.setCourseProgressId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcCourseProgress entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getCourseProgressId();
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
