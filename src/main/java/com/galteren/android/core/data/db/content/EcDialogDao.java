/*
 * Maps EcDialog objects to the EC_DIALOG table through greenDAO, a fifteen-column row that holds a
 * dialog's texts, counters, media links and two timestamps. createTable and dropTable manage the
 * table, bindValues turns an entity into statement parameters, and readKey and the two readEntity
 * forms turn cursor columns back into an entity. attachEntity passes this DAO's session to each
 * entity it loads. Each column has one ordinal that Properties, the CREATE TABLE text, bindValues
 * (as ordinal plus one) and readEntity (as offset plus ordinal) must all agree on; adding or
 * moving a column means changing all four places.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EC_DIALOG".
*/
public class EcDialogDao extends AbstractDao<EcDialog, Long> {

    /**
     * The same name appears quoted in createTable and dropTable, so a rename has to change all
     * three places.
     */
    public static final String TABLENAME = "EC_DIALOG";

    /**
     * Properties of entity EcDialog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal 0 and the flag true mark the primary key that readKey and getKey read.
         */
        public final static Property DialogId = new Property(0, Long.class, "dialogId", true, "DIALOG_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        /**
         * The Integer properties are written with bindLong and read back with getInt, so values
         * above the int range would not come back intact.
         */
        public final static Property Difficulty = new Property(3, Integer.class, "difficulty", false, "DIFFICULTY");
        public final static Property GoalId = new Property(4, Integer.class, "goalId", false, "GOAL_ID");
        public final static Property Duration = new Property(5, String.class, "duration", false, "DURATION");
        public final static Property ViewCountsMonthly = new Property(6, Integer.class, "viewCountsMonthly", false, "VIEW_COUNTS_MONTHLY");
        public final static Property ViewCountsTotal = new Property(7, Integer.class, "viewCountsTotal", false, "VIEW_COUNTS_TOTAL");
        public final static Property ThumbnailUrl = new Property(8, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property DemoPictureUrl = new Property(9, String.class, "demoPictureUrl", false, "DEMO_PICTURE_URL");
        public final static Property VideoUrl = new Property(10, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property SlowSpeakAudioUrl = new Property(11, String.class, "slowSpeakAudioUrl", false, "SLOW_SPEAK_AUDIO_URL");
        public final static Property Language = new Property(12, String.class, "language", false, "LANGUAGE");
        /**
         * Both timestamps are Long columns, stored and read as plain numbers without any
         * conversion.
         */
        public final static Property TimeFetchTimestamp = new Property(13, Long.class, "timeFetchTimestamp", false, "TIME_FETCH_TIMESTAMP");
        public final static Property TimeToLiveTimestamp = new Property(14, Long.class, "timeToLiveTimestamp", false, "TIME_TO_LIVE_TIMESTAMP");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null on
     * to every entity it loads.
     */
    private DaoSession daoSession;

    public EcDialogDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session kept here is the one attachEntity gives to each loaded EcDialog.
     */
    public EcDialogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the call does nothing if the table exists, so it can safely be run on each
        // start.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY without AUTOINCREMENT makes DIALOG_ID the rowid; SQLite can reuse
        // the id of a deleted highest row, unlike the match table.
        db.execSQL("CREATE TABLE " + constraint + "'EC_DIALOG' (" + //
                "'DIALOG_ID' INTEGER PRIMARY KEY ,"  + // 0: dialogId
                "'TITLE' TEXT,"  + // 1: title
                "'DESCRIPTION' TEXT,"  + // 2: description
                "'DIFFICULTY' INTEGER,"  + // 3: difficulty
                "'GOAL_ID' INTEGER,"  + // 4: goalId
                "'DURATION' TEXT,"  + // 5: duration
                "'VIEW_COUNTS_MONTHLY' INTEGER,"  + // 6: viewCountsMonthly
                "'VIEW_COUNTS_TOTAL' INTEGER,"  + // 7: viewCountsTotal
                "'THUMBNAIL_URL' TEXT,"  + // 8: thumbnailUrl
                "'DEMO_PICTURE_URL' TEXT,"  + // 9: demoPictureUrl
                "'VIDEO_URL' TEXT,"  + // 10: videoUrl
                "'SLOW_SPEAK_AUDIO_URL' TEXT,"  + // 11: slowSpeakAudioUrl
                "'LANGUAGE' TEXT,"  + // 12: language
                "'TIME_FETCH_TIMESTAMP' INTEGER,"  + // 13: timeFetchTimestamp
                "'TIME_TO_LIVE_TIMESTAMP' INTEGER);"); // 14: timeToLiveTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_DIALOG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcDialog entity) {
        // Clearing the bindings first keeps a previous entity's values from staying on parameters
        // whose fields are now null.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL so SQLite assigns one; a given id is kept, and a plain
        // insert of an id that already exists is rejected by the primary key.
        Long dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindLong(1, dialogId);
        }
 
        // Statement parameters are 1-based while Properties ordinals are 0-based, so TITLE,
        // ordinal 1, binds to parameter 2.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        // bindLong widens the Integer to long; the unboxing only happens after the null check,
        // which avoids a NullPointerException.
        Integer difficulty = entity.getDifficulty();
        if (difficulty != null) {
            stmt.bindLong(4, difficulty);
        }
 
        Integer goalId = entity.getGoalId();
        if (goalId != null) {
            stmt.bindLong(5, goalId);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(6, duration);
        }
 
        // Both view counters are stored as separate columns, and nothing here relates one to the
        // other.
        Integer viewCountsMonthly = entity.getViewCountsMonthly();
        if (viewCountsMonthly != null) {
            stmt.bindLong(7, viewCountsMonthly);
        }
 
        Integer viewCountsTotal = entity.getViewCountsTotal();
        if (viewCountsTotal != null) {
            stmt.bindLong(8, viewCountsTotal);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(9, thumbnailUrl);
        }
 
        String demoPictureUrl = entity.getDemoPictureUrl();
        if (demoPictureUrl != null) {
            stmt.bindString(10, demoPictureUrl);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(11, videoUrl);
        }
 
        String slowSpeakAudioUrl = entity.getSlowSpeakAudioUrl();
        if (slowSpeakAudioUrl != null) {
            stmt.bindString(12, slowSpeakAudioUrl);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(13, language);
        }
 
        // Parameters 14 and 15 are the last two columns; together there are 15 parameters, one for
        // each column in order.
        Long timeFetchTimestamp = entity.getTimeFetchTimestamp();
        if (timeFetchTimestamp != null) {
            stmt.bindLong(14, timeFetchTimestamp);
        }
 
        Long timeToLiveTimestamp = entity.getTimeToLiveTimestamp();
        if (timeToLiveTimestamp != null) {
            stmt.bindLong(15, timeToLiveTimestamp);
        }
    }

    @Override
    protected void attachEntity(EcDialog entity) {
        super.attachEntity(entity);
        // Each entity this DAO loads or inserts gets the session through this call.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the start of this entity's columns; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcDialog readEntity(Cursor cursor, int offset) {
        // Title, description and the other text columns share the String type, so swapping two of
        // these arguments would compile and silently store each value in the other field.
        EcDialog entity = new EcDialog( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dialogId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // difficulty
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // goalId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // duration
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // viewCountsMonthly
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // viewCountsTotal
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumbnailUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // demoPictureUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // videoUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // slowSpeakAudioUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // language
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // timeFetchTimestamp
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // timeToLiveTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcDialog entity, int offset) {
        // Fills an existing entity in place, in the same column order as the constructor form
        // above, and sets each field to null where its column is NULL.
        entity.setDialogId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDifficulty(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setGoalId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDuration(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setViewCountsMonthly(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setViewCountsTotal(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setThumbnailUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDemoPictureUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVideoUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSlowSpeakAudioUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLanguage(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTimeFetchTimestamp(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setTimeToLiveTimestamp(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcDialog entity, long rowId) {
        // Writes the rowid SQLite returned back into the entity, so a dialog inserted with a null
        // id has its new id afterwards.
        entity.setDialogId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcDialog entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getDialogId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update and refresh on dialogs.
        return true;
    }

}
