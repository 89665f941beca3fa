/*
 * Defines how element sets addressed by integer ids are read and changed: lookup, filtering,
 * ordered iteration, session creation, answer storing, favorites, locale and version.
 * reinitIfNeeded lets callers ask for the data to be refreshed. DATASET names the raw descriptor
 * resource from which the SQLite implementation reads its version, locales and upgrade statements.
 */
package com.torrevio.mobile.datasource;

import android.app.ProgressDialog;

import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.OrderType;

import java.util.Iterator;
import java.util.List;

public interface DataSource {

	static final String DATASET = "dataset";
	public static final String QUESTION_PREFIX = "question_";

	/**
	 * @return size of the data set
	 */
	int getSize();

	/**
	 * Retrieves an element for the given id.
	 * 
	 * @param id
	 *            of the element
	 * @return corresponding element
	 */
	Element getElement(int id);

	SessionData createSessionData();

	SessionData createSessionData(OrderType orderType);

	/**
	 * Returns the ids of elements whose field equals the value.
	 */
	int[] filterElements(CoreField field, String value);

	int[] filterElements(String query, List<CoreField> fields, ProgressDialog progress);

	void storeAnswer(int elementId, CoreField practiceField, boolean correctAnswer);

	boolean exists(int id);

	void reinitIfNeeded();

	String getQuestion(CoreApplication<CoreField> app, CoreField field, Element element);

	Iterator<Element> getElements(CoreField sortField);

	boolean isFavorite(int elementId);

	int[] getFavorites();

	void setFavoriteState(int elementId, boolean favorite);

	String getLocale();

	String getVersion();
}
