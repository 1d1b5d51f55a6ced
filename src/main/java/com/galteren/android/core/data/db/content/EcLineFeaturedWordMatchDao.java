/*
 * Maps rows of EC_LINE_FEATURED_WORD_MATCH, each linking a line id to a word id at a sequence, to
 * EcLineFeaturedWordMatch objects through greenDAO's AbstractDao. Column positions in createTable,
 * bindValues and both readEntity methods follow the Properties ordinals 0 to 3. attachEntity gives
 * each entity passing through it the session that its getEcWord lookup needs.
 * _queryEcLine_LineFeaturedWordMatches supplies EcLine.getLineFeaturedWordMatches, which caches
 * the list in the line until resetLineFeaturedWordMatches is called.
 */
package com.galteren.android.core.data.db.content;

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
 * DAO for table "EC_LINE_FEATURED_WORD_MATCH".
*/
public class EcLineFeaturedWordMatchDao extends AbstractDao<EcLineFeaturedWordMatch, Long> {

    public static final String TABLENAME = "EC_LINE_FEATURED_WORD_MATCH";

    /**
     * Properties of entity EcLineFeaturedWordMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag; readKey, getKey and updateKeyAfterInsert all work
         * on this column.
         */
        public final static Property LineFeaturedWordMatchId = new Property(0, Long.class, "lineFeaturedWordMatchId", true, "LINE_FEATURED_WORD_MATCH_ID");
        public final static Property LineId = new Property(1, Long.class, "lineId", false, "LINE_ID");
        public final static Property WordId = new Property(2, Long.class, "wordId", false, "WORD_ID");
        public final static Property Sequence = new Property(3, Integer.class, "sequence", false, "SEQUENCE");
    };

    /**
     * Null when the one-argument constructor is used, so entities stay detached and getEcWord
     * throws DaoException when it needs to load a word.
     */
    private DaoSession daoSession;

    /**
     * Built on the first per-line lookup and shared by all later calls.
     */
    private Query<EcLineFeaturedWordMatch> ecLine_LineFeaturedWordMatchesQuery;

    public EcLineFeaturedWordMatchDao(DaoConfig config) {
        super(config);
    }

    public EcLineFeaturedWordMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix applies to the table and to its LINE_ID index alike; that index backs the
        // per-line lookup below.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite assigns ids larger than any it has used in this table, so ids
        // of deleted matches are not handed out again.
        db.execSQL("CREATE TABLE " + constraint + "'EC_LINE_FEATURED_WORD_MATCH' (" + //
                "'LINE_FEATURED_WORD_MATCH_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: lineFeaturedWordMatchId
                "'LINE_ID' INTEGER,"  + // 1: lineId
                "'WORD_ID' INTEGER,"  + // 2: wordId
                "'SEQUENCE' INTEGER);"); // 3: sequence
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_LINE_FEATURED_WORD_MATCH_LINE_ID ON EC_LINE_FEATURED_WORD_MATCH" +
                " (LINE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_LINE_FEATURED_WORD_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcLineFeaturedWordMatch entity) {
        // Clearing first makes each null field skipped below land as NULL instead of the value
        // bound for the previous entity.
        stmt.clearBindings();
 
        Long lineFeaturedWordMatchId = entity.getLineFeaturedWordMatchId();
        if (lineFeaturedWordMatchId != null) {
            // Bind position is ordinal plus one. A null id left unbound gets its value from SQLite
            // on insert.
            stmt.bindLong(1, lineFeaturedWordMatchId);
        }
 
        Long lineId = entity.getLineId();
        if (lineId != null) {
            stmt.bindLong(2, lineId);
        }
 
        Long wordId = entity.getWordId();
        if (wordId != null) {
            stmt.bindLong(3, wordId);
        }
 
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            // sequence has ordinal 3, so it binds at position 4 and is read back at offset + 3.
            stmt.bindLong(4, sequence);
        }
    }

    @Override
    protected void attachEntity(EcLineFeaturedWordMatch entity) {
        super.attachEntity(entity);
        // Without this session, getEcWord cannot load the word and throws DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key column so the base class can get a row's key before building the
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcLineFeaturedWordMatch readEntity(Cursor cursor, int offset) {
        // A NULL column becomes null rather than 0; for example, a row with NULL WORD_ID gives a
        // null wordId, and getEcWord then returns null without loading a word.
        EcLineFeaturedWordMatch entity = new EcLineFeaturedWordMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // lineFeaturedWordMatchId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // lineId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // wordId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // sequence
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcLineFeaturedWordMatch entity, int offset) {
        // Refills an existing instance in place; its column layout must match the constructing
        // readEntity above.
        entity.setLineFeaturedWordMatchId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLineId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setWordId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSequence(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcLineFeaturedWordMatch entity, long rowId) {
        // rowId is the AUTOINCREMENT key SQLite gave the new row; storing it back lets later
        // update, delete or refresh find that row.
        entity.setLineFeaturedWordMatchId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcLineFeaturedWordMatch entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getLineFeaturedWordMatchId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True, since updateKeyAfterInsert and the in-place readEntity write into the entity
        // through its setters.
        return true;
    }
    
    /** Internal query to resolve the "lineFeaturedWordMatches" to-many relationship of EcLine. */
    public List<EcLineFeaturedWordMatch> _queryEcLine_LineFeaturedWordMatches(Long lineId) {
        // Synchronized only around the one-time build, so concurrent first calls produce a single
        // shared query.
        synchronized (this) {
            if (ecLine_LineFeaturedWordMatchesQuery == null) {
                QueryBuilder<EcLineFeaturedWordMatch> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder at parameter index 0, which is filled with the
                // line id below.
                queryBuilder.where(Properties.LineId.eq(null));
                // Ascending SEQUENCE is the order EcLine receives; SQLite sorts NULL sequences
                // first.
                queryBuilder.orderRaw("SEQUENCE ASC");
                ecLine_LineFeaturedWordMatchesQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy of the query, so binding the line id here does not disturb
        // other threads.
        Query<EcLineFeaturedWordMatch> query = ecLine_LineFeaturedWordMatchesQuery.forCurrentThread();
        query.setParameter(0, lineId);
        return query.list();
    }

}
