/*
 * Maps EcInAppPurchase objects to rows of the EC_IN_APP_PURCHASE SQLite table through greenDAO's
 * AbstractDao, keyed by a Long row id. createTable and dropTable manage the schema. bindValues
 * writes an entity into a prepared statement, and readKey and the two readEntity methods rebuild
 * values from a cursor. All of them rely on the same 18-column order that Properties lists. Dates
 * are stored as millisecond longs, booleans as 0/1 integers, and null fields as SQL NULL; after an
 * insert, updateKeyAfterInsert copies the new row id back into the entity.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "EC_IN_APP_PURCHASE".
*/
public class EcInAppPurchaseDao extends AbstractDao<EcInAppPurchase, Long> {

    /**
     * The quoted table name inside createTable and dropTable is written out separately, so
     * renaming the table means changing those literals as well.
     */
    public static final String TABLENAME = "EC_IN_APP_PURCHASE";

    /**
     * Properties of entity EcInAppPurchase.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column position and must match the CREATE TABLE
         * order, the bind index minus one and the cursor offset; the true flag marks column 0 as
         * the primary key.
         */
        public final static Property InAppPurchaseId = new Property(0, Long.class, "inAppPurchaseId", true, "IN_APP_PURCHASE_ID");
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        /**
         * The property name and column name are both spelled PRODUCTD, and queries must use that
         * exact spelling.
         */
        public final static Property Productd = new Property(2, Long.class, "productd", false, "PRODUCTD");
        public final static Property PackageName = new Property(3, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property VersionName = new Property(4, String.class, "versionName", false, "VERSION_NAME");
        public final static Property OrderId = new Property(5, String.class, "orderId", false, "ORDER_ID");
        public final static Property SkuId = new Property(6, String.class, "skuId", false, "SKU_ID");
        public final static Property PurchaseTime = new Property(7, Long.class, "purchaseTime", false, "PURCHASE_TIME");
        public final static Property PurchaseState = new Property(8, Integer.class, "purchaseState", false, "PURCHASE_STATE");
        public final static Property DeveloperPayload = new Property(9, String.class, "developerPayload", false, "DEVELOPER_PAYLOAD");
        public final static Property PurchaseToken = new Property(10, String.class, "purchaseToken", false, "PURCHASE_TOKEN");
        public final static Property Receipt = new Property(11, String.class, "receipt", false, "RECEIPT");
        /**
         * Date properties live in INTEGER columns as milliseconds since the epoch, so range
         * queries compare plain numbers.
         */
        public final static Property PurchaseDate = new Property(12, java.util.Date.class, "purchaseDate", false, "PURCHASE_DATE");
        public final static Property ExpirationDate = new Property(13, java.util.Date.class, "expirationDate", false, "EXPIRATION_DATE");
        /**
         * Boolean properties live in INTEGER columns holding 1 or 0, or NULL when unset.
         */
        public final static Property Active = new Property(14, Boolean.class, "active", false, "ACTIVE");
        public final static Property SubscriptionCurrent = new Property(15, Boolean.class, "subscriptionCurrent", false, "SUBSCRIPTION_CURRENT");
        public final static Property Type = new Property(16, Integer.class, "type", false, "TYPE");
        public final static Property ValidationStatus = new Property(17, Integer.class, "validationStatus", false, "VALIDATION_STATUS");
    };


    /**
     * Builds the DAO from a config alone, with no DaoSession attached.
     */
    public EcInAppPurchaseDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO with a DaoSession, which the base class keeps alongside the config.
     */
    public EcInAppPurchaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and on every index, so running this against a database
        // that already has them does not fail when ifNotExists is true.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that are never reused after deletes. The column
        // order here must stay in step with Properties, bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "'EC_IN_APP_PURCHASE' (" + //
                "'IN_APP_PURCHASE_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: inAppPurchaseId
                "'ACCOUNT_ID' INTEGER," + // 1: accountId
                "'PRODUCTD' INTEGER," + // 2: productd
                "'PACKAGE_NAME' TEXT," + // 3: packageName
                "'VERSION_NAME' TEXT," + // 4: versionName
                "'ORDER_ID' TEXT," + // 5: orderId
                "'SKU_ID' TEXT," + // 6: skuId
                "'PURCHASE_TIME' INTEGER," + // 7: purchaseTime
                "'PURCHASE_STATE' INTEGER," + // 8: purchaseState
                "'DEVELOPER_PAYLOAD' TEXT," + // 9: developerPayload
                "'PURCHASE_TOKEN' TEXT," + // 10: purchaseToken
                "'RECEIPT' TEXT," + // 11: receipt
                "'PURCHASE_DATE' INTEGER," + // 12: purchaseDate
                "'EXPIRATION_DATE' INTEGER," + // 13: expirationDate
                "'ACTIVE' INTEGER," + // 14: active
                "'SUBSCRIPTION_CURRENT' INTEGER," + // 15: subscriptionCurrent
                "'TYPE' INTEGER," + // 16: type
                "'VALIDATION_STATUS' INTEGER);"); // 17: validationStatus
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_IN_APP_PURCHASE_ACCOUNT_ID ON EC_IN_APP_PURCHASE" +
                " (ACCOUNT_ID);");
        // Eight single-column indexes are created; text columns such as PACKAGE_NAME,
        // PURCHASE_TOKEN and RECEIPT have none, so lookups on them scan the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_IN_APP_PURCHASE_PRODUCTD ON EC_IN_APP_PURCHASE" +
                " (PRODUCTD);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_IN_APP_PURCHASE_ORDER_ID ON EC_IN_APP_PURCHASE" +
                " (ORDER_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_IN_APP_PURCHASE_SKU_ID ON EC_IN_APP_PURCHASE" +
                " (SKU_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_IN_APP_PURCHASE_PURCHASE_TIME ON EC_IN_APP_PURCHASE" +
                " (PURCHASE_TIME);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_IN_APP_PURCHASE_PURCHASE_STATE ON EC_IN_APP_PURCHASE" +
                " (PURCHASE_STATE);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_IN_APP_PURCHASE_TYPE ON EC_IN_APP_PURCHASE" +
                " (TYPE);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_IN_APP_PURCHASE_VALIDATION_STATUS ON EC_IN_APP_PURCHASE" +
                " (VALIDATION_STATUS);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_IN_APP_PURCHASE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcInAppPurchase entity) {
        // The base class can reuse the statement, and null fields below are skipped rather than
        // bound. Clearing first resets every parameter to NULL, so a value from an earlier entity
        // cannot carry over into a null field of this one.
        stmt.clearBindings();
 
        Long inAppPurchaseId = entity.getInAppPurchaseId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite assigns a fresh row id.
        if (inAppPurchaseId != null) {
            // SQLite parameters count from 1, so each bind index is the property position plus
            // one; accountId at position 1 binds to index 2.
            stmt.bindLong(1, inAppPurchaseId);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
 
        Long productd = entity.getProductd();
        if (productd != null) {
            stmt.bindLong(3, productd);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(4, packageName);
        }
 
        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(5, versionName);
        }
 
        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(6, orderId);
        }
 
        String skuId = entity.getSkuId();
        if (skuId != null) {
            stmt.bindString(7, skuId);
        }
 
        Long purchaseTime = entity.getPurchaseTime();
        if (purchaseTime != null) {
            stmt.bindLong(8, purchaseTime);
        }
 
        Integer purchaseState = entity.getPurchaseState();
        if (purchaseState != null) {
            // Integer values are widened to long because SQLiteStatement binds whole numbers only
            // as long.
            stmt.bindLong(9, purchaseState);
        }
 
        String developerPayload = entity.getDeveloperPayload();
        if (developerPayload != null) {
            stmt.bindString(10, developerPayload);
        }
 
        String purchaseToken = entity.getPurchaseToken();
        if (purchaseToken != null) {
            stmt.bindString(11, purchaseToken);
        }
 
        String receipt = entity.getReceipt();
        if (receipt != null) {
            stmt.bindString(12, receipt);
        }
 
        java.util.Date purchaseDate = entity.getPurchaseDate();
        if (purchaseDate != null) {
            // getTime gives milliseconds since the epoch, which readEntity turns back into a Date.
            stmt.bindLong(13, purchaseDate.getTime());
        }
 
        java.util.Date expirationDate = entity.getExpirationDate();
        if (expirationDate != null) {
            stmt.bindLong(14, expirationDate.getTime());
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(15, active ? 1L: 0L);
        }
 
        Boolean subscriptionCurrent = entity.getSubscriptionCurrent();
        if (subscriptionCurrent != null) {
            stmt.bindLong(16, subscriptionCurrent ? 1L: 0L);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(17, type);
        }
 
        Integer validationStatus = entity.getValidationStatus();
        if (validationStatus != null) {
            // Index 18 matches VALIDATION_STATUS at position 17, the last column.
            stmt.bindLong(18, validationStatus);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, which lets its columns start
        // past other columns in the same row; the key sits at offset + 0 and a NULL key comes back
        // as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcInAppPurchase readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's order, which matches the column order. Each column is
        // tested with isNull first so that SQL NULL becomes Java null rather than whatever getLong
        // or getInt returns for it.
        EcInAppPurchase entity = new EcInAppPurchase( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // inAppPurchaseId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // productd
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // packageName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // versionName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // orderId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // skuId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // purchaseTime
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // purchaseState
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // developerPayload
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // purchaseToken
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // receipt
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // purchaseDate
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // expirationDate
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // active
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // subscriptionCurrent
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // type
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17) // validationStatus
        );
        // The returned object is new; the three-argument readEntity below fills an existing one
        // instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcInAppPurchase entity, int offset) {
        // Fills the given entity in place with the same column-to-field mapping as the constructor
        // form, overwriting every field, including ones that become null.
        entity.setInAppPurchaseId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setProductd(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPackageName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVersionName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOrderId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSkuId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPurchaseTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setPurchaseState(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setDeveloperPayload(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPurchaseToken(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setReceipt(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Stored millisecond values are turned back into Date objects; 0 becomes the epoch start,
        // not null.
        entity.setPurchaseDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setExpirationDate(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        // Any nonzero stored value reads as true, so 1 becomes true and 0 becomes false.
        entity.setActive(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setSubscriptionCurrent(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setType(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setValidationStatus(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcInAppPurchase entity, long rowId) {
        // Writes the row id SQLite assigned back onto the entity, so later updates and deletes can
        // find its row; the same id is returned as the key.
        entity.setInAppPurchaseId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcInAppPurchase entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getInAppPurchaseId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class treat these entities as rows that can be updated
        // after insert.
        return true;
    }
    
}
