/*
 * Maps EcLearnedWord to the EC_LEARNED_WORD SQLite table for greenDAO's AbstractDao and serves the
 * query behind EcLearnedLine.getLearnedWords, which loads one line's answers. Unlike
 * EcLearnedLineDao, it neither keeps the session nor attaches it to entities, since EcLearnedWord
 * has no relations or active methods. Properties ordinals fix the column order across createTable,
 * bindValues and both readEntity methods.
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
 * DAO for table "EC_LEARNED_WORD".
*/
public class EcLearnedWordDao extends AbstractDao<EcLearnedWord, Long> {

    public static final String TABLENAME = "EC_LEARNED_WORD";

    /**
     * Properties of entity EcLearnedWord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset + n and statement parameter n + 1; for example, State
         * is ordinal 6, read at offset + 6 and bound as parameter 7.
         */
        public final static Property LearnedWordId = new Property(0, Long.class, "learnedWordId", true, "LEARNED_WORD_ID");
        public final static Property LearnedLineId = new Property(1, Long.class, "learnedLineId", false, "LEARNED_LINE_ID");
        public final static Property WordId = new Property(2, Long.class, "wordId", false, "WORD_ID");
        public final static Property WordInstanceId = new Property(3, Long.class, "wordInstanceId", false, "WORD_INSTANCE_ID");
        public final static Property WordHeadId = new Property(4, Long.class, "wordHeadId", false, "WORD_HEAD_ID");
        public final static Property WordRootId = new Property(5, Long.class, "wordRootId", false, "WORD_ROOT_ID");
        public final static Property State = new Property(6, Integer.class, "state", false, "STATE");
        public final static Property IncorrectAnswer = new Property(7, String.class, "incorrectAnswer", false, "INCORRECT_ANSWER");
        public final static Property TimeModified = new Property(8, Long.class, "timeModified", false, "TIME_MODIFIED");
    };

    /**
     * Built lazily and shared by all threads; each call takes a thread-local copy.
     */
    private Query<EcLearnedWord> ecLearnedLine_LearnedWordsQuery;

    public EcLearnedWordDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class; no entity of this DAO receives it.
     */
    public EcLearnedWordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index are skipped when they already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column but the key may be NULL, so a row can exist without a line, word or state;
        // the index on LEARNED_LINE_ID backs the per-line query below.
        db.execSQL("CREATE TABLE " + constraint + "'EC_LEARNED_WORD' (" + //
                "'LEARNED_WORD_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: learnedWordId
                "'LEARNED_LINE_ID' INTEGER,"  + // 1: learnedLineId
                "'WORD_ID' INTEGER,"  + // 2: wordId
                "'WORD_INSTANCE_ID' INTEGER,"  + // 3: wordInstanceId
                "'WORD_HEAD_ID' INTEGER,"  + // 4: wordHeadId
                "'WORD_ROOT_ID' INTEGER,"  + // 5: wordRootId
                "'STATE' INTEGER,"  + // 6: state
                "'INCORRECT_ANSWER' TEXT,"  + // 7: incorrectAnswer
                "'TIME_MODIFIED' INTEGER);"); // 8: timeModified
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_LEARNED_WORD_LEARNED_LINE_ID ON EC_LEARNED_WORD" +
                " (LEARNED_LINE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes the table's index with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_LEARNED_WORD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcLearnedWord entity) {
        // Clearing first matters because the statement is reused: a null field skips its bind and
        // must end up NULL, not the previous row's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the next AUTOINCREMENT id on
        // insert.
        Long learnedWordId = entity.getLearnedWordId();
        if (learnedWordId != null) {
            stmt.bindLong(1, learnedWordId);
        }
 
        Long learnedLineId = entity.getLearnedLineId();
        if (learnedLineId != null) {
            stmt.bindLong(2, learnedLineId);
        }
 
        Long wordId = entity.getWordId();
        if (wordId != null) {
            stmt.bindLong(3, wordId);
        }
 
        Long wordInstanceId = entity.getWordInstanceId();
        if (wordInstanceId != null) {
            stmt.bindLong(4, wordInstanceId);
        }
 
        Long wordHeadId = entity.getWordHeadId();
        if (wordHeadId != null) {
            stmt.bindLong(5, wordHeadId);
        }
 
        Long wordRootId = entity.getWordRootId();
        if (wordRootId != null) {
            stmt.bindLong(6, wordRootId);
        }
 
        // A null state is stored as NULL and reads back as null, which EcLearnedLine.isCompleted
        // treats as not correct.
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(7, state);
        }
 
        String incorrectAnswer = entity.getIncorrectAnswer();
        if (incorrectAnswer != null) {
            stmt.bindString(8, incorrectAnswer);
        }
 
        Long timeModified = entity.getTimeModified();
        if (timeModified != null) {
            stmt.bindLong(9, timeModified);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcLearnedWord readEntity(Cursor cursor, int offset) {
        // All nine columns are nullable, so each read checks isNull first; getLong and getInt
        // return primitives and cannot give null.
        EcLearnedWord entity = new EcLearnedWord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // learnedWordId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // learnedLineId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // wordId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // wordInstanceId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // wordHeadId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // wordRootId
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // state
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // incorrectAnswer
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // timeModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcLearnedWord entity, int offset) {
        // Overwrites every field of the given instance in place, nulls included, so no field keeps
        // an old value after a refresh.
        entity.setLearnedWordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLearnedLineId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setWordId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setWordInstanceId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setWordHeadId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setWordRootId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setState(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIncorrectAnswer(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTimeModified(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcLearnedWord entity, long rowId) {
        // Copies the row id into the entity after insert so later update and delete find the same
        // row.
        entity.setLearnedWordId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcLearnedWord entity) {
        if(entity != null) {
            return entity.getLearnedWordId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because the key can be set after insert.
        return true;
    }
    
    /** Internal query to resolve the "learnedWords" to-many relationship of EcLearnedLine. */
    public List<EcLearnedWord> _queryEcLearnedLine_LearnedWords(Long learnedLineId) {
        // The DAO's monitor guards the build so the shared query is created only once.
        synchronized (this) {
            if (ecLearnedLine_LearnedWordsQuery == null) {
                QueryBuilder<EcLearnedWord> queryBuilder = queryBuilder();
                // eq(null) only sets up parameter 0; the learned line id is bound on each call.
                queryBuilder.where(Properties.LearnedLineId.eq(null));
                // EcLearnedLine.findLearnedWord returns the first match in this list, so when two
                // rows are for the same word, the one with the lower LEARNED_WORD_ID wins.
                queryBuilder.orderRaw("LEARNED_WORD_ID ASC");
                ecLearnedLine_LearnedWordsQuery = queryBuilder.build();
            }
        }
        // The per-thread copy lets setParameter run without racing other threads that use the same
        // query.
        Query<EcLearnedWord> query = ecLearnedLine_LearnedWordsQuery.forCurrentThread();
        query.setParameter(0, learnedLineId);
        // Returns an empty list when the line has no answers; EcLearnedLine caches this list until
        // resetLearnedWords is called.
        return query.list();
    }

}
