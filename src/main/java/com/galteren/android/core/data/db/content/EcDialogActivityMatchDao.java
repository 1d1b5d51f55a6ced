/*
 * Maps EcDialogActivityMatch objects to rows of the EC_DIALOG_ACTIVITY_MATCH table through
 * greenDAO. createTable and dropTable manage the table and its two indexes, bindValues writes an
 * entity into a prepared statement, and readKey and readEntity rebuild keys and entities from a
 * cursor. attachEntity gives each loaded entity this DAO's session, which its lazy activity lookup
 * and its delete, update and refresh need. The column ordinals in Properties, the CREATE TABLE
 * text, bindValues and readEntity must stay in step, because each works by position.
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
 * DAO for table "EC_DIALOG_ACTIVITY_MATCH".
*/
public class EcDialogActivityMatchDao extends AbstractDao<EcDialogActivityMatch, Long> {

    public static final String TABLENAME = "EC_DIALOG_ACTIVITY_MATCH";

    /**
     * Properties of entity EcDialogActivityMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal 0 is the column's position in a row, and true marks it as the primary key
         * that readKey and getKey use.
         */
        public final static Property DialogActivityMatchId = new Property(0, Long.class, "dialogActivityMatchId", true, "DIALOG_ACTIVITY_MATCH_ID");
        public final static Property DialogId = new Property(1, Long.class, "dialogId", false, "DIALOG_ID");
        public final static Property ActivityId = new Property(2, Long.class, "activityId", false, "ACTIVITY_ID");
    };

    /**
     * Stays null when the one-argument constructor is used; attachEntity then passes null on, so
     * loaded entities are detached and their relation lookup and delete, update and refresh throw
     * DaoException.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call of _queryEcDialog_DialogActivityMatches and reused afterwards;
     * guarded by this DAO's monitor.
     */
    private Query<EcDialogActivityMatch> ecDialog_DialogActivityMatchesQuery;

    public EcDialogActivityMatchDao(DaoConfig config) {
        super(config);
    }

    public EcDialogActivityMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and both indexes, so calling with true on an existing
        // schema leaves everything as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never hand out an id again, even after the row with the
        // highest id is deleted.
        db.execSQL("CREATE TABLE " + constraint + "'EC_DIALOG_ACTIVITY_MATCH' (" + //
                "'DIALOG_ACTIVITY_MATCH_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: dialogActivityMatchId
                "'DIALOG_ID' INTEGER,"  + // 1: dialogId
                "'ACTIVITY_ID' INTEGER);"); // 2: activityId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_ACTIVITY_MATCH_DIALOG_ID ON EC_DIALOG_ACTIVITY_MATCH" +
                " (DIALOG_ID);");
        // Both foreign-key columns are indexed, so lookups by dialog, as in the cached query
        // below, and by activity avoid a full table scan.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_ACTIVITY_MATCH_ACTIVITY_ID ON EC_DIALOG_ACTIVITY_MATCH" +
                " (ACTIVITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_DIALOG_ACTIVITY_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcDialogActivityMatch entity) {
        // The statement is reused between entities; clearing first means a null field stays NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the next id on insert and
        // updateKeyAfterInsert copies it back.
        Long dialogActivityMatchId = entity.getDialogActivityMatchId();
        if (dialogActivityMatchId != null) {
            stmt.bindLong(1, dialogActivityMatchId);
        }
 
        Long dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindLong(2, dialogId);
        }
 
        Long activityId = entity.getActivityId();
        if (activityId != null) {
            stmt.bindLong(3, activityId);
        }
    }

    @Override
    protected void attachEntity(EcDialogActivityMatch entity) {
        super.attachEntity(entity);
        // Without this the entity could not resolve getEcActivity or run its own delete, update or
        // refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor; with offset 3 the key is
        // read from cursor column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcDialogActivityMatch readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order 0, 1, 2; a NULL column becomes a null Long
        // rather than 0.
        EcDialogActivityMatch entity = new EcDialogActivityMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dialogActivityMatchId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dialogId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // activityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcDialogActivityMatch entity, int offset) {
        entity.setDialogActivityMatchId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialogId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setActivityId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcDialogActivityMatch entity, long rowId) {
        // Gives the entity the id SQLite chose; for example, after an insert with a null id that
        // got row 7, getDialogActivityMatchId returns 7.
        entity.setDialogActivityMatchId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcDialogActivityMatch entity) {
        if(entity != null) {
            return entity.getDialogActivityMatchId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update and refresh run on these entities.
        return true;
    }
    
    /** Internal query to resolve the "dialogActivityMatches" to-many relationship of EcDialog. */
    public List<EcDialogActivityMatch> _queryEcDialog_DialogActivityMatches(Long dialogId) {
        synchronized (this) {
            if (ecDialog_DialogActivityMatchesQuery == null) {
                QueryBuilder<EcDialogActivityMatch> queryBuilder = queryBuilder();
                // The eq(null) value is only a placeholder for parameter 0, which is set on every
                // call.
                queryBuilder.where(Properties.DialogId.eq(null));
                // Sorting by id returns the matches in insertion order.
                queryBuilder.orderRaw("DIALOG_ACTIVITY_MATCH_ID ASC");
                ecDialog_DialogActivityMatchesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the shared query, so setting the
        // parameter does not affect other threads.
        Query<EcDialogActivityMatch> query = ecDialog_DialogActivityMatchesQuery.forCurrentThread();
        // A null dialogId produces the condition DIALOG_ID = NULL, which no row meets, so the list
        // comes back empty.
        query.setParameter(0, dialogId);
        return query.list();
    }

}
