/*
 * Maps EcSpokenWord objects to the EC_SPOKEN_WORD table through greenDAO's AbstractDao. The base
 * class calls bindValues when writing, readKey and readEntity when loading, and
 * updateKeyAfterInsert after an insert. Column positions follow the Properties ordinals
 * everywhere: the CREATE TABLE order, bind index ordinal + 1 and cursor index offset + ordinal.
 * Only the key and SPOKEN_LINE_ID are nullable; the other seven columns are NOT NULL and handled
 * as primitives. _queryEcSpokenLine_SpokenWords returns one line's words in SEQUENCE order, using
 * a query compiled once and copied for each thread.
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
 * DAO for table "EC_SPOKEN_WORD".
*/
public class EcSpokenWordDao extends AbstractDao<EcSpokenWord, Long> {

    public static final String TABLENAME = "EC_SPOKEN_WORD";

    /**
     * Properties of entity EcSpokenWord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Seven properties have primitive types matching NOT NULL columns; only SpokenWordId, the
         * key, and SpokenLineId are wrappers.
         */
        public final static Property SpokenWordId = new Property(0, Long.class, "spokenWordId", true, "SPOKEN_WORD_ID");
        public final static Property SpokenLineId = new Property(1, Long.class, "spokenLineId", false, "SPOKEN_LINE_ID");
        public final static Property WordInstanceId = new Property(2, long.class, "wordInstanceId", false, "WORD_INSTANCE_ID");
        public final static Property WordRootId = new Property(3, long.class, "wordRootId", false, "WORD_ROOT_ID");
        public final static Property Sequence = new Property(4, int.class, "sequence", false, "SEQUENCE");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property Evaluation = new Property(6, int.class, "evaluation", false, "EVALUATION");
        public final static Property StartTime = new Property(7, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(8, long.class, "endTime", false, "END_TIME");
    };

    /**
     * Built on first use by _queryEcSpokenLine_SpokenWords and then reused; its first assignment
     * happens under the DAO's lock.
     */
    private Query<EcSpokenWord> ecSpokenLine_SpokenWordsQuery;

    public EcSpokenWordDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class; this DAO keeps no reference to it and does not
     * override attachEntity.
     */
    public EcSpokenWordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix applies to both the table and its index, so with ifNotExists true, running
        // this again on an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_SPOKEN_WORD' (" + //
                "'SPOKEN_WORD_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: spokenWordId
                "'SPOKEN_LINE_ID' INTEGER,"  + // 1: spokenLineId
                "'WORD_INSTANCE_ID' INTEGER NOT NULL,"  + // 2: wordInstanceId
                "'WORD_ROOT_ID' INTEGER NOT NULL,"  + // 3: wordRootId
                "'SEQUENCE' INTEGER NOT NULL,"  + // 4: sequence
                "'STATUS' INTEGER NOT NULL,"  + // 5: status
                "'EVALUATION' INTEGER NOT NULL,"  + // 6: evaluation
                "'START_TIME' INTEGER NOT NULL,"  + // 7: startTime
                "'END_TIME' INTEGER NOT NULL);"); // 8: endTime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_SPOKEN_WORD_SPOKEN_LINE_ID ON EC_SPOKEN_WORD" +
                " (SPOKEN_LINE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops IDX_EC_SPOKEN_WORD_SPOKEN_LINE_ID together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_SPOKEN_WORD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcSpokenWord entity) {
        // Resets the reused statement so that a null spokenWordId or spokenLineId ends up as SQL
        // NULL, not as a value left from an earlier entity.
        stmt.clearBindings();
 
        Long spokenWordId = entity.getSpokenWordId();
        if (spokenWordId != null) {
            stmt.bindLong(1, spokenWordId);
        }
 
        Long spokenLineId = entity.getSpokenLineId();
        if (spokenLineId != null) {
            stmt.bindLong(2, spokenLineId);
        }
        // The remaining seven values are bound unconditionally; int fields such as sequence are
        // widened to long for bindLong.
        stmt.bindLong(3, entity.getWordInstanceId());
        stmt.bindLong(4, entity.getWordRootId());
        stmt.bindLong(5, entity.getSequence());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getEvaluation());
        stmt.bindLong(8, entity.getStartTime());
        stmt.bindLong(9, entity.getEndTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the slice at offset; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcSpokenWord readEntity(Cursor cursor, int offset) {
        // Only offsets 0 and 1 are null-checked; the seven NOT NULL columns are read directly into
        // primitives.
        EcSpokenWord entity = new EcSpokenWord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // spokenWordId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // spokenLineId
            cursor.getLong(offset + 2), // wordInstanceId
            cursor.getLong(offset + 3), // wordRootId
            cursor.getInt(offset + 4), // sequence
            cursor.getInt(offset + 5), // status
            cursor.getInt(offset + 6), // evaluation
            cursor.getLong(offset + 7), // startTime
            cursor.getLong(offset + 8) // endTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcSpokenWord entity, int offset) {
        // Refills an existing instance in place, with the same order and null handling as the
        // constructor form.
        entity.setSpokenWordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSpokenLineId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setWordInstanceId(cursor.getLong(offset + 2));
        entity.setWordRootId(cursor.getLong(offset + 3));
        entity.setSequence(cursor.getInt(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setEvaluation(cursor.getInt(offset + 6));
        entity.setStartTime(cursor.getLong(offset + 7));
        entity.setEndTime(cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcSpokenWord entity, long rowId) {
        // SPOKEN_WORD_ID is an INTEGER PRIMARY KEY and so is SQLite's rowid: row id 9 becomes
        // spokenWordId 9.
        entity.setSpokenWordId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcSpokenWord entity) {
        // Returns null for a null entity or for one whose id was never set.
        if(entity != null) {
            return entity.getSpokenWordId();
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
    
    /** Internal query to resolve the "spokenWords" to-many relationship of EcSpokenLine. */
    public List<EcSpokenWord> _queryEcSpokenLine_SpokenWords(Long spokenLineId) {
        // The build runs under the DAO's lock, so concurrent first callers share a single Query.
        synchronized (this) {
            if (ecSpokenLine_SpokenWordsQuery == null) {
                QueryBuilder<EcSpokenWord> queryBuilder = queryBuilder();
                // eq(null) reserves parameter slot 0, which each call fills through setParameter.
                queryBuilder.where(Properties.SpokenLineId.eq(null));
                queryBuilder.orderRaw("SEQUENCE ASC");
                ecSpokenLine_SpokenWordsQuery = queryBuilder.build();
            }
        }
        // A per-thread copy, so setting its parameter cannot collide with other threads that use
        // the shared query.
        Query<EcSpokenWord> query = ecSpokenLine_SpokenWordsQuery.forCurrentThread();
        query.setParameter(0, spokenLineId);
        // With spokenLineId 3, this returns the rows whose SPOKEN_LINE_ID is 3, in ascending
        // SEQUENCE order, or an empty list if the line has no words; the SPOKEN_LINE_ID index
        // serves this lookup.
        return query.list();
    }

}
