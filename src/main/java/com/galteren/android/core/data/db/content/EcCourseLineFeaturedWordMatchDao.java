/*
 * Maps EcCourseLineFeaturedWordMatch to its table in the same way as the dialog-match DAO above,
 * and also hands its DaoSession to every entity it attaches. That session is what lets an entity
 * load its word through getEcWord and call delete, update and refresh on itself. The table gets
 * two indexes, one on (COURSE_ID, LINE_ID) and one on DIALOG_ID. The Properties ordinals, the
 * CREATE TABLE column order, the 1-based bind positions and the 0-based cursor offsets must all
 * change together.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EC_COURSE_LINE_FEATURED_WORD_MATCH".
*/
public class EcCourseLineFeaturedWordMatchDao extends AbstractDao<EcCourseLineFeaturedWordMatch, Long> {

    public static final String TABLENAME = "EC_COURSE_LINE_FEATURED_WORD_MATCH";

    /**
     * Properties of entity EcCourseLineFeaturedWordMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; each ordinal equals the column's cursor offset, so the
         * ordinals must follow the CREATE TABLE order.
         */
        public final static Property CourseLineFeaturedWordMatchId = new Property(0, Long.class, "courseLineFeaturedWordMatchId", true, "COURSE_LINE_FEATURED_WORD_MATCH_ID");
        public final static Property CourseId = new Property(1, Long.class, "courseId", false, "COURSE_ID");
        public final static Property DialogId = new Property(2, Long.class, "dialogId", false, "DIALOG_ID");
        public final static Property LineId = new Property(3, Long.class, "lineId", false, "LINE_ID");
        /**
         * WORD_ID is the key that the entity's getEcWord loads through EcWordDao; WORD_HEAD_ID and
         * WORD_ROOT_ID are plain columns with no relation in this code.
         */
        public final static Property WordId = new Property(4, Long.class, "wordId", false, "WORD_ID");
        public final static Property WordHeadId = new Property(5, Long.class, "wordHeadId", false, "WORD_HEAD_ID");
        public final static Property WordRootId = new Property(6, Long.class, "wordRootId", false, "WORD_ROOT_ID");
        public final static Property Sequence = new Property(7, Integer.class, "sequence", false, "SEQUENCE");
    };

    /**
     * Stays null when the config-only constructor is used. Entities attached in that case get a
     * null session, so their getEcWord throws DaoException once it needs a load, and delete,
     * update and refresh throw as well.
     */
    private DaoSession daoSession;

    public EcCourseLineFeaturedWordMatchDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps the session so that attachEntity can pass it on to each entity.
     */
    public EcCourseLineFeaturedWordMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix applies to the table and to both indexes, so repeating the call on an
        // existing schema is harmless only when ifNotExists is true.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT gives each row inserted with a NULL key a new id that is never reused from
        // a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "'EC_COURSE_LINE_FEATURED_WORD_MATCH' (" + //
                "'COURSE_LINE_FEATURED_WORD_MATCH_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: courseLineFeaturedWordMatchId
                "'COURSE_ID' INTEGER,"  + // 1: courseId
                "'DIALOG_ID' INTEGER,"  + // 2: dialogId
                "'LINE_ID' INTEGER,"  + // 3: lineId
                "'WORD_ID' INTEGER,"  + // 4: wordId
                "'WORD_HEAD_ID' INTEGER,"  + // 5: wordHeadId
                "'WORD_ROOT_ID' INTEGER,"  + // 6: wordRootId
                "'SEQUENCE' INTEGER);"); // 7: sequence
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_COURSE_ID_LINE_ID ON EC_COURSE_LINE_FEATURED_WORD_MATCH" +
                " (COURSE_ID,LINE_ID);");
        // This second index exists because a filter on DIALOG_ID alone cannot use the composite
        // index above, whose first column is COURSE_ID.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_DIALOG_ID ON EC_COURSE_LINE_FEATURED_WORD_MATCH" +
                " (DIALOG_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Uses the same quoted table name as createTable; with ifExists false, dropping a missing
        // table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_COURSE_LINE_FEATURED_WORD_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcCourseLineFeaturedWordMatch entity) {
        // Clearing matters because the statement is reused and null fields skip their bind;
        // without it, an earlier entity's value would be written in place of NULL.
        stmt.clearBindings();
 
        Long courseLineFeaturedWordMatchId = entity.getCourseLineFeaturedWordMatchId();
        if (courseLineFeaturedWordMatchId != null) {
            stmt.bindLong(1, courseLineFeaturedWordMatchId);
        }
 
        Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(2, courseId);
        }
 
        Long dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindLong(3, dialogId);
        }
 
        Long lineId = entity.getLineId();
        if (lineId != null) {
            stmt.bindLong(4, lineId);
        }
 
        // A null wordId is stored as NULL, and getEcWord on such a row then returns null without
        // querying.
        Long wordId = entity.getWordId();
        if (wordId != null) {
            stmt.bindLong(5, wordId);
        }
 
        Long wordHeadId = entity.getWordHeadId();
        if (wordHeadId != null) {
            stmt.bindLong(6, wordHeadId);
        }
 
        Long wordRootId = entity.getWordRootId();
        if (wordRootId != null) {
            stmt.bindLong(7, wordRootId);
        }
 
        // The Integer widens to long here, and readEntity reads it back with getInt.
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            stmt.bindLong(8, sequence);
        }
    }

    /**
     * Runs after each entity is read or inserted through this DAO.
     */
    @Override
    protected void attachEntity(EcCourseLineFeaturedWordMatch entity) {
        // The base class's attach step runs first; then the entity gets the session it needs for
        // getEcWord and its own delete, update and refresh calls.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset allows a joined cursor to place these columns later in the row; the key is at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcCourseLineFeaturedWordMatch readEntity(Cursor cursor, int offset) {
        // Cursor offset n corresponds to bind position n + 1 in bindValues, and every column is
        // checked with isNull so NULL returns as null rather than 0.
        EcCourseLineFeaturedWordMatch entity = new EcCourseLineFeaturedWordMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // courseLineFeaturedWordMatchId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // courseId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // dialogId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // lineId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // wordId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // wordHeadId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // wordRootId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // sequence
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcCourseLineFeaturedWordMatch entity, int offset) {
        // Refreshes in place without clearing the cached word. getEcWord still reloads it when it
        // is next called, because it compares the resolved key with wordId: for example, if wordId
        // changes from 5 to 9, the next call loads word 9.
        entity.setCourseLineFeaturedWordMatchId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDialogId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLineId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setWordId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setWordHeadId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setWordRootId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSequence(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcCourseLineFeaturedWordMatch entity, long rowId) {
        // Saves the id SQLite assigned into the entity, so that its delete and update calls target
        // the new row.
        entity.setCourseLineFeaturedWordMatchId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcCourseLineFeaturedWordMatch entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getCourseLineFeaturedWordMatchId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows rows of this table to be updated as well as inserted.
        return true;
    }

}
