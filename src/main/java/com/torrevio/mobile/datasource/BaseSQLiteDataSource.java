/*
 * Keeps a bundled dataset in one SQLite table and answers element, search, favorite and session
 * queries from it. The constructor reads the dataset descriptor's version and supported locales
 * and builds the open helper through the subclass. It then calls reinitIfNeeded, which re-imports
 * when the descriptor version is above the stored one or the device language changed to a
 * supported one. Rows from the subclass's ElementReader are buffered in the shared values list and
 * written in transactions of 30: a row whose id already exists is updated, any other row is
 * inserted. The stored version and locale preferences are written only after the whole import
 * ends, so an interrupted import is redone on the next check.
 */
package com.torrevio.mobile.datasource;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.Preference;
import com.torrevio.mobile.media.RawMediaManager;
import com.torrevio.mobile.strict.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSQLiteDataSource extends BaseDataSource implements DataSource {

	/**
	 * Fallback when no locale is stored and the device language is not in the supported set.
	 */
	private static final String ENGLISH_LOCALE = "en";
	protected BaseSQLiteOpenHelper helper;
	protected CoreApplication<CoreField> app;
	/**
	 * Pending rows shared by insertRow, commit and doImport, possibly across the calling thread
	 * and the import thread; commit empties it after every batch, whether or not the batch
	 * succeeded.
	 */
	private ArrayList<ContentValues> values = new ArrayList<ContentValues>(50);
	/**
	 * Rows per transaction, and also the number of rows read on the calling thread before doImport
	 * takes over.
	 */
	private static final int TRANSACTION_SIZE = 30;
	protected List<CoreField> dataFields;
	protected int datasetVersion;
	private Set<String> supportedLocales;
	/**
	 * Language of the table content; it reaches the preferences only after a complete import.
	 */
	private String datasetLocale;
	private boolean nonBlockingImport;

	/**
	 * All fields read by reinitIfNeeded are set before it runs; createHelper and reinitIfNeeded
	 * run before any subclass constructor body, so overrides must not depend on subclass fields.
	 */
	protected BaseSQLiteDataSource(Context context, boolean nonBlockingImport) {
		this.app = (CoreApplication<CoreField>) context.getApplicationContext();
		dataFields = app.getDataFields();

		final JSONObject jsonDataset = Utils.getJSONObject(Utils.readRawResource(context, DATASET));
		datasetVersion = Utils.getJSONInt(jsonDataset, CommonFields.VERSION);

		helper = createHelper(context);
		supportedLocales = getSupportedLocales(jsonDataset);

		this.nonBlockingImport = nonBlockingImport;

		reinitIfNeeded();
	}

	/**
	 * Called inside the batch transaction after its rows are written and before it is marked
	 * successful, so throwing here rolls the batch back; the list is the live buffer and is
	 * cleared right after.
	 */
	protected void onCommit(List<ContentValues> values) {
		// default empty implementation
	}

	@Override
	public synchronized void reinitIfNeeded() {
		try {
			final String currentLocale = Locale.getDefault().getLanguage();
			final String storedLocale = getStoredLocale();
			boolean localeChanged = !currentLocale.equals(storedLocale) && supportedLocales.contains(currentLocale);

			// initialization is needed when locale changed
			if (localeChanged) {
				datasetLocale = currentLocale;
			} else {
				datasetLocale = storedLocale;
			}
			if (datasetLocale == null) {
				// locale was not set yet
				datasetLocale = ENGLISH_LOCALE;
			}

			// the dataset of newer version is always initialized
			final boolean newDataset =
				datasetVersion > Utils.getIntPreference(Preference.STORED_DATASET_VERSION, app);

			boolean initNeeded = (newDataset || localeChanged);
			// A raw media manager that is not yet initialized triggers importMedias even when the
			// table is current.
			boolean rawMediasUninitialized = (app.getMediaManager() instanceof RawMediaManager)
				&& !(((RawMediaManager) app.getMediaManager()).isInitialized());

			if (initNeeded || rawMediasUninitialized) {
				// media import can be done immediately
				importMedias();
			}

			if (!initNeeded) {
				return;
			}

			// The dataset file is looked up by name among the raw resources.
			final InputStream is = app.getResources().openRawResource(Utils.getRawIdentifier(app, getDatasetFileName()));
			final ElementReader reader = createElementReader(is);

			SQLiteDatabase db = helper.getWritableDatabase();
			// start importing immediately
			for (int count = 0; count < TRANSACTION_SIZE; count++) {
				ContentValues row = reader.readElement();
				if (row == null) {
					break;
				}
				// Keep the returned handle, since commit may reopen the database.
				db = insertRow(db, row);
			}

			final SQLiteDatabase dDb = db;
			// doImport is synchronized on this, so synchronized methods wait for the background
			// import to finish, while unsynchronized ones such as getElement and getSize may see a
			// partly filled table.
			if (nonBlockingImport) {
				// let import to finish in background
				new Thread(new Runnable() {
					@Override
					public void run() {
						doImport(reader, dDb);
					}
				}).start();
			} else {
				doImport(reader, dDb);
			}
		} catch (Exception e) {
			// The preferences stay unchanged on failure, so the next call tries the import again.
			throw new IllegalStateException(e);
		}
	}

	private String getStoredLocale() {
		return Utils.getStringPreference(Preference.STORED_DATASET_LOCALE, app);
	}

	/**
	 * Duplicate codes in the descriptor's array collapse into one set entry.
	 */
	private Set<String> getSupportedLocales(JSONObject jsonDataset) {
		JSONArray supportedLocales = Utils.getJSONArray(jsonDataset, CommonFields.LOCALES);
		Set<String> locales = new HashSet<>();

		for (int i = 0; i < supportedLocales.length(); i++) {
			locales.add(supportedLocales.optString(i));
		}
		return locales;
	}

	/**
	 * Reads the rest of the rows; if it fails before the preferences are stored, a later import
	 * updates the ids that are already present instead of inserting them again.
	 */
	protected synchronized void doImport(ElementReader reader, SQLiteDatabase dDb) {
		try {
			SQLiteDatabase db = dDb;
			ContentValues row;
			while ((row = reader.readElement()) != null) {
				db = insertRow(db, row);
			}
			// commit the rest
			if (!values.isEmpty()) {
				commit(db, values);
			}

			// the data source is ready when imported
			Utils.storeIntPreference(Preference.STORED_DATASET_VERSION, app, datasetVersion);
			Utils.storeStringPreference(Preference.STORED_DATASET_LOCALE, app, datasetLocale);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Appends the row and commits only when the buffer reaches exactly 30, returning the database
	 * handle that commit returns.
	 */
	private SQLiteDatabase insertRow(SQLiteDatabase db, ContentValues row) {
		values.add(row);
		if (values.size() == TRANSACTION_SIZE) {
			db = commit(db, values);
		}
		return db;
	}

	/**
	 * Reopens the database if it was closed, then writes each row as an update or an insert. A row
	 * without an id is always inserted. The lock is reentrant, so the exists call inside it does
	 * not block. endTransaction rolls back if setTransactionSuccessful was not reached, and the
	 * buffer is cleared either way.
	 */
	private synchronized SQLiteDatabase commit(SQLiteDatabase db, List<ContentValues> values) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		db.beginTransaction();
		try {
			for (ContentValues row : values) {
				Integer elementId = row.getAsInteger(CommonFields.ID.getName());
				if (elementId != null && exists(elementId)) {
					// the element is already stored, e.g. when reimporting after a locale change
					db.update(helper.getDataTableName(), row, CommonFields.ID.getName() + "=" + elementId, null);
					continue;
				}
				db.insert(helper.getDataTableName(), null, row);
			}
			onCommit(values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			values.clear();
		}
		return db;
	}

	protected abstract ElementReader createElementReader(InputStream is);

	protected abstract String getDatasetFileName();

	/**
	 * For example, package "com.example.app" gives the file name "com.example.app.db".
	 */
	protected String getDbName(Context context) {
		return context.getPackageName() + ".db";
	}

	protected abstract BaseSQLiteOpenHelper createHelper(Context context);

	@Override
	public synchronized int[] filterElements(CoreField field, String value) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor =
			db.query(helper.getDataTableName(), new String[] { CommonFields.ID.getName() }, field.getName() + " = ?",
				new String[] { String.valueOf(value) }, null, null, null);

		int[] result = new int[cursor.getCount()];
		int i = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(0);
			result[i] = id;
			cursor.moveToNext();
			i++;
		}
		cursor.close();
		return result;
	}

	@Override
	public synchronized int[] filterElements(String query, List<CoreField> searchFields, ProgressDialog progressDialog) {
		StringBuilder condition = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (CoreField coreField : searchFields) {
			condition.append(coreField.getName());
			condition.append(" like ?");
			args.add("%" + query + "%");
			condition.append(" OR ");
		}
		// delete following " or "
		condition.delete(condition.length() - 4, condition.length());

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor =
			db.query(helper.getDataTableName(), new String[] { CommonFields.ID.getName() }, condition.toString(),
				args.toArray(new String[args.size()]), null, null, null);

		int[] result = new int[cursor.getCount()];
		int i = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(0);
			result[i] = id;
			cursor.moveToNext();
			i++;
		}
		cursor.close();
		return result;
	}

	@Override
	public boolean exists(int elementId) {
		Cursor cursor;
		String[] columns = new String[] { CommonFields.ID.getName() };
		synchronized (this) {
			SQLiteDatabase db = helper.getReadableDatabase();
			cursor =
				db.query(helper.getDataTableName(), columns, CommonFields.ID.getName() + "=" + elementId, null, null, null, null);

		}
		int rows = cursor.getCount();
		cursor.close();
		return rows > 0;
	}

	@Override
	public Element getElement(int elementId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] columns = new String[dataFields.size()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = dataFields.get(i).getName();
		}

		Cursor cursor =
			db.query(helper.getDataTableName(), columns, CommonFields.ID.getName() + "=" + elementId, null, null, null, null);

		cursor.moveToFirst();
		JSONObject element = new JSONObject();
		try {
			element.put(CommonFields.ID.getName(), elementId);
			for (int i = 0; i < columns.length; i++) {
				switch (dataFields.get(i).getType()) {
				case BOOLEAN:
					// Booleans are stored as integers, and only 1 counts as true.
					element.put(columns[i], cursor.getInt(i) == 1);
					break;
				case INT:
					element.put(columns[i], cursor.getInt(i));
					break;
				case REAL:
					element.put(columns[i], cursor.getDouble(i));
					break;
				default:
					// treat the rest (text, blob) as string
					element.put(columns[i], cursor.getString(i));
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException("Error during accessing an element with id of " + elementId, e);
		} finally {
			cursor.close();
		}
		return new JSONElement(element);
	}

	@Override
	public int getSize() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor dataCount = db.rawQuery("select count(*) as entries from " + helper.getDataTableName(), null);
		dataCount.moveToFirst();
		int rowsCount = dataCount.getInt(0);
		dataCount.close();
		return rowsCount;
	}

	@Override
	public synchronized void storeAnswer(int elementId, CoreField practiceField, boolean correctAnswer) {
		Element element = getElement(elementId);
		ContentValues values = buildAnswerRow(correctAnswer, element);

		SQLiteDatabase db = helper.getWritableDatabase();
		db.update(helper.getDataTableName(), values, CommonFields.ID + "=" + elementId, null);
	}

	protected abstract ContentValues buildAnswerRow(boolean correctAnswer, Element element);

	@Override
	public synchronized SessionData createSessionData() {
		return app.createSessionData(getIds());
	}

	/**
	 * Ids keep the order of the subclass's cursor.
	 */
	protected int[] getIds() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] columns = new String[] { CommonFields.ID.getName() };
		Cursor cursor = getSessionDataCursor(db, columns);
		cursor.moveToFirst();
		final int count = cursor.getCount();
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = cursor.getInt(0);
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}

	@Override
	public Iterator<Element> getElements(CoreField sortField) {
		SQLiteDatabase db = helper.getReadableDatabase();
		final String[] columns = new String[dataFields.size() + 1];
		for (int i = 0; i < columns.length - 1; i++) {
			columns[i] = dataFields.get(i).getName();
		}
		columns[columns.length - 1] = CommonFields.ID.getName();

		StringBuilder q = new StringBuilder("SELECT ");
		for (String c : columns) {
			q.append(c).append(",");
		}
		// Removes the trailing comma after the last column.
		q.deleteCharAt(q.length() - 1);
		q.append(" FROM ").append(helper.getDataTableName());

		if (sortField != null) {
			q.append(" ORDER BY (").append(sortField).append(")");
			if (sortField.getType() == FieldType.TEXT) {
				// text columns are sorted case insensitive
				q.append(" COLLATE NOCASE");
			}
			q.append(";");
		}

		final Cursor cursor = db.rawQuery(q.toString(), null);
		cursor.moveToFirst();

		return new Iterator<Element>() {
			@Override
			public boolean hasNext() {
				final boolean afterLast = cursor.isAfterLast();
				if (afterLast) {
					cursor.close();
				}
				return !afterLast;
			}

			@Override
			public Element next() {
				JSONObject jsonObject = new JSONObject();
				for (int i = 0; i < columns.length; i++) {
					try {
						jsonObject.put(columns[i], cursor.getString(i));
					} catch (JSONException e) {
						throw new IllegalStateException("Failed to convert database row to element.");
					}
				}
				cursor.moveToNext();
				return new JSONElement(jsonObject);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	protected abstract Cursor getSessionDataCursor(SQLiteDatabase db, String[] columns);

	/**
	 * Called from reinitIfNeeded under the lock and before any row import.
	 */
	protected void importMedias() {
		// empty default implementation
	}

	@Override
	public boolean isFavorite(int elementId) {
		boolean value = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor =
			db.query(helper.getDataTableName(), new String[] { CommonFields.FAVORITE.getName() }, CommonFields.ID.getName() + "="
				+ elementId, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			value = cursor.getInt(0) > 0;
		}
		cursor.close();
		return value;
	}

	@Override
	public int[] getFavorites() {
		// setFavoriteState stores the Boolean as the integer 1 or 0, which is why favorites match
		// "1".
		return filterElements(CommonFields.FAVORITE, "1");
	}

	@Override
	public void setFavoriteState(int elementId, boolean favorite) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(CommonFields.FAVORITE.getName(), favorite);

		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.update(helper.getDataTableName(), contentValues, CommonFields.ID.getName() + "=" + elementId, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public String getLocale() {
		if (datasetLocale == null) {
			// may happen in case of init failure
			reinitIfNeeded();
		}

		if (datasetLocale == null) {
			throw new IllegalStateException("locale not initialized yet");
		}
		return datasetLocale;
	}

	@Override
	public String getVersion() {
		return String.valueOf(datasetVersion);
	}

}
