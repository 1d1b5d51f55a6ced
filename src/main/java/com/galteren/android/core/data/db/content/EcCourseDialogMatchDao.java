/*
 * Maps EcCourseDialogMatch to the EC_COURSE_DIALOG_MATCH table through the AbstractDao base class.
 * createTable and dropTable manage the schema, bindValues copies an entity into a prepared
 * statement, and readKey and both readEntity methods rebuild it from a cursor. Four sequences must
 * stay in step: the Properties ordinals, the CREATE TABLE column order, the 1-based bind positions
 * and the 0-based cursor offsets. Adding or moving a column therefore means changing all four.
 * After an insert, updateKeyAfterInsert writes the new row id into the entity.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EC_COURSE_DIALOG_MATCH".
*/
public class EcCourseDialogMatchDao extends AbstractDao<EcCourseDialogMatch, Long> {

    public static final String TABLENAME = "EC_COURSE_DIALOG_MATCH";

    /**
     * Properties of entity EcCourseDialogMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, marked by the true argument; each ordinal is also the
         * column's cursor offset, so it must match the CREATE TABLE order.
         */
        public final static Property CourseDialogMatchId = new Property(0, Long.class, "courseDialogMatchId", true, "COURSE_DIALOG_MATCH_ID");
        public final static Property CourseId = new Property(1, Long.class, "courseId", false, "COURSE_ID");
        public final static Property CourseUnitId = new Property(2, Long.class, "courseUnitId", false, "COURSE_UNIT_ID");
        public final static Property DialogId = new Property(3, Long.class, "dialogId", false, "DIALOG_ID");
        public final static Property Sequence = new Property(4, Integer.class, "sequence", false, "SEQUENCE");
        /**
         * The three Boolean properties are stored as INTEGER 0 or 1, converted in bindValues and
         * readEntity.
         */
        public final static Property Watch = new Property(5, Boolean.class, "watch", false, "WATCH");
        public final static Property Learn = new Property(6, Boolean.class, "learn", false, "LEARN");
        public final static Property Speak = new Property(7, Boolean.class, "speak", false, "SPEAK");
    };

    public EcCourseDialogMatchDao(DaoConfig config) {
        super(config);
    }

    public EcCourseDialogMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both the table and its index; without it, a second call fails
        // because the objects already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite assign a fresh id, never reusing one from a deleted row,
        // whenever the key is inserted as NULL. The index on (COURSE_ID, DIALOG_ID) serves lookups
        // that filter on both columns or on COURSE_ID alone.
        db.execSQL("CREATE TABLE " + constraint + "'EC_COURSE_DIALOG_MATCH' (" + //
                "'COURSE_DIALOG_MATCH_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: courseDialogMatchId
                "'COURSE_ID' INTEGER,"  + // 1: courseId
                "'COURSE_UNIT_ID' INTEGER,"  + // 2: courseUnitId
                "'DIALOG_ID' INTEGER,"  + // 3: dialogId
                "'SEQUENCE' INTEGER,"  + // 4: sequence
                "'WATCH' INTEGER,"  + // 5: watch
                "'LEARN' INTEGER,"  + // 6: learn
                "'SPEAK' INTEGER);"); // 7: speak
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_DIALOG_MATCH_COURSE_ID_DIALOG_ID ON EC_COURSE_DIALOG_MATCH" +
                " (COURSE_ID,DIALOG_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_COURSE_DIALOG_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcCourseDialogMatch entity) {
        // The statement is reused, and a null field skips its bind, so without clearing, a null
        // would silently carry over the previous entity's value.
        stmt.clearBindings();
 
        // A null key leaves parameter 1 unbound, so it is inserted as NULL and SQLite picks the
        // id.
        Long courseDialogMatchId = entity.getCourseDialogMatchId();
        if (courseDialogMatchId != null) {
            stmt.bindLong(1, courseDialogMatchId);
        }
 
        Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(2, courseId);
        }
 
        Long courseUnitId = entity.getCourseUnitId();
        if (courseUnitId != null) {
            stmt.bindLong(3, courseUnitId);
        }
 
        Long dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindLong(4, dialogId);
        }
 
        // The Integer widens to long for bindLong; readEntity narrows it back with getInt.
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            stmt.bindLong(5, sequence);
        }
 
        Boolean watch = entity.getWatch();
        if (watch != null) {
            // True binds 1 and false binds 0; readEntity reads any nonzero value as true, so a
            // stored 2 would also come back true.
            stmt.bindLong(6, watch ? 1L: 0L);
        }
 
        Boolean learn = entity.getLearn();
        if (learn != null) {
            stmt.bindLong(7, learn ? 1L: 0L);
        }
 
        Boolean speak = entity.getSpeak();
        if (speak != null) {
            stmt.bindLong(8, speak ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway through a joined cursor; the key
        // sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcCourseDialogMatch readEntity(Cursor cursor, int offset) {
        // Cursor offset n corresponds to bind position n + 1 in bindValues. Each column is tested
        // with isNull first, so a NULL comes back as null rather than 0 or false.
        EcCourseDialogMatch entity = new EcCourseDialogMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // courseDialogMatchId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // courseId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // courseUnitId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // dialogId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sequence
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // watch
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // learn
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // speak
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcCourseDialogMatch entity, int offset) {
        // Overwrites an existing instance in place, using the same column mapping as the
        // constructor call above.
        entity.setCourseDialogMatchId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCourseUnitId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDialogId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSequence(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setWatch(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setLearn(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setSpeak(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcCourseDialogMatch entity, long rowId) {
        // Stores the id SQLite assigned, so later update and delete calls on this instance find
        // the row; the returned value becomes the entity's key.
        entity.setCourseDialogMatchId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcCourseDialogMatch entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getCourseDialogMatchId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class to update rows of this table as well as insert
        // them.
        return true;
    }

}
