/*
 * Dictionary data source, created once per process, that fills in the hooks of
 * BaseSQLiteDataSource. It reads the definitions dataset through CsvElementReader and registers
 * one audio media entry per committed word. After each answer it updates the right/wrong counts
 * and a posterior. Quiz elements are picked in two steps. getSessionDataCursor fetches up to five
 * times the quiz size of rows by posterior against the stored user level. getIds then samples
 * distinct ids from that pool down to the quiz size.
 */
package com.torrevio.mobile.dictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Debug;
import android.util.Log;

import com.torrevio.mobile.OrderType;
import com.torrevio.mobile.Preference;
import com.torrevio.mobile.datasource.BaseSQLiteDataSource;
import com.torrevio.mobile.datasource.BaseSQLiteOpenHelper;
import com.torrevio.mobile.datasource.CommonFields;
import com.torrevio.mobile.datasource.DataSource;
import com.torrevio.mobile.datasource.Element;
import com.torrevio.mobile.datasource.ElementReader;
import com.torrevio.mobile.datasource.SessionData;
import com.torrevio.mobile.media.Media;
import com.torrevio.mobile.media.SimpleMedia;
import com.torrevio.mobile.strict.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class DictionaryDataSource extends BaseSQLiteDataSource implements DataSource {

	/**
	 * Holds the instance built from the first Context passed to getInstance; later contexts are
	 * ignored.
	 */
	private static BaseSQLiteDataSource INSTANCE;

	private static final String DEFINITIONS_FILENAME = "definitions";
	private static final String MEDIA_URL_PREFIX = "http://media.vendor.example/words/english/";
	private static final int QUERY_LIMIT_FACTOR = 5;

	private DictionaryDataSource(final Context context) {
		super(context, true);
	}

	public static synchronized BaseSQLiteDataSource getInstance(final Context context) {
		if (INSTANCE == null) {
			INSTANCE = new DictionaryDataSource(context);
		}
		return INSTANCE;
	}

	@Override
	protected BaseSQLiteOpenHelper createHelper(Context context) {
		// 15 is the schema version given to the open helper.
		return new DictionarySQLiteOpenHelper(context, getDbName(context), null, 15);
	}

	@Override
	protected void onCommit(final List<ContentValues> rows) {
		// One media entry per committed row, filled in row order.
		final Media[] medias = new Media[rows.size()];
		int i = 0;
		for (final ContentValues row : rows) {
			// Media id is the element id, and the audio URL is the prefix plus the word plus .mp3.
			final Media media =
					new SimpleMedia(row.getAsString(CommonFields.ID.getName()),	2, null, null,
						MEDIA_URL_PREFIX + row.getAsString(DictionaryField.WORD.getName()) + ".mp3", null);
			medias[i] = media;
			i++;
		}
		app.getMediaManager().addOrUpdateMedias(medias);
	}

	@Override
	protected ContentValues buildAnswerRow(final boolean isCorrectAnswer, final Element element) {
		int wrong = element.getInt(DictionaryField.WRONG);
		int right = element.getInt(DictionaryField.RIGHT);
		if (isCorrectAnswer) {
			right += 1;
		} else {
			wrong += 1;
		}

		final double prior = element.getDouble(DictionaryField.PRIOR);
		// Example: prior 0.5 and, after this answer, right 3 and wrong 1 give (0.5 + 3) / (2 + 3 +
		// 1) ≈ 0.583.
		final double posterior = (prior + right) / (2 + right + wrong);

		final ContentValues row = new ContentValues();
		row.put(DictionaryField.WRONG.getName(), wrong);
		row.put(DictionaryField.RIGHT.getName(), right);
		row.put(DictionaryField.POSTERIOR.getName(), posterior);
		return row;
	}

	@Override
	protected Cursor getSessionDataCursor(final SQLiteDatabase database, final String[] rows) {
		Cursor cursor;

		final int quizSize = Utils.getQuizSize(app);
		// Fetches more rows than the quiz needs so getIds has a pool to sample from.
		final int queryLimit = quizSize * QUERY_LIMIT_FACTOR;
		final float userLevel = Utils.getFloatPreference(Preference.USER_LEVEL,
				UserLevel.DEFAULT_USER_LEVEL, app);

		// Example: user level 0.7 gives the filter posterior < 0.3 (float arithmetic), taking the
		// highest of those first.
		cursor = database.query(helper.getDataTableName(),
				rows, DictionaryField.POSTERIOR + "<" + (1.0f - userLevel), null, null, null,
				DictionaryField.POSTERIOR + " DESC",
				String.valueOf(queryLimit));
		// Too few rows under the threshold: the query is redone over all rows with posterior above
		// 0, lowest first, ignoring the user level.
		if (cursor.getCount() < quizSize) {
			cursor.close();
			cursor = database.query(helper.getDataTableName(),
					rows, DictionaryField.POSTERIOR + ">0", null, null, null,
					DictionaryField.POSTERIOR + " ASC",
					String.valueOf(queryLimit));
		}
		return cursor;
	}

	@Override
	protected int[] getIds() {
		int result[] = super.getIds();
		if (Debug.isDebuggerConnected()) {
			Log.i("calcId", out(result));
		}
		final int amount = Utils.getQuizSize(app);
		final int idsArray[] = new int[amount];
		// Samples only when the pool exceeds the quiz size. Otherwise the pool is returned as is,
		// which may hold fewer ids than the quiz size.
		if (result.length > amount) {
			// pick distinct random ids
			for (int i = 0; i < amount; i++) {
				int candidateId = 0;
				do {
					// Rounding random × (n − 1) yields indexes 0..n−1, with the two end indexes
					// half as likely. Draws repeat until the id is not already chosen.
					candidateId =  result[(int) Math.round(Math.random() * (result.length - 1))];
				} while(hasId(idsArray, candidateId));
				idsArray[i] =  candidateId;
			}
			result = idsArray;
			if (Debug.isDebuggerConnected()) {
				Log.i("calcId", out(result));
			}
		}
		return result;
	}

	/**
	 * Linear scan of the whole array, including slots not yet filled.
	 */
	private final static boolean hasId(final int[] inputarr, final int id) {
		boolean result = false;
		for (final int i : inputarr) {
			if (i == id) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Debug-log formatting; every element, the last included, is followed by ", ".
	 */
	private final static String out(final int[] arr) {
		final StringBuffer stB = new StringBuffer();
		stB.append('[');
		for (final int i : arr) {
			stB.append(i);
			stB.append(", ");
		}
		stB.append(']');
		return stB.toString();
	}


	@Override
	protected String getDatasetFileName() {
		return DEFINITIONS_FILENAME;
	}

	@Override
	protected ElementReader createElementReader(final InputStream inputStream) {
		return new CsvElementReader(new BufferedReader(new InputStreamReader(inputStream)), this);
	}

	@Override
	public SessionData createSessionData(OrderType orderType) {
		//TODO check orderType
		return createSessionData();
	}
}
