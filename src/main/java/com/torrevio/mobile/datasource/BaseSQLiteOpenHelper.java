/*
 * Creates and upgrades the single data table of an SQLite data source. onCreate builds a create
 * script with an id primary key and a favorite column, followed by one column per data field of
 * the application, each written as its string form and type. onUpgrade reads the dataset
 * descriptor's list of updates and runs, in list order, the SQL of each update whose version is
 * above the old database version. Subclasses supply the table name.
 */
package com.torrevio.mobile.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.strict.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract database helper for use with data sources supported by database.
 */
public abstract class BaseSQLiteOpenHelper extends SQLiteOpenHelper {

	protected List<CoreField> fields;
	protected CoreApplication<CoreField> app;

	public BaseSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.app = (CoreApplication<CoreField>) context.getApplicationContext();
		fields = app.getDataFields();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getDataTableCreateScript());
	}

	private String getDataTableCreateScript() {
		// id and favorite columns precede the data fields
		StringBuilder script = new StringBuilder("create table ");
		script.append(getDataTableName() + " (");
		// The id is the primary key, so the data source must update a row rather than insert a
		// second row with the same id.
		script.append(CommonFields.ID.getName()).append(" INT primary key, ");
		script.append(CommonFields.FAVORITE.getName()).append(" BOOLEAN,");

		for (CoreField field : fields) {
			script.append(field).append(" ").append(field.getType()).append(", ");
		}
		// deletes the comma ", "
		script.delete(script.length() - 2, script.length());
		script.append(");");
		return script.toString();
	}

	public abstract String getDataTableName();

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		final JSONObject jsonDataset = Utils.getJSONObject(Utils.readRawResource(app, DataSource.DATASET));
		final JSONArray updates = Utils.getJSONArray(jsonDataset, CommonFields.DB_UPDATES);

		for (int i = 0; i < updates.length(); i++) {
			final JSONObject update = Utils.getJSONObject(updates, i);
			final int version = Utils.getJSONInt(update, CommonFields.VERSION);
			if (version > oldVersion) {
				// performs only updates newer than the old version
				db.execSQL(Utils.getJSONString(update, CommonFields.SQL));
			}
		}
	}
}
