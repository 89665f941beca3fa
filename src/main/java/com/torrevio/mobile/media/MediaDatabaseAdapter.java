/*
 * Stores Media properties in one SQLite table, one row per media id, through a SQLiteOpenHelper.
 * Reads return null when no row matches. Each write call runs in one transaction, and each Media
 * is updated if its id already has a row and inserted otherwise. The query columns are the names
 * of every MediaField value, in the enum's order.
 */
package com.torrevio.mobile.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * CRUD-operations with SQLite database for persisting {@link Media} properties.
 */
public class MediaDatabaseAdapter {

    private static final String DB_NAME = "media.db";

    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "MEDIA";

    /**
     * Filled by the static block below, with one column name per MediaField value.
     */
    private static final String[] ALL_COLUMNS = new String[MediaField.values().length];

    static {
        MediaField[] values = MediaField.values();
        for (int i = 0; i < values.length; i++) {
            ALL_COLUMNS[i] = values[i].getName();
        }
    }


    private static class Helper extends SQLiteOpenHelper {

        public Helper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "create table " + TABLE_NAME
                    + " (id INT primary key, version INT, title TEXT, description TEXT, url TEXT, file TEXT);";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and recreates it empty, so stored media info is
            // lost rather than migrated.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }

    }

    private Helper helper;

    public MediaDatabaseAdapter(Context context) {
        // The application context is kept so that the helper does not hold on to the context
        // passed in.
        helper = new Helper(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Get {@link Media} by it's id.
     * 
     * @param mediaId id of {@link Media}
     * @return {@link Media} with id equals to provided in parameter, if exists, or <code>null</code> otherwise.
     */
    public Media getMedia(int mediaId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor =
                db.query(TABLE_NAME, ALL_COLUMNS, MediaField.ID.getName() + "=" + mediaId, null, null, null, null);
        Media result = null;
        // With no matching row the result stays null, and the cursor is closed whether or not a
        // row was found.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Values are read by position, so they depend on the order of ALL_COLUMNS.
            String description = cursor.getString(0);
            String file = cursor.getString(1);
            String title = cursor.getString(3);
            String url = cursor.getString(4);
            int version = cursor.getInt(5);
            result = new SimpleMedia(String.valueOf(mediaId), version, title, description, url, file);
        }
        cursor.close();
        return result;
    }

    /**
     * Add or update {@link Media}.
     * 
     * @param media {@link Media} to persist.
     */
    public void addOrUpdateMedia(Media media) {
        addOrUpdateMedias(media);
    }

    /**
     * Add or update {@link Media}-s.
     * 
     * @param medias {@link Media}-s to persist.
     */
    public void addOrUpdateMedias(Media... medias) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // All rows are written in one transaction: if any write throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back every row of the call.
        db.beginTransaction();
        try {
            for (Media media : medias) {
                doAddOrUpdate(media, db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void doAddOrUpdate(Media media, SQLiteDatabase db) {
        // Checking first and then choosing update or insert keeps one row per id, which is also
        // the table's primary key.
        boolean exists = exists(media);
        ContentValues values = new ContentValues();
        values.put(MediaField.ID.getName(), media.getId());
        values.put(MediaField.VERSION.getName(), media.getVersion());
        values.put(MediaField.TITLE.getName(), media.getTitle());
        values.put(MediaField.DESCRIPTION.getName(), media.getDescription());
        values.put(MediaField.URL.getName(), media.getUrl());
        values.put(MediaField.FILE.getName(), media.getFile());
        if (exists) {
            db.update(TABLE_NAME, values, MediaField.ID + "=?", new String[] {media.getId()});
        } else {
            db.insert(TABLE_NAME, null, values);
        }
    }

    private boolean exists(Media media) {
        Cursor cursor =
                helper.getReadableDatabase().query(TABLE_NAME,
                        new String[] {MediaField.ID.getName()},
                        MediaField.ID + "=?", new String[] {media.getId()}, null, null, null);
        // Only the id column is fetched, since only the row count matters.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

}
