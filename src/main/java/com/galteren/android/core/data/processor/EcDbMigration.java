package com.galteren.android.core.data.processor;

import android.database.sqlite.SQLiteDatabase;

/**
 * A step of a database upgrade from oldVersion to newVersion, run on the database being opened.
 */
public abstract class EcDbMigration implements EcMigrationChain {

    protected final SQLiteDatabase db;
    protected final int oldVersion;
    protected final int newVersion;

    public EcDbMigration(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.db = db;
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }

    /** Runs the first step and every step after it, in order. */
    public static void migrateChain(EcMigrationChain first) {
        for (EcMigrationChain step = first; step != null; step = step.getNextChain()) {
            step.migrate();
        }
    }
}
