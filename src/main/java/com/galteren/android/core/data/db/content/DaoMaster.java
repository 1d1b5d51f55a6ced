/*
 * Defines the content database schema at version 1 for greenDAO and builds sessions on it. The
 * static createAllTables and dropAllTables run each entity DAO's table statement against a given
 * database. OpenHelper opens the file at SCHEMA_VERSION and creates the tables on first open; it
 * leaves onUpgrade to subclasses. A DaoMaster instance registers each DAO class on an open
 * database, and newSession turns that registry into a DaoSession. A table added here needs its DAO
 * in createAllTables, dropAllTables and the constructor alike.
 */
package com.galteren.android.core.data.db.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs. The content database: dialogs, lines, words,
 * activities, courses, accounts, logins and purchases.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes an existing file go through the subclass's
     * onUpgrade on the next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the plain CREATE TABLE fails on a table that already exists.
        EcDialogDao.createTable(db, ifNotExists);
        EcLineDao.createTable(db, ifNotExists);
        EcWordDao.createTable(db, ifNotExists);
        EcActivityDao.createTable(db, ifNotExists);
        EcDialogActivityMatchDao.createTable(db, ifNotExists);
        EcLineWordMatchDao.createTable(db, ifNotExists);
        EcLineFeaturedWordMatchDao.createTable(db, ifNotExists);
        EcCourseLineFeaturedWordMatchDao.createTable(db, ifNotExists);
        EcCourseDao.createTable(db, ifNotExists);
        EcCourseDialogMatchDao.createTable(db, ifNotExists);
        EcAccountDao.createTable(db, ifNotExists);
        EcAccountRoleTypeMatchDao.createTable(db, ifNotExists);
        EcRoleTypeDao.createTable(db, ifNotExists);
        EcLoginDao.createTable(db, ifNotExists);
        EcInAppPurchaseDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is skipped rather than raising an error.
        EcDialogDao.dropTable(db, ifExists);
        EcLineDao.dropTable(db, ifExists);
        EcWordDao.dropTable(db, ifExists);
        EcActivityDao.dropTable(db, ifExists);
        EcDialogActivityMatchDao.dropTable(db, ifExists);
        EcLineWordMatchDao.dropTable(db, ifExists);
        EcLineFeaturedWordMatchDao.dropTable(db, ifExists);
        EcCourseLineFeaturedWordMatchDao.dropTable(db, ifExists);
        EcCourseDao.dropTable(db, ifExists);
        EcCourseDialogMatchDao.dropTable(db, ifExists);
        EcAccountDao.dropTable(db, ifExists);
        EcAccountRoleTypeMatchDao.dropTable(db, ifExists);
        EcRoleTypeDao.dropTable(db, ifExists);
        EcLoginDao.dropTable(db, ifExists);
        EcInAppPurchaseDao.dropTable(db, ifExists);
    }

    /**
     * Abstract because SQLiteOpenHelper's onUpgrade is left for each subclass to supply.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // A null factory makes the platform use its default cursors.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // False is enough here, since onCreate runs only on a database with no schema yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Each registerDaoClass call adds that DAO's config to daoConfigMap, which sessions clone
        // later.
        super(db, SCHEMA_VERSION);
        registerDaoClass(EcDialogDao.class);
        registerDaoClass(EcLineDao.class);
        registerDaoClass(EcWordDao.class);
        registerDaoClass(EcActivityDao.class);
        registerDaoClass(EcDialogActivityMatchDao.class);
        registerDaoClass(EcLineWordMatchDao.class);
        registerDaoClass(EcLineFeaturedWordMatchDao.class);
        registerDaoClass(EcCourseLineFeaturedWordMatchDao.class);
        registerDaoClass(EcCourseDao.class);
        registerDaoClass(EcCourseDialogMatchDao.class);
        registerDaoClass(EcAccountDao.class);
        registerDaoClass(EcAccountRoleTypeMatchDao.class);
        registerDaoClass(EcRoleTypeDao.class);
        registerDaoClass(EcLoginDao.class);
        registerDaoClass(EcInAppPurchaseDao.class);
    }

    public DaoSession newSession() {
        // The Session scope hands back the same object for the same key within this session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose how loaded entities are cached, for example no identity scope at
        // all.
        return new DaoSession(db, type, daoConfigMap);
    }

}
