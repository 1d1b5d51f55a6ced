/*
 * Maps EcRoleType entities to the two-column EC_ROLE_TYPE table with the same scheme as the other
 * DAOs here: Properties ordinals, CREATE TABLE columns, bind indexes and cursor offsets all follow
 * one order. It keeps no session and does not override attachEntity, so its entities remain plain
 * objects. Keys are usually supplied by the caller, since the key column has no AUTOINCREMENT.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EC_ROLE_TYPE".
*/
public class EcRoleTypeDao extends AbstractDao<EcRoleType, Long> {

    public static final String TABLENAME = "EC_ROLE_TYPE";

    /**
     * Properties of entity EcRoleType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Primary key at position 0, read by readKey and the first constructor argument.
         */
        public final static Property RoleTypeId = new Property(0, Long.class, "roleTypeId", true, "ROLE_TYPE_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    };

    public EcRoleTypeDao(DaoConfig config) {
        super(config);
    }

    public EcRoleTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists turns the create into a no-op on an existing table; otherwise execSQL
        // throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_ROLE_TYPE' (" + //
                "'ROLE_TYPE_ID' INTEGER PRIMARY KEY ,"  + // 0: roleTypeId
                "'NAME' TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_ROLE_TYPE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcRoleType entity) {
        // Clears values left from the previous entity so a null name is stored as NULL.
        stmt.clearBindings();
 
        Long roleTypeId = entity.getRoleTypeId();
        // A null roleTypeId leaves slot 1 unbound so SQLite picks the key on insert.
        if (roleTypeId != null) {
            stmt.bindLong(1, roleTypeId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity in the cursor, so it is read at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcRoleType readEntity(Cursor cursor, int offset) {
        // Null checks keep SQL NULL as null instead of 0 or an empty value.
        EcRoleType entity = new EcRoleType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // roleTypeId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcRoleType entity, int offset) {
        // Refills an existing object in place, column for column as the constructor form above.
        entity.setRoleTypeId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcRoleType entity, long rowId) {
        // After an insert the row id becomes the entity's id, matching what SQLite stored in
        // ROLE_TYPE_ID.
        entity.setRoleTypeId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcRoleType entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getRoleTypeId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true permits update() on this table.
        return true;
    }

}
