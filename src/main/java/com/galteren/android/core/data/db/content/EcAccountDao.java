/*
 * Maps EcAccount objects to rows of the EC_ACCOUNT SQLite table for the greenDAO base class. It
 * creates and drops the table, binds an entity's fields into insert and update statements, and
 * rebuilds entities from cursor rows. One column order ties together four things: the Properties
 * ordinals, the CREATE TABLE text, the bind indices (ordinal plus one) and the cursor offsets.
 * Adding or moving a column therefore means changing all four alike. Null fields are left unbound
 * and stored as NULL, and NULL columns read back as null. Each entity this DAO attaches receives
 * its DaoSession.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EC_ACCOUNT".
*/
public class EcAccountDao extends AbstractDao<EcAccount, Long> {

    /**
     * Table name, the same string that createTable and dropTable quote.
     */
    public static final String TABLENAME = "EC_ACCOUNT";

    /**
     * Properties of entity EcAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property carries an ordinal, Java type, field name, primary-key flag and column
         * name; ordinal 0 is the key and is a primitive long, so an account's key is never null.
         */
        public final static Property AccountId = new Property(0, long.class, "accountId", true, "ACCOUNT_ID");
        public final static Property Email = new Property(1, String.class, "email", false, "EMAIL");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property NativeLanguage = new Property(4, String.class, "nativeLanguage", false, "NATIVE_LANGUAGE");
        public final static Property SiteLanguage = new Property(5, String.class, "siteLanguage", false, "SITE_LANGUAGE");
        public final static Property IsTeacher = new Property(6, Boolean.class, "isTeacher", false, "IS_TEACHER");
        public final static Property PartnerId = new Property(7, Integer.class, "partnerId", false, "PARTNER_ID");
        public final static Property TimeFetchTimestamp = new Property(8, Long.class, "timeFetchTimestamp", false, "TIME_FETCH_TIMESTAMP");
    };

    /**
     * Session handed to every attached EcAccount; it stays null when the one-argument constructor
     * is used.
     */
    private DaoSession daoSession;

    public EcAccountDao(DaoConfig config) {
        super(config);
    }

    public EcAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With the prefix, a repeated call does nothing when the table already exists; without it,
        // CREATE TABLE fails with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_ACCOUNT' (" + //
                "'ACCOUNT_ID' INTEGER PRIMARY KEY NOT NULL ,"  + // 0: accountId
                "'EMAIL' TEXT,"  + // 1: email
                "'NAME' TEXT,"  + // 2: name
                "'PASSWORD' TEXT,"  + // 3: password
                "'NATIVE_LANGUAGE' TEXT,"  + // 4: nativeLanguage
                "'SITE_LANGUAGE' TEXT,"  + // 5: siteLanguage
                "'IS_TEACHER' INTEGER,"  + // 6: isTeacher
                "'PARTNER_ID' INTEGER,"  + // 7: partnerId
                "'TIME_FETCH_TIMESTAMP' INTEGER);"); // 8: timeFetchTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_ACCOUNT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcAccount entity) {
        // Statements are reused, so old bindings are cleared first; any nullable field skipped
        // below then stays NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAccountId());
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(2, email);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
 
        String nativeLanguage = entity.getNativeLanguage();
        if (nativeLanguage != null) {
            stmt.bindString(5, nativeLanguage);
        }
 
        String siteLanguage = entity.getSiteLanguage();
        if (siteLanguage != null) {
            stmt.bindString(6, siteLanguage);
        }
 
        Boolean isTeacher = entity.getIsTeacher();
        if (isTeacher != null) {
            // Stored as 1 or 0 in an INTEGER column; readEntity treats any non-zero value as true,
            // so a stored 2 also reads back as true.
            stmt.bindLong(7, isTeacher ? 1L: 0L);
        }
 
        Integer partnerId = entity.getPartnerId();
        if (partnerId != null) {
            stmt.bindLong(8, partnerId);
        }
 
        Long timeFetchTimestamp = entity.getTimeFetchTimestamp();
        if (timeFetchTimestamp != null) {
            stmt.bindLong(9, timeFetchTimestamp);
        }
    }

    @Override
    protected void attachEntity(EcAccount entity) {
        // Keeps the base-class step, then gives the entity this DAO's session, which is null if
        // the DAO was built without one.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Columns are read relative to offset so that an entity may start partway through a row;
        // the key sits at offset plus 0.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcAccount readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull before its getter is called, so NULL becomes
        // null rather than whatever the primitive getter returns; for example, a NULL PARTNER_ID
        // at offset plus 7 gives a null Integer.
        EcAccount entity = new EcAccount( //
            cursor.getLong(offset + 0), // accountId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // email
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nativeLanguage
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // siteLanguage
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isTeacher
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // partnerId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // timeFetchTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcAccount entity, int offset) {
        // Refills an existing instance using the same offsets as the constructor-based readEntity
        // above; the two must stay in step.
        entity.setAccountId(cursor.getLong(offset + 0));
        entity.setEmail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNativeLanguage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSiteLanguage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsTeacher(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setPartnerId(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setTimeFetchTimestamp(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcAccount entity, long rowId) {
        // ACCOUNT_ID is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid, so rowId
        // equals the accountId that was bound; for example, inserting account 42 yields rowId 42,
        // and the setter writes 42 back.
        entity.setAccountId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcAccount entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getAccountId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true declares EcAccount instances mutable to the base DAO, matching the
        // setters that the three-argument readEntity uses.
        return true;
    }

}
