/*
 * Maps EcAccountRoleTypeMatch objects to the EC_ACCOUNT_ROLE_TYPE_MATCH table, whose key SQLite
 * assigns on insert and this DAO writes back into the entity. createTable also builds an index on
 * ACCOUNT_ID, which serves the per-account lookup at the end. Attached entities receive this DAO's
 * session so they can resolve their role type and act on themselves. The per-account query is
 * built once, then copied per thread on each call.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "EC_ACCOUNT_ROLE_TYPE_MATCH".
*/
public class EcAccountRoleTypeMatchDao extends AbstractDao<EcAccountRoleTypeMatch, Long> {

    public static final String TABLENAME = "EC_ACCOUNT_ROLE_TYPE_MATCH";

    /**
     * Properties of entity EcAccountRoleTypeMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key and is boxed, so a new entity can carry null until it is inserted;
         * the two ID columns are primitive and NOT NULL.
         */
        public final static Property AccountRoleTypeMatchId = new Property(0, Long.class, "accountRoleTypeMatchId", true, "ACCOUNT_ROLE_TYPE_MATCH_ID");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property RoleTypeId = new Property(2, long.class, "roleTypeId", false, "ROLE_TYPE_ID");
    };

    private DaoSession daoSession;

    /**
     * Built lazily on first use and then reused by every call.
     */
    private Query<EcAccountRoleTypeMatch> ecAccount_AccountRoleTypeMatchesQuery;

    public EcAccountRoleTypeMatchDao(DaoConfig config) {
        super(config);
    }

    public EcAccountRoleTypeMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Builds the table and then the ACCOUNT_ID index with the same IF NOT EXISTS prefix;
        // dropTable needs no index step, since SQLite drops a table's indexes along with it.
        db.execSQL("CREATE TABLE " + constraint + "'EC_ACCOUNT_ROLE_TYPE_MATCH' (" + //
                "'ACCOUNT_ROLE_TYPE_MATCH_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: accountRoleTypeMatchId
                "'ACCOUNT_ID' INTEGER NOT NULL,"  + // 1: accountId
                "'ROLE_TYPE_ID' INTEGER NOT NULL);"); // 2: roleTypeId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACCOUNT_ROLE_TYPE_MATCH_ACCOUNT_ID ON EC_ACCOUNT_ROLE_TYPE_MATCH" +
                " (ACCOUNT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_ACCOUNT_ROLE_TYPE_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcAccountRoleTypeMatch entity) {
        stmt.clearBindings();
 
        Long accountRoleTypeMatchId = entity.getAccountRoleTypeMatchId();
        // With no ID, parameter 1 stays NULL after clearBindings and SQLite picks the next key;
        // updateKeyAfterInsert then copies that key back.
        if (accountRoleTypeMatchId != null) {
            stmt.bindLong(1, accountRoleTypeMatchId);
        }
        stmt.bindLong(2, entity.getAccountId());
        stmt.bindLong(3, entity.getRoleTypeId());
    }

    @Override
    protected void attachEntity(EcAccountRoleTypeMatch entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike the two required IDs, the key column is tested for NULL, matching its boxed type.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcAccountRoleTypeMatch readEntity(Cursor cursor, int offset) {
        EcAccountRoleTypeMatch entity = new EcAccountRoleTypeMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // accountRoleTypeMatchId
            cursor.getLong(offset + 1), // accountId
            cursor.getLong(offset + 2) // roleTypeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcAccountRoleTypeMatch entity, int offset) {
        entity.setAccountRoleTypeMatchId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setRoleTypeId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcAccountRoleTypeMatch entity, long rowId) {
        // Sets the SQLite-assigned rowId on the entity; for example, if the highest key ever used
        // is 4, the new match receives 5.
        entity.setAccountRoleTypeMatchId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcAccountRoleTypeMatch entity) {
        if(entity != null) {
            return entity.getAccountRoleTypeMatchId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "accountRoleTypeMatches" to-many relationship of EcAccount. */
    public List<EcAccountRoleTypeMatch> _queryEcAccount_AccountRoleTypeMatches(long accountId) {
        // Locking on the DAO keeps two threads from building the query at the same time.
        synchronized (this) {
            if (ecAccount_AccountRoleTypeMatchesQuery == null) {
                QueryBuilder<EcAccountRoleTypeMatch> queryBuilder = queryBuilder();
                // eq(null) leaves a parameter slot that setParameter(0, ...) fills on each call.
                queryBuilder.where(Properties.AccountId.eq(null));
                ecAccount_AccountRoleTypeMatchesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting the parameter
        // does not race with other threads; the list is empty when the account has no matches.
        Query<EcAccountRoleTypeMatch> query = ecAccount_AccountRoleTypeMatchesQuery.forCurrentThread();
        query.setParameter(0, accountId);
        return query.list();
    }

}
