/*
 * Maps EcSpokenPhoneme objects to the EC_SPOKEN_PHONEME table through greenDAO's AbstractDao. The
 * base class calls bindValues when writing, readKey and readEntity when loading cursor rows, and
 * updateKeyAfterInsert after an insert. Column positions follow the Properties ordinals
 * throughout: the CREATE TABLE order, bind index ordinal + 1 and cursor index offset + ordinal.
 * Unlike the spoken-line and spoken-word DAOs, this one keeps no session, creates no index and
 * defines no relation query.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EC_SPOKEN_PHONEME".
*/
public class EcSpokenPhonemeDao extends AbstractDao<EcSpokenPhoneme, Long> {

    public static final String TABLENAME = "EC_SPOKEN_PHONEME";

    /**
     * Properties of entity EcSpokenPhoneme.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * SpokenPhonemeId is the only primary key; every property has a wrapper type, so no column
         * is NOT NULL.
         */
        public final static Property SpokenPhonemeId = new Property(0, Long.class, "spokenPhonemeId", true, "SPOKEN_PHONEME_ID");
        public final static Property Sequence = new Property(1, Integer.class, "sequence", false, "SEQUENCE");
        public final static Property Status = new Property(2, Integer.class, "status", false, "STATUS");
        public final static Property Evaluation = new Property(3, Integer.class, "evaluation", false, "EVALUATION");
        public final static Property SpokenWordId = new Property(4, Long.class, "spokenWordId", false, "SPOKEN_WORD_ID");
        public final static Property Label = new Property(5, String.class, "label", false, "LABEL");
    };

    public EcSpokenPhonemeDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class; this DAO does not override attachEntity, so it
     * hands no session to its entities.
     */
    public EcSpokenPhonemeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists; no
        // index is created on SPOKEN_WORD_ID.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_SPOKEN_PHONEME' (" + //
                "'SPOKEN_PHONEME_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: spokenPhonemeId
                "'SEQUENCE' INTEGER,"  + // 1: sequence
                "'STATUS' INTEGER,"  + // 2: status
                "'EVALUATION' INTEGER,"  + // 3: evaluation
                "'SPOKEN_WORD_ID' INTEGER,"  + // 4: spokenWordId
                "'LABEL' TEXT);"); // 5: label
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_SPOKEN_PHONEME'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcSpokenPhoneme entity) {
        // Clearing first makes every field skipped below SQL NULL, so no value carries over from
        // the entity previously bound to this reused statement.
        stmt.clearBindings();
 
        // A null id lets SQLite assign the next AUTOINCREMENT key on insert.
        Long spokenPhonemeId = entity.getSpokenPhonemeId();
        if (spokenPhonemeId != null) {
            stmt.bindLong(1, spokenPhonemeId);
        }
 
        // Every column is nullable, so each of the six binds is guarded by a null check.
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            stmt.bindLong(2, sequence);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(3, status);
        }
 
        Integer evaluation = entity.getEvaluation();
        if (evaluation != null) {
            stmt.bindLong(4, evaluation);
        }
 
        Long spokenWordId = entity.getSpokenWordId();
        if (spokenWordId != null) {
            stmt.bindLong(5, spokenWordId);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(6, label);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the slice at offset and keeps NULL as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcSpokenPhoneme readEntity(Cursor cursor, int offset) {
        // Every column is read behind an isNull guard, so any stored NULL comes back as null.
        EcSpokenPhoneme entity = new EcSpokenPhoneme( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // spokenPhonemeId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // sequence
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // evaluation
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // spokenWordId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // label
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcSpokenPhoneme entity, int offset) {
        // Refills an existing instance in place, with the same order and null handling as the
        // constructor form.
        entity.setSpokenPhonemeId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSequence(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setEvaluation(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSpokenWordId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLabel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcSpokenPhoneme entity, long rowId) {
        // SPOKEN_PHONEME_ID is an INTEGER PRIMARY KEY and so is SQLite's rowid: row id 17 becomes
        // spokenPhonemeId 17.
        entity.setSpokenPhonemeId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcSpokenPhoneme entity) {
        // Returns null for a null entity or for one whose id was never set.
        if(entity != null) {
            return entity.getSpokenPhonemeId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports the entity as mutable, which the setter-based readEntity and
        // updateKeyAfterInsert depend on.
        return true;
    }

}
