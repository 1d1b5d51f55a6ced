/*
 * Owns the schema of the progress database at version 7. createAllTables and dropAllTables run
 * each of the twelve DAOs' static create and drop methods in one fixed order. The constructor
 * registers the same twelve DAO classes so their configurations land in daoConfigMap, and both
 * newSession overloads pass that map to a DaoSession. OpenHelper ties SQLiteOpenHelper's version
 * to SCHEMA_VERSION and creates every table when the database file is first made.
 */
package com.galteren.android.core.data.db.progress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 7): knows all DAOs. The progress database: per account, the progress
 * of dialogs, activities, lines and words, the course progress, the paywall hits and the queued events.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes an
     * existing database go through onUpgrade, which concrete subclasses of OpenHelper supply since
     * SQLiteOpenHelper declares it abstract.
     */
    public static final int SCHEMA_VERSION = 7;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // A table added to the schema needs its DAO's createTable here, its dropTable below and a
        // registerDaoClass call in the constructor.
        EcDialogProgressDao.createTable(db, ifNotExists);
        EcActivityProgressDao.createTable(db, ifNotExists);
        EcDialogActivityProgressMatchDao.createTable(db, ifNotExists);
        EcWatchedLineDao.createTable(db, ifNotExists);
        EcLearnedLineDao.createTable(db, ifNotExists);
        EcLearnedWordDao.createTable(db, ifNotExists);
        EcSpokenLineDao.createTable(db, ifNotExists);
        EcSpokenWordDao.createTable(db, ifNotExists);
        EcSpokenPhonemeDao.createTable(db, ifNotExists);
        EcCourseProgressDao.createTable(db, ifNotExists);
        EcDialogPaywallHitDao.createTable(db, ifNotExists);
        EcEventDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a table that is already gone makes execSQL throw and stops the
        // remaining drops.
        EcDialogProgressDao.dropTable(db, ifExists);
        EcActivityProgressDao.dropTable(db, ifExists);
        EcDialogActivityProgressMatchDao.dropTable(db, ifExists);
        EcWatchedLineDao.dropTable(db, ifExists);
        EcLearnedLineDao.dropTable(db, ifExists);
        EcLearnedWordDao.dropTable(db, ifExists);
        EcSpokenLineDao.dropTable(db, ifExists);
        EcSpokenWordDao.dropTable(db, ifExists);
        EcSpokenPhonemeDao.dropTable(db, ifExists);
        EcCourseProgressDao.dropTable(db, ifExists);
        EcDialogPaywallHitDao.dropTable(db, ifExists);
        EcEventDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // Passes SCHEMA_VERSION so the helper's stored version always tracks this schema.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // False is used because onCreate runs only for a new file, where none of the tables
            // exist yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // The base class keeps db for the sessions and records the schema version.
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig for the DAO class to daoConfigMap, the map both
        // newSession overloads hand to DaoSession.
        registerDaoClass(EcDialogProgressDao.class);
        registerDaoClass(EcActivityProgressDao.class);
        registerDaoClass(EcDialogActivityProgressMatchDao.class);
        registerDaoClass(EcWatchedLineDao.class);
        registerDaoClass(EcLearnedLineDao.class);
        registerDaoClass(EcLearnedWordDao.class);
        registerDaoClass(EcSpokenLineDao.class);
        registerDaoClass(EcSpokenWordDao.class);
        registerDaoClass(EcSpokenPhonemeDao.class);
        registerDaoClass(EcCourseProgressDao.class);
        registerDaoClass(EcDialogPaywallHitDao.class);
        registerDaoClass(EcEventDao.class);
    }

    public DaoSession newSession() {
        // Session identity scope: within one session, loading the same key again returns the same
        // cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the scope, e.g. IdentityScopeType.None so each load builds a
        // fresh object.
        return new DaoSession(db, type, daoConfigMap);
    }

}
