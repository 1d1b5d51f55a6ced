/*
 * Maps EcDialogActivityProgressMatch to the EC_DIALOG_ACTIVITY_PROGRESS_MATCH table through
 * greenrobot's AbstractDao. It builds and drops the table, binds entity fields to statement slots
 * 1 to 3, reads them back from cursor columns offset plus 0 to 2, and gives each attached entity
 * the session so its relation can resolve. It also serves EcDialogProgress's to-many list by
 * fetching the match rows for one dialog progress id, ordered by match id. The column order in
 * Properties, createTable, bindValues and both readEntity methods must stay the same.
 */
package com.galteren.android.core.data.db.progress;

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
 * DAO for table "EC_DIALOG_ACTIVITY_PROGRESS_MATCH".
*/
public class EcDialogActivityProgressMatchDao extends AbstractDao<EcDialogActivityProgressMatch, Long> {

    public static final String TABLENAME = "EC_DIALOG_ACTIVITY_PROGRESS_MATCH";

    /**
     * Properties of entity EcDialogActivityProgressMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal the cursor readers use; true marks the primary
         * key.
         */
        public final static Property DialogActivityProgressMatchId = new Property(0, Long.class, "dialogActivityProgressMatchId", true, "DIALOG_ACTIVITY_PROGRESS_MATCH_ID");
        public final static Property DialogProgressId = new Property(1, Long.class, "dialogProgressId", false, "DIALOG_PROGRESS_ID");
        public final static Property ActivityProgressId = new Property(2, Long.class, "activityProgressId", false, "ACTIVITY_PROGRESS_ID");
    };

    /**
     * Stays null when the DAO is built with the config-only constructor, so entities attached then
     * get a null session and stay detached.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and shared; each call takes a thread-local copy before setting its
     * parameter.
     */
    private Query<EcDialogActivityProgressMatch> ecDialogProgress_DialogActivityProgressMatchesQuery;

    public EcDialogActivityProgressMatchDao(DaoConfig config) {
        super(config);
    }

    public EcDialogActivityProgressMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, the same prefix also guards the index creation below.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The index on DIALOG_PROGRESS_ID serves the per-dialog-progress lookup in
        // _queryEcDialogProgress_DialogActivityProgressMatches.
        db.execSQL("CREATE TABLE " + constraint + "'EC_DIALOG_ACTIVITY_PROGRESS_MATCH' (" + //
                "'DIALOG_ACTIVITY_PROGRESS_MATCH_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: dialogActivityProgressMatchId
                "'DIALOG_PROGRESS_ID' INTEGER,"  + // 1: dialogProgressId
                "'ACTIVITY_PROGRESS_ID' INTEGER);"); // 2: activityProgressId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_ACTIVITY_PROGRESS_MATCH_DIALOG_PROGRESS_ID ON EC_DIALOG_ACTIVITY_PROGRESS_MATCH" +
                " (DIALOG_PROGRESS_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_DIALOG_ACTIVITY_PROGRESS_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcDialogActivityProgressMatch entity) {
        // Clearing first matters because the statement is reused. A slot left unbound for a null
        // field is then bound as SQL NULL, and a NULL primary key lets SQLite assign a new one.
        stmt.clearBindings();
 
        Long dialogActivityProgressMatchId = entity.getDialogActivityProgressMatchId();
        if (dialogActivityProgressMatchId != null) {
            stmt.bindLong(1, dialogActivityProgressMatchId);
        }
 
        Long dialogProgressId = entity.getDialogProgressId();
        if (dialogProgressId != null) {
            stmt.bindLong(2, dialogProgressId);
        }
 
        Long activityProgressId = entity.getActivityProgressId();
        if (activityProgressId != null) {
            stmt.bindLong(3, activityProgressId);
        }
    }

    @Override
    protected void attachEntity(EcDialogActivityProgressMatch entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session, which its getEcActivityProgress and its active
        // delete, update and refresh need.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor row; with offset 3, the key is
        // column 3 and the two foreign keys are columns 4 and 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcDialogActivityProgressMatch readEntity(Cursor cursor, int offset) {
        EcDialogActivityProgressMatch entity = new EcDialogActivityProgressMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dialogActivityProgressMatchId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dialogProgressId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // activityProgressId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcDialogActivityProgressMatch entity, int offset) {
        // Overwrites every field of an existing entity in place, using null where the column is
        // NULL.
        entity.setDialogActivityProgressMatchId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialogProgressId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setActivityProgressId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcDialogActivityProgressMatch entity, long rowId) {
        // Writes the id SQLite assigned back into the entity so later update or delete calls
        // target that row.
        entity.setDialogActivityProgressMatchId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcDialogActivityProgressMatch entity) {
        if(entity != null) {
            return entity.getDialogActivityProgressMatchId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "dialogActivityProgressMatches" to-many relationship of EcDialogProgress. */
    public List<EcDialogActivityProgressMatch> _queryEcDialogProgress_DialogActivityProgressMatches(Long dialogProgressId) {
        synchronized (this) {
            // Built under the DAO lock so that concurrent first calls build only one query.
            if (ecDialogProgress_DialogActivityProgressMatchesQuery == null) {
                QueryBuilder<EcDialogActivityProgressMatch> queryBuilder = queryBuilder();
                // The null is a placeholder that setParameter(0, ...) replaces on every call.
                queryBuilder.where(Properties.DialogProgressId.eq(null));
                queryBuilder.orderRaw("DIALOG_ACTIVITY_PROGRESS_MATCH_ID ASC");
                ecDialogProgress_DialogActivityProgressMatchesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy for this thread, so setting the parameter does not
        // disturb other threads using the shared query.
        Query<EcDialogActivityProgressMatch> query = ecDialogProgress_DialogActivityProgressMatchesQuery.forCurrentThread();
        query.setParameter(0, dialogProgressId);
        return query.list();
    }

}
