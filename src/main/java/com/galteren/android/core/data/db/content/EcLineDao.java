/*
 * Maps EcLine objects to rows of the EC_LINE table through greenDAO's AbstractDao, keyed by the
 * Long line id. Each field's ordinal in Properties is its cursor column offset in both readEntity
 * methods and, plus one, its bind position in bindValues, and createTable declares the columns in
 * that same order, so all of these must change together. Entities that pass through attachEntity
 * get the session that their lazy word relations and their delete, update and refresh calls need.
 * _queryEcDialog_Lines returns a dialog's lines sorted by sequence, using one query that is built
 * once and then shared.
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
 * DAO for table "EC_LINE".
*/
public class EcLineDao extends AbstractDao<EcLine, Long> {

    public static final String TABLENAME = "EC_LINE";

    /**
     * Properties of entity EcLine.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make LINE_ID the primary key; readKey, getKey and
         * updateKeyAfterInsert all depend on it sitting at position 0.
         */
        public final static Property LineId = new Property(0, Long.class, "lineId", true, "LINE_ID");
        public final static Property DialogId = new Property(1, Long.class, "dialogId", false, "DIALOG_ID");
        public final static Property Sequence = new Property(2, Integer.class, "sequence", false, "SEQUENCE");
        public final static Property Transcript = new Property(3, String.class, "transcript", false, "TRANSCRIPT");
        public final static Property Translation = new Property(4, String.class, "translation", false, "TRANSLATION");
        public final static Property VideoUrl = new Property(5, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property ThumbnailUrl = new Property(6, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property CueStart = new Property(7, Integer.class, "cueStart", false, "CUE_START");
        public final static Property CueEnd = new Property(8, Integer.class, "cueEnd", false, "CUE_END");
        public final static Property SlowSpeakStart = new Property(9, Integer.class, "slowSpeakStart", false, "SLOW_SPEAK_START");
        public final static Property SlowSpeakEnd = new Property(10, Integer.class, "slowSpeakEnd", false, "SLOW_SPEAK_END");
        /**
         * Ordinal 11 is the last column: readEntity reads it at offset + 11 and bindValues binds
         * it at position 12. A new property would take ordinal 12 and must be added to
         * createTable, both readEntity methods and bindValues alike.
         */
        public final static Property PointsMax = new Property(11, Integer.class, "pointsMax", false, "POINTS_MAX");
    };

    /**
     * Stays null when the one-argument constructor is used; attachEntity then passes null, and
     * EcLine's relation getters and its delete, update and refresh throw DaoException.
     */
    private DaoSession daoSession;

    /**
     * Built on the first dialog lookup and reused after that; only its bound parameter changes
     * from call to call.
     */
    private Query<EcLine> ecDialog_LinesQuery;

    public EcLineDao(DaoConfig config) {
        super(config);
    }

    public EcLineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both the table and its index. With ifNotExists true, a second
        // call on an existing database does nothing; with false, it fails on the existing table.
        // The DIALOG_ID index backs the per-dialog lookup in _queryEcDialog_Lines.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LINE_ID is declared INTEGER PRIMARY KEY, so SQLite makes it the rowid. An insert with a
        // null id gets a rowid assigned, and updateKeyAfterInsert copies that value back into the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "'EC_LINE' (" + //
                "'LINE_ID' INTEGER PRIMARY KEY ,"  + // 0: lineId
                "'DIALOG_ID' INTEGER,"  + // 1: dialogId
                "'SEQUENCE' INTEGER,"  + // 2: sequence
                "'TRANSCRIPT' TEXT,"  + // 3: transcript
                "'TRANSLATION' TEXT,"  + // 4: translation
                "'VIDEO_URL' TEXT,"  + // 5: videoUrl
                "'THUMBNAIL_URL' TEXT,"  + // 6: thumbnailUrl
                "'CUE_START' INTEGER,"  + // 7: cueStart
                "'CUE_END' INTEGER,"  + // 8: cueEnd
                "'SLOW_SPEAK_START' INTEGER,"  + // 9: slowSpeakStart
                "'SLOW_SPEAK_END' INTEGER,"  + // 10: slowSpeakEnd
                "'POINTS_MAX' INTEGER);"); // 11: pointsMax
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_LINE_DIALOG_ID ON EC_LINE" +
                " (DIALOG_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes the table's index along with it. Without ifExists, dropping a missing
        // table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_LINE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcLine entity) {
        // The statement is reused across entities. Clearing it first sets every position to NULL,
        // so a field skipped below because it is null is stored as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long lineId = entity.getLineId();
        if (lineId != null) {
            // Bind positions are one-based, ordinal plus one, so lineId (ordinal 0) goes to
            // position 1. A null lineId stays unbound, that is NULL, which lets SQLite assign the
            // key on insert.
            stmt.bindLong(1, lineId);
        }
 
        Long dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindLong(2, dialogId);
        }
 
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            // Integer fields are widened to long for bindLong and read back with getInt, so a
            // sequence of 42 round-trips unchanged.
            stmt.bindLong(3, sequence);
        }
 
        String transcript = entity.getTranscript();
        if (transcript != null) {
            // An empty transcript is stored as empty text, which is distinct from the NULL left
            // for a null one.
            stmt.bindString(4, transcript);
        }
 
        String translation = entity.getTranslation();
        if (translation != null) {
            stmt.bindString(5, translation);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(6, videoUrl);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(7, thumbnailUrl);
        }
 
        Integer cueStart = entity.getCueStart();
        if (cueStart != null) {
            stmt.bindLong(8, cueStart);
        }
 
        Integer cueEnd = entity.getCueEnd();
        if (cueEnd != null) {
            stmt.bindLong(9, cueEnd);
        }
 
        Integer slowSpeakStart = entity.getSlowSpeakStart();
        if (slowSpeakStart != null) {
            stmt.bindLong(10, slowSpeakStart);
        }
 
        Integer slowSpeakEnd = entity.getSlowSpeakEnd();
        if (slowSpeakEnd != null) {
            stmt.bindLong(11, slowSpeakEnd);
        }
 
        Integer pointsMax = entity.getPointsMax();
        if (pointsMax != null) {
            stmt.bindLong(12, pointsMax);
        }
    }

    @Override
    protected void attachEntity(EcLine entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session; without it, EcLine's relation getters and its
        // delete, update and refresh throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so the base class can get a row's key without
        // building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcLine readEntity(Cursor cursor, int offset) {
        // Builds a fresh EcLine from twelve consecutive columns starting at offset, where offset +
        // i holds the property with ordinal i. With offset 3, lineId comes from column 3 and
        // pointsMax from column 14. A NULL column becomes a null field rather than the 0 that
        // getLong or getInt could return.
        EcLine entity = new EcLine( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // lineId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dialogId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sequence
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // transcript
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // translation
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // videoUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // thumbnailUrl
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // cueStart
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // cueEnd
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // slowSpeakStart
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // slowSpeakEnd
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // pointsMax
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcLine entity, int offset) {
        // Refills an existing instance in place using the same column layout as the constructing
        // readEntity above; the two must stay in step.
        entity.setLineId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialogId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSequence(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTranscript(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTranslation(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVideoUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThumbnailUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCueStart(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCueEnd(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSlowSpeakStart(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setSlowSpeakEnd(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setPointsMax(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcLine entity, long rowId) {
        // rowId is the SQLite rowid of the new row, which for an INTEGER PRIMARY KEY column is the
        // line id itself. If a line inserted with a null id gets rowid 7, getLineId() returns 7
        // and the line now equals any other EcLine with id 7.
        entity.setLineId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcLine entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getLineId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks the entity as mutable. updateKeyAfterInsert and the in-place
        // readEntity rely on this, since both call its setters.
        return true;
    }
    
    /** Internal query to resolve the "lines" to-many relationship of EcDialog. */
    public List<EcLine> _queryEcDialog_Lines(Long dialogId) {
        // The lock guards only the one-time build, so two threads never build the shared query at
        // once; running the query happens outside the lock.
        synchronized (this) {
            if (ecDialog_LinesQuery == null) {
                QueryBuilder<EcLine> queryBuilder = queryBuilder();
                // eq(null) only reserves the parameter slot at index 0; the real dialog id is set
                // on each call below.
                queryBuilder.where(Properties.DialogId.eq(null));
                // Lines come back in ascending SEQUENCE, and SQLite places rows with a NULL
                // sequence first.
                queryBuilder.orderRaw("SEQUENCE ASC");
                ecDialog_LinesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy tied to this thread, so setting the parameter here cannot
        // change another thread's query while it runs.
        Query<EcLine> query = ecDialog_LinesQuery.forCurrentThread();
        query.setParameter(0, dialogId);
        return query.list();
    }

}
