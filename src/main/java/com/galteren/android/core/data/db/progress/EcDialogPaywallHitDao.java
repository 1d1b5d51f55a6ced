/*
 * Maps EcDialogPaywallHit rows to and from the EC_DIALOG_PAYWALL_HIT table through greenrobot's
 * AbstractDao. createTable and dropTable manage the schema, bindValues fills insert and update
 * statements, and the readEntity methods rebuild entities from cursor columns starting at a given
 * offset. Because the entity has no relations, this DAO keeps no session and does not override
 * attachEntity. Column order in Properties, createTable, bindValues and the readers must match.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EC_DIALOG_PAYWALL_HIT".
*/
public class EcDialogPaywallHitDao extends AbstractDao<EcDialogPaywallHit, Long> {

    public static final String TABLENAME = "EC_DIALOG_PAYWALL_HIT";

    /**
     * Properties of entity EcDialogPaywallHit.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property DialogPaywallHitId = new Property(0, Long.class, "dialogPaywallHitId", true, "DIALOG_PAYWALL_HIT_ID");
        /**
         * long.class matches the primitive entity fields and the NOT NULL columns.
         */
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property DialogId = new Property(2, long.class, "dialogId", false, "DIALOG_ID");
        public final static Property TimeHit = new Property(3, Long.class, "timeHit", false, "TIME_HIT");
    };

    public EcDialogPaywallHitDao(DaoConfig config) {
        super(config);
    }

    public EcDialogPaywallHitDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix is reused for the ACCOUNT_ID index, so with ifNotExists true, an existing
        // table and index are left as they are.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_DIALOG_PAYWALL_HIT' (" + //
                "'DIALOG_PAYWALL_HIT_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: dialogPaywallHitId
                "'ACCOUNT_ID' INTEGER NOT NULL,"  + // 1: accountId
                "'DIALOG_ID' INTEGER NOT NULL,"  + // 2: dialogId
                "'TIME_HIT' INTEGER);"); // 3: timeHit
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_PAYWALL_HIT_ACCOUNT_ID ON EC_DIALOG_PAYWALL_HIT" +
                " (ACCOUNT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_DIALOG_PAYWALL_HIT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcDialogPaywallHit entity) {
        // Clears bindings left from the previous use of this statement. A null id or timeHit then
        // goes in as SQL NULL, and a NULL key lets SQLite assign the id.
        stmt.clearBindings();
 
        Long dialogPaywallHitId = entity.getDialogPaywallHitId();
        if (dialogPaywallHitId != null) {
            stmt.bindLong(1, dialogPaywallHitId);
        }
        // Bound without a null check because the getters return primitives.
        stmt.bindLong(2, entity.getAccountId());
        stmt.bindLong(3, entity.getDialogId());
 
        Long timeHit = entity.getTimeHit();
        if (timeHit != null) {
            stmt.bindLong(4, timeHit);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset + 0 is the primary key; e.g. with offset 4, the key is column 4 and timeHit is
        // column 7.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcDialogPaywallHit readEntity(Cursor cursor, int offset) {
        // accountId and dialogId are read without isNull checks, matching their NOT NULL columns.
        EcDialogPaywallHit entity = new EcDialogPaywallHit( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dialogPaywallHitId
            cursor.getLong(offset + 1), // accountId
            cursor.getLong(offset + 2), // dialogId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // timeHit
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcDialogPaywallHit entity, int offset) {
        entity.setDialogPaywallHitId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setDialogId(cursor.getLong(offset + 2));
        entity.setTimeHit(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcDialogPaywallHit entity, long rowId) {
        // Stores the row id SQLite assigned, which is also returned as the entity key.
        entity.setDialogPaywallHitId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcDialogPaywallHit entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getDialogPaywallHitId();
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
