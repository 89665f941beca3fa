package com.torrevio.mobile.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores every answer given: its time, element id, value (1 right, -1 wrong) and field.
 */
public class AnswersDatabaseAdapter {

    public static final String TIME = "time";
    public static final String DATA_ID = "data_id";
    public static final String VALUE = "value";
    public static final String FIELD = "field";

    private static final String DB_NAME = "answers.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "ANSWERS";

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE_NAME + " (" + TIME + " INTEGER, " + DATA_ID + " INTEGER, "
                    + VALUE + " INTEGER, " + FIELD + " TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final Helper helper;
    private SQLiteDatabase db;

    public AnswersDatabaseAdapter(Context context) {
        helper = new Helper(context.getApplicationContext());
    }

    /**
     * @return whether the database could be opened for writing
     */
    public boolean openToWrite() {
        try {
            db = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            db = null;
        }
        return db != null;
    }

    public void openToRead() {
        db = helper.getReadableDatabase();
    }

    public void insert(long time, int dataId, int value, String field) {
        ContentValues row = new ContentValues();
        row.put(TIME, time);
        row.put(DATA_ID, dataId);
        row.put(VALUE, value);
        row.put(FIELD, field);
        db.insert(TABLE_NAME, null, row);
    }

    /**
     * @return cursor over all answers, with the columns TIME, DATA_ID, VALUE and FIELD
     */
    public Cursor getAllAnswers() {
        return db.query(TABLE_NAME, new String[] { TIME, DATA_ID, VALUE, FIELD }, null, null, null, null, null);
    }

    public void close() {
        helper.close();
        db = null;
    }
}
