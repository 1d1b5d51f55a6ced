/*
 * Upgrades the progress database schema by creating the EC_SPOKEN_PHONEME table and adding integer
 * START_TIME and END_TIME columns to EC_SPOKEN_WORD. It ends the migration chain, so no further
 * step runs after it.
 */
package com.galteren.android.core.data.processor;

import android.database.sqlite.SQLiteDatabase;

public class EcProgressDbMigrationVersion7 extends EcDbMigration {
    public EcProgressDbMigrationVersion7(SQLiteDatabase db, int oldVersion, int newVersion) {
        super(db, oldVersion, newVersion);
    }

    @Override
    public EcMigrationChain getNextChain() {
        // Migration chain is terminated
        return null;
    }

    @Override
    public void migrate() {
        String createSpokenPhonemeTable =
                "CREATE TABLE 'EC_SPOKEN_PHONEME' ("
                + "'SPOKEN_PHONEME_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "'SEQUENCE' INTEGER,"
                + "'STATUS' INTEGER,"
                + "'EVALUATION' INTEGER,"
                + "'SPOKEN_WORD_ID' INTEGER,"
                + "'LABEL' TEXT" + ");";
        db.execSQL(createSpokenPhonemeTable);

        // The columns go in as two statements because SQLite's ALTER TABLE ADD COLUMN adds one
        // column at a time. Existing rows get NULL in both columns.
        String alterSpokenWordTable = "ALTER TABLE EC_SPOKEN_WORD ADD COLUMN START_TIME INTEGER;";
        db.execSQL(alterSpokenWordTable);

        alterSpokenWordTable = "ALTER TABLE EC_SPOKEN_WORD ADD COLUMN END_TIME INTEGER;";
        db.execSQL(alterSpokenWordTable);
    }
}
