/*
 * Maps EcEvent to the EC_EVENT SQLite table for greenDAO's AbstractDao, which does the generic
 * insert, load, update and delete work and calls back here to move values between an entity and a
 * statement or cursor. Column order is fixed by the Properties ordinals: ordinal n is cursor
 * column offset + n and statement parameter n + 1, so createTable, bindValues and both readEntity
 * methods must change together.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EC_EVENT".
*/
public class EcEventDao extends AbstractDao<EcEvent, Long> {

    public static final String TABLENAME = "EC_EVENT";

    /**
     * Properties of entity EcEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks EventId as the primary key; the last argument is the column name
         * used in SQL.
         */
        public final static Property EventId = new Property(0, Long.class, "eventId", true, "EVENT_ID");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Status = new Property(2, Integer.class, "status", false, "STATUS");
        public final static Property Payload = new Property(3, String.class, "payload", false, "PAYLOAD");
        public final static Property TimeCreated = new Property(4, Long.class, "timeCreated", false, "TIME_CREATED");
    };

    public EcEventDao(DaoConfig config) {
        super(config);
    }

    public EcEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the index, so with ifNotExists true a second call does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite never reuses the row id of a deleted row; the index leads
        // with ACCOUNT_ID, so it serves lookups by account alone or by account and status.
        db.execSQL("CREATE TABLE " + constraint + "'EC_EVENT' (" + //
                "'EVENT_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: eventId
                "'ACCOUNT_ID' INTEGER NOT NULL,"  + // 1: accountId
                "'STATUS' INTEGER,"  + // 2: status
                "'PAYLOAD' TEXT,"  + // 3: payload
                "'TIME_CREATED' INTEGER);"); // 4: timeCreated
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_EVENT_ACCOUNT_ID_STATUS ON EC_EVENT" +
                " (ACCOUNT_ID,STATUS);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops the table's index along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_EVENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcEvent entity) {
        // The statement is reused across rows, so old bindings are cleared first; any parameter
        // skipped below is then NULL.
        stmt.clearBindings();
 
        Long eventId = entity.getEventId();
        // A null id leaves the key NULL, so SQLite assigns one on insert.
        if (eventId != null) {
            stmt.bindLong(1, eventId);
        }
        // Bound unconditionally because the value cannot be null and the column is NOT NULL.
        stmt.bindLong(2, entity.getAccountId());
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(3, status);
        }
 
        String payload = entity.getPayload();
        if (payload != null) {
            stmt.bindString(4, payload);
        }
 
        Long timeCreated = entity.getTimeCreated();
        if (timeCreated != null) {
            stmt.bindLong(5, timeCreated);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcEvent readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first because getLong and getInt return
        // primitives and cannot give null; accountId needs no check.
        EcEvent entity = new EcEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // eventId
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // payload
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // timeCreated
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcEvent entity, int offset) {
        // Overwrites every field in place, nulls included, so a refresh leaves no stale values.
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPayload(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimeCreated(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcEvent entity, long rowId) {
        // Writes the row id back so later update or delete calls find the row.
        entity.setEventId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcEvent entity) {
        if(entity != null) {
            return entity.getEventId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because the entity's fields can be set, as updateKeyAfterInsert needs.
        return true;
    }

}
