/*
 * Maps EcLogin entities to the EC_LOGIN SQLite table for greenDAO's AbstractDao. The static
 * createTable and dropTable manage the schema, bindValues writes an entity into a prepared
 * statement by position, and readKey and both readEntity forms read it back from a cursor starting
 * at a column offset. One column order is shared by the Properties ordinals, the CREATE TABLE
 * text, the bind indexes (ordinal plus one) and the cursor offsets, so all of them must change
 * together. Entities the base class attaches receive this DAO's DaoSession, which enables their
 * account lookup and save helpers.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EC_LOGIN".
*/
public class EcLoginDao extends AbstractDao<EcLogin, Long> {

    public static final String TABLENAME = "EC_LOGIN";

    /**
     * Properties of entity EcLogin.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position used by the cursor reads; true marks the
         * primary key.
         */
        public final static Property LoginId = new Property(0, Long.class, "loginId", true, "LOGIN_ID");
        /**
         * long.class rather than Long.class matches the primitive field and the NOT NULL column.
         */
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property IdentityId = new Property(3, String.class, "identityId", false, "IDENTITY_ID");
        public final static Property AccessToken = new Property(4, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property AccessSecret = new Property(5, String.class, "accessSecret", false, "ACCESS_SECRET");
        public final static Property Active = new Property(6, Boolean.class, "active", false, "ACTIVE");
        public final static Property TimeLoggedIn = new Property(7, Long.class, "timeLoggedIn", false, "TIME_LOGGED_IN");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument one it stays null and
     * attachEntity hands null to entities, leaving them detached.
     */
    private DaoSession daoSession;

    public EcLoginDao(DaoConfig config) {
        super(config);
    }

    public EcLoginDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the table and index statements do nothing when the objects already
        // exist; without it a second call makes execSQL throw an SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_LOGIN' (" + //
                "'LOGIN_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: loginId
                "'ACCOUNT_ID' INTEGER NOT NULL,"  + // 1: accountId
                "'TYPE' INTEGER,"  + // 2: type
                "'IDENTITY_ID' TEXT,"  + // 3: identityId
                "'ACCESS_TOKEN' TEXT,"  + // 4: accessToken
                "'ACCESS_SECRET' TEXT,"  + // 5: accessSecret
                "'ACTIVE' INTEGER,"  + // 6: active
                "'TIME_LOGGED_IN' INTEGER);"); // 7: timeLoggedIn
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_LOGIN_ACCOUNT_ID ON EC_LOGIN" +
                " (ACCOUNT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_LOGIN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcLogin entity) {
        // The compiled statement is reused across entities, so clearing first keeps a value from
        // the previous entity out of a slot whose field is now null; an unbound slot is NULL.
        stmt.clearBindings();
 
        Long loginId = entity.getLoginId();
        // A null loginId leaves slot 1 unbound, so an insert lets SQLite assign the key.
        if (loginId != null) {
            stmt.bindLong(1, loginId);
        }
        // Bound unconditionally because the field is primitive and the column NOT NULL.
        stmt.bindLong(2, entity.getAccountId());
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        String identityId = entity.getIdentityId();
        if (identityId != null) {
            stmt.bindString(4, identityId);
        }
 
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(5, accessToken);
        }
 
        String accessSecret = entity.getAccessSecret();
        if (accessSecret != null) {
            stmt.bindString(6, accessSecret);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // Booleans go in as 1 or 0 in the INTEGER column.
            stmt.bindLong(7, active ? 1L: 0L);
        }
 
        Long timeLoggedIn = entity.getTimeLoggedIn();
        if (timeLoggedIn != null) {
            stmt.bindLong(8, timeLoggedIn);
        }
    }

    @Override
    protected void attachEntity(EcLogin entity) {
        // The base class attaches first, then the entity gets the session so its relation and save
        // helpers work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, 0 for a plain query and
        // larger when its columns follow another table's.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcLogin readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull before reading, because getLong or getInt on
        // NULL would give 0 instead of null; ACCOUNT_ID is read directly since it is NOT NULL.
        EcLogin entity = new EcLogin( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // loginId
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // identityId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // accessToken
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // accessSecret
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // active
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // timeLoggedIn
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcLogin entity, int offset) {
        // Overwrites every field of an existing object in place, in the same column order as the
        // constructor form, as refresh needs.
        entity.setLoginId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIdentityId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccessToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAccessSecret(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // getShort != 0 turns the stored 1 or 0 back into a Boolean, e.g. 1 gives true.
        entity.setActive(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setTimeLoggedIn(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcLogin entity, long rowId) {
        // Writes the row id from the insert back into the entity, e.g. the first insert into a new
        // table gives loginId 1.
        entity.setLoginId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcLogin entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getLoginId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update() and EcLogin.update() write rows of this table.
        return true;
    }

}
