/*
 * Maps rows of the score table, which DBOpenHandler creates, to Score objects.
 */
package com.dalvoto.fanxi.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvoto.fanxi.bean.Score;

public class ScoreDao extends BaseDao {

    public ScoreDao(SQLiteDatabase db) {
        super(db, "score", "id");
    }

    @Override
    protected Object assemble(Cursor c) {
        Score score = new Score();
        assemble(score, c);
        return score;
    }

    protected void assemble(Score score, Cursor c){
        score.dialogID = c.getLong(c.getColumnIndex("dialogid"));
        // lineid and score are declared text, so SQLite converts the stored text to a number for
        // getLong and getDouble, and non-numeric text reads as 0.
        score.lineID = c.getLong(c.getColumnIndex("lineid"));
        score.socre = c.getDouble(c.getColumnIndex("score"));
        score.position = c.getInt(c.getColumnIndex("position"));
        score.keep = c.getString(c.getColumnIndex("keep"));
    }

}
