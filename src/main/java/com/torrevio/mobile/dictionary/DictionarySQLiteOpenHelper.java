package com.torrevio.mobile.dictionary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torrevio.mobile.datasource.BaseSQLiteOpenHelper;

/**
 * Database of the dictionary: one table of words.
 */
public class DictionarySQLiteOpenHelper extends BaseSQLiteOpenHelper {

    private static final String TABLE_NAME = "DICTIONARY";

    public DictionarySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public String getDataTableName() {
        return TABLE_NAME;
    }
}
