/*
 * Maps EcCourse objects to the EC_COURSE table for greenDAO. createTable and dropTable manage the
 * schema, bindValues writes an entity's eight fields into a statement, and the two readEntity
 * methods rebuild or refill a course from a cursor row. The Properties ordinals, CREATE TABLE
 * columns, bind indices and cursor offsets share one order, with each bind index equal to the
 * ordinal plus one. A new column must therefore be added to all of them at the same position. The
 * course ID serves directly as the SQLite rowid, and no session is stored or attached to entities.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EC_COURSE".
*/
public class EcCourseDao extends AbstractDao<EcCourse, Long> {

    public static final String TABLENAME = "EC_COURSE";

    /**
     * Properties of entity EcCourse.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primitive key; DialogCount, ordinal 6, is bound at index 7 and read at
         * offset plus 6.
         */
        public final static Property CourseId = new Property(0, long.class, "courseId", true, "COURSE_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property ThumbnailUrl = new Property(3, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property Language = new Property(4, String.class, "language", false, "LANGUAGE");
        public final static Property ClassId = new Property(5, Long.class, "classId", false, "CLASS_ID");
        public final static Property DialogCount = new Property(6, Integer.class, "dialogCount", false, "DIALOG_COUNT");
        public final static Property TimeFetchTimestamp = new Property(7, Long.class, "timeFetchTimestamp", false, "TIME_FETCH_TIMESTAMP");
    };

    public EcCourseDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session is passed to the base class only; EcCourse has no session setter to receive it.
     */
    public EcCourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix makes CREATE TABLE fail if EC_COURSE already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_COURSE' (" + //
                "'COURSE_ID' INTEGER PRIMARY KEY NOT NULL ,"  + // 0: courseId
                "'TITLE' TEXT,"  + // 1: title
                "'DESCRIPTION' TEXT,"  + // 2: description
                "'THUMBNAIL_URL' TEXT,"  + // 3: thumbnailUrl
                "'LANGUAGE' TEXT,"  + // 4: language
                "'CLASS_ID' INTEGER,"  + // 5: classId
                "'DIALOG_COUNT' INTEGER,"  + // 6: dialogCount
                "'TIME_FETCH_TIMESTAMP' INTEGER);"); // 7: timeFetchTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_COURSE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcCourse entity) {
        // Cleared first so that a skipped nullable field binds NULL rather than the previous
        // course's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCourseId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(4, thumbnailUrl);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(5, language);
        }
 
        Long classId = entity.getClassId();
        if (classId != null) {
            stmt.bindLong(6, classId);
        }
 
        Integer dialogCount = entity.getDialogCount();
        if (dialogCount != null) {
            // bindLong widens the Integer; readEntity narrows it back with getInt.
            stmt.bindLong(7, dialogCount);
        }
 
        Long timeFetchTimestamp = entity.getTimeFetchTimestamp();
        if (timeFetchTimestamp != null) {
            stmt.bindLong(8, timeFetchTimestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // COURSE_ID is NOT NULL, so no null test is made.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcCourse readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull before its getter; for example, a NULL
        // CLASS_ID at offset plus 5 gives a null classId without getLong being called.
        EcCourse entity = new EcCourse( //
            cursor.getLong(offset + 0), // courseId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thumbnailUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // language
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // classId
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // dialogCount
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // timeFetchTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcCourse entity, int offset) {
        // Refills an existing course using the same offsets as the constructor form; a change to
        // one must be copied to the other.
        entity.setCourseId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbnailUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLanguage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setClassId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDialogCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTimeFetchTimestamp(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcCourse entity, long rowId) {
        // COURSE_ID is an INTEGER PRIMARY KEY, SQLite's rowid alias, so rowId matches the bound
        // courseId; for example, course 7 yields rowId 7.
        entity.setCourseId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcCourse entity) {
        // A null course gives a null key rather than throwing.
        if(entity != null) {
            return entity.getCourseId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Declares courses mutable to the base DAO, which fits the setters used by the refilling
        // readEntity.
        return true;
    }

}
