/*
 * Turns a comma-separated dictionary file into ContentValues rows, one line per readElement call.
 * At end of input it closes the reader and returns null. Each row takes id, word, part of speech,
 * definition and prior from the line. Posterior and right/wrong counts come from the DataSource
 * when the id already exists there, so reloading the file keeps earlier answer history.
 */
package com.torrevio.mobile.dictionary;

import android.content.ContentValues;

import com.torrevio.mobile.datasource.CommonFields;
import com.torrevio.mobile.datasource.DataSource;
import com.torrevio.mobile.datasource.Element;
import com.torrevio.mobile.datasource.ElementReader;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * <p/>
 * Format:
 * id, word, prior, POS, definition
 */
public class CsvElementReader implements ElementReader {

	private BufferedReader reader;
	private DataSource dataSource;

	public CsvElementReader(final BufferedReader reader, final DataSource dataSource) {
		this.reader = reader;
		this.dataSource = dataSource;
	}

	@Override
	public ContentValues readElement() {
		ContentValues row = null;
		try {
			final String line = reader.readLine();
			if (line != null) {
				// A plain split, so a definition containing commas arrives as extra columns that
				// buildRow joins back together.
				final String[] columns = line.split(",");
				row = buildRow(columns);
			} else {
				reader.close();
			}
		} catch (final IOException e) {
			// TODO error or silent ignore?
		}
		return row;
	}

	private ContentValues buildRow(final String[] args) {
		final ContentValues row = new ContentValues();
		row.put(CommonFields.ID.getName(), args[0]);
		row.put(DictionaryField.WORD.getName(), args[1]);
		row.put(DictionaryField.PART_OF_SPEECH.getName(), args[3]);
		// Example: 7,cat,0.5,noun,"a pet, small" splits into six parts. The loop rebuilds "a pet,
		// small" with its quotes, then substring drops the first and last characters. Quotes are
		// removed only when the definition contained a comma.
		if (args.length > 5) {
			// definition contained commas: rejoin it and strip the surrounding quotes
			for (int i = 5; i < args.length; i++) {
				args[4] += "," + args[i];
			}
			args[4] = args[4].substring(1, args[4].length() - 1);
		}
		row.put(DictionaryField.DEFINITION.getName(), args[4]);
		// A prior that is not a number throws NumberFormatException, which readElement does not
		// catch.
		final Double priorValue = Double.valueOf(args[2]);
		row.put(DictionaryField.PRIOR.getName(), priorValue);

		// The id is stored as a string and parsed back to an Integer here for the existence
		// lookup.
		final Integer elementId =  row.getAsInteger(CommonFields.ID.getName());
		if (!dataSource.exists(elementId)) {
			// set posterior equal to prior if there is no data in db yet.
			row.put(DictionaryField.POSTERIOR.getName(), priorValue);
			row.put(DictionaryField.RIGHT.getName(), 0);
			row.put(DictionaryField.WRONG.getName(), 0);
		} else {
			final Element element = dataSource.getElement(elementId);
			row.put(DictionaryField.POSTERIOR.getName(), element.getDouble(DictionaryField.POSTERIOR));
			row.put(DictionaryField.RIGHT.getName(), element.getInt(DictionaryField.RIGHT));
			row.put(DictionaryField.WRONG.getName(), element.getInt(DictionaryField.WRONG));
		}

		return row;
	}
}
