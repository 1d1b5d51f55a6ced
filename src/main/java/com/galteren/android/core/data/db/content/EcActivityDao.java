/*
 * Maps EcActivity objects to the EC_ACTIVITY table for greenDAO: it creates and drops the table,
 * binds fields into statements and rebuilds objects from cursor rows. The bind index is the
 * property ordinal plus one, and the cursor offset is the ordinal itself; TYPE_ID, ordinal 1, is
 * bound at 2 and read at offset plus 1. It stores no session and attaches nothing to entities.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EC_ACTIVITY".
*/
public class EcActivityDao extends AbstractDao<EcActivity, Long> {

    public static final String TABLENAME = "EC_ACTIVITY";

    /**
     * Properties of entity EcActivity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property ActivityId = new Property(0, long.class, "activityId", true, "ACTIVITY_ID");
        public final static Property TypeId = new Property(1, Integer.class, "typeId", false, "TYPE_ID");
        public final static Property DialogId = new Property(2, Long.class, "dialogId", false, "DIALOG_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
    };

    public EcActivityDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class; this DAO stores none and does not override
     * attachEntity.
     */
    public EcActivityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without the prefix, creating a table that already exists fails with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_ACTIVITY' (" + //
                "'ACTIVITY_ID' INTEGER PRIMARY KEY NOT NULL ,"  + // 0: activityId
                "'TYPE_ID' INTEGER,"  + // 1: typeId
                "'DIALOG_ID' INTEGER,"  + // 2: dialogId
                "'NAME' TEXT);"); // 3: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_ACTIVITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcActivity entity) {
        // Clearing first means a null typeId, dialogId or name leaves its parameter NULL instead
        // of the value bound for an earlier entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getActivityId());
 
        Integer typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindLong(2, typeId);
        }
 
        Long dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindLong(3, dialogId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so it is read without a null test.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcActivity readEntity(Cursor cursor, int offset) {
        // Builds through the four-argument constructor; nullable columns go through isNull so that
        // NULL comes back as null.
        EcActivity entity = new EcActivity( //
            cursor.getLong(offset + 0), // activityId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // typeId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // dialogId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcActivity entity, int offset) {
        // Must read the same offsets as the constructor form above.
        entity.setActivityId(cursor.getLong(offset + 0));
        entity.setTypeId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDialogId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcActivity entity, long rowId) {
        // ACTIVITY_ID is an INTEGER PRIMARY KEY and therefore the rowid, so rowId equals the
        // activityId that was bound.
        entity.setActivityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcActivity entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getActivityId();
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
