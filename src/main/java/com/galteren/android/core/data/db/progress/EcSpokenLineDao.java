/*
 * Maps EcSpokenLine objects to rows of the EC_SPOKEN_LINE table through greenDAO's AbstractDao.
 * The base class calls bindValues to fill write statements, calls readKey and the two readEntity
 * forms to turn cursor rows into objects, and calls updateKeyAfterInsert to store the new row id
 * in the entity. The Properties ordinals fix the column order, and the CREATE TABLE text, the bind
 * indexes and the cursor offsets all follow that order. A DAO built with a DaoSession hands that
 * session to each entity it attaches. _queryEcActivityProgress_SpokenLines lists the lines of one
 * activity-progress row, using a query that is compiled once and copied for each thread.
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
 * DAO for table "EC_SPOKEN_LINE".
*/
public class EcSpokenLineDao extends AbstractDao<EcSpokenLine, Long> {

    /**
     * Public name of the table; the SQL strings in this class spell the name out literally instead
     * of using this constant, so a rename must change both.
     */
    public static final String TABLENAME = "EC_SPOKEN_LINE";

    /**
     * Properties of entity EcSpokenLine.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each entry gives ordinal, Java type, property name, primary-key flag and column name.
         * The ordinal is the column's position, so the bind index is ordinal + 1 and the cursor
         * index is offset + ordinal: Score has ordinal 6, is bound with bindDouble(7, ...) and is
         * read at offset + 6.
         */
        public final static Property SpokenLineId = new Property(0, Long.class, "spokenLineId", true, "SPOKEN_LINE_ID");
        public final static Property ActivityProgressId = new Property(1, Long.class, "activityProgressId", false, "ACTIVITY_PROGRESS_ID");
        /**
         * LineId and Score are the only properties with primitive types, matching their NOT NULL
         * columns, and they are the only ones bound and read without a null check.
         */
        public final static Property LineId = new Property(2, long.class, "lineId", false, "LINE_ID");
        public final static Property ProgressStatus = new Property(3, Integer.class, "progressStatus", false, "PROGRESS_STATUS");
        public final static Property Points = new Property(4, Integer.class, "points", false, "POINTS");
        public final static Property MaxPoints = new Property(5, Integer.class, "maxPoints", false, "MAX_POINTS");
        public final static Property Score = new Property(6, double.class, "score", false, "SCORE");
        public final static Property Grade = new Property(7, String.class, "grade", false, "GRADE");
        public final static Property ErrorCode = new Property(8, Integer.class, "errorCode", false, "ERROR_CODE");
        public final static Property RejectionCode = new Property(9, Integer.class, "rejectionCode", false, "REJECTION_CODE");
        public final static Property XmlUrl = new Property(10, String.class, "xmlUrl", false, "XML_URL");
        public final static Property SessionLineTimeKey = new Property(11, String.class, "sessionLineTimeKey", false, "SESSION_LINE_TIME_KEY");
        public final static Property TimeModified = new Property(12, Long.class, "timeModified", false, "TIME_MODIFIED");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then passes null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Compiled lazily by _queryEcActivityProgress_SpokenLines and then reused; its first
     * assignment happens under the DAO's lock.
     */
    private Query<EcSpokenLine> ecActivityProgress_SpokenLinesQuery;

    public EcSpokenLineDao(DaoConfig config) {
        super(config);
    }

    public EcSpokenLineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to the index, so with ifNotExists true neither statement
        // fails when the schema already has the table and index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_SPOKEN_LINE' (" + //
                "'SPOKEN_LINE_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: spokenLineId
                "'ACTIVITY_PROGRESS_ID' INTEGER,"  + // 1: activityProgressId
                "'LINE_ID' INTEGER NOT NULL,"  + // 2: lineId
                "'PROGRESS_STATUS' INTEGER,"  + // 3: progressStatus
                "'POINTS' INTEGER,"  + // 4: points
                "'MAX_POINTS' INTEGER,"  + // 5: maxPoints
                "'SCORE' REAL NOT NULL,"  + // 6: score
                "'GRADE' TEXT,"  + // 7: grade
                "'ERROR_CODE' INTEGER,"  + // 8: errorCode
                "'REJECTION_CODE' INTEGER,"  + // 9: rejectionCode
                "'XML_URL' TEXT,"  + // 10: xmlUrl
                "'SESSION_LINE_TIME_KEY' TEXT,"  + // 11: sessionLineTimeKey
                "'TIME_MODIFIED' INTEGER);"); // 12: timeModified
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_SPOKEN_LINE_ACTIVITY_PROGRESS_ID ON EC_SPOKEN_LINE" +
                " (ACTIVITY_PROGRESS_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes a table's indexes along with it, so the ACTIVITY_PROGRESS_ID index needs
        // no separate drop; with ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_SPOKEN_LINE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcSpokenLine entity) {
        // The statement is reused across entities, so it is cleared first; any nullable field
        // skipped below is then bound as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves the AUTOINCREMENT key NULL on insert, so SQLite assigns the next id.
        Long spokenLineId = entity.getSpokenLineId();
        if (spokenLineId != null) {
            stmt.bindLong(1, spokenLineId);
        }
 
        Long activityProgressId = entity.getActivityProgressId();
        if (activityProgressId != null) {
            stmt.bindLong(2, activityProgressId);
        }
        // Bound unconditionally, matching the NOT NULL LINE_ID column.
        stmt.bindLong(3, entity.getLineId());
 
        Integer progressStatus = entity.getProgressStatus();
        if (progressStatus != null) {
            stmt.bindLong(4, progressStatus);
        }
 
        Integer points = entity.getPoints();
        if (points != null) {
            stmt.bindLong(5, points);
        }
 
        Integer maxPoints = entity.getMaxPoints();
        if (maxPoints != null) {
            stmt.bindLong(6, maxPoints);
        }
        stmt.bindDouble(7, entity.getScore());
 
        String grade = entity.getGrade();
        if (grade != null) {
            stmt.bindString(8, grade);
        }
 
        Integer errorCode = entity.getErrorCode();
        if (errorCode != null) {
            stmt.bindLong(9, errorCode);
        }
 
        Integer rejectionCode = entity.getRejectionCode();
        if (rejectionCode != null) {
            stmt.bindLong(10, rejectionCode);
        }
 
        String xmlUrl = entity.getXmlUrl();
        if (xmlUrl != null) {
            stmt.bindString(11, xmlUrl);
        }
 
        String sessionLineTimeKey = entity.getSessionLineTimeKey();
        if (sessionLineTimeKey != null) {
            stmt.bindString(12, sessionLineTimeKey);
        }
 
        Long timeModified = entity.getTimeModified();
        if (timeModified != null) {
            stmt.bindLong(13, timeModified);
        }
    }

    /**
     * Runs when the base class attaches an entity; after super.attachEntity, it passes this DAO's
     * session to the entity through __setDaoSession.
     */
    @Override
    protected void attachEntity(EcSpokenLine entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row slice that starts at offset; a NULL key comes
        // back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcSpokenLine readEntity(Cursor cursor, int offset) {
        // Nullable columns are guarded with isNull so they come back as null, while LINE_ID and
        // SCORE are read directly.
        EcSpokenLine entity = new EcSpokenLine( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // spokenLineId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // activityProgressId
            cursor.getLong(offset + 2), // lineId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // progressStatus
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // points
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // maxPoints
            cursor.getDouble(offset + 6), // score
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // grade
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // errorCode
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // rejectionCode
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // xmlUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // sessionLineTimeKey
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // timeModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcSpokenLine entity, int offset) {
        // Overwrites every field of an existing instance in place, with the same column order and
        // null handling as the constructor form.
        entity.setSpokenLineId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActivityProgressId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLineId(cursor.getLong(offset + 2));
        entity.setProgressStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPoints(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMaxPoints(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setScore(cursor.getDouble(offset + 6));
        entity.setGrade(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setErrorCode(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setRejectionCode(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setXmlUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSessionLineTimeKey(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTimeModified(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcSpokenLine entity, long rowId) {
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so an insert that returns row 42 leaves
        // the entity with spokenLineId 42.
        entity.setSpokenLineId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcSpokenLine entity) {
        // Returns null for a null entity, and also for an entity whose id was never set.
        if(entity != null) {
            return entity.getSpokenLineId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports the entity as mutable, which the setter-based readEntity and
        // updateKeyAfterInsert depend on.
        return true;
    }
    
    /** Internal query to resolve the "spokenLines" to-many relationship of EcActivityProgress. */
    public List<EcSpokenLine> _queryEcActivityProgress_SpokenLines(Long activityProgressId) {
        // The build runs under the DAO's lock, so concurrent first callers create only one shared
        // Query.
        synchronized (this) {
            if (ecActivityProgress_SpokenLinesQuery == null) {
                QueryBuilder<EcSpokenLine> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real id is supplied on each call
                // through setParameter.
                queryBuilder.where(Properties.ActivityProgressId.eq(null));
                queryBuilder.orderRaw("LINE_ID ASC");
                ecActivityProgress_SpokenLinesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by the calling thread, so setting its parameter
        // does not disturb other threads that use the shared query.
        Query<EcSpokenLine> query = ecActivityProgress_SpokenLinesQuery.forCurrentThread();
        query.setParameter(0, activityProgressId);
        // With activityProgressId 5, this returns every row whose ACTIVITY_PROGRESS_ID is 5,
        // lowest LINE_ID first, or an empty list if none match; the index created in createTable
        // serves this lookup.
        return query.list();
    }

}
