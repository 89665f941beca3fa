package com.torrevio.mobile.datasource;

import android.content.ContentValues;

import java.util.List;

/**
 * A data element: typed access to its field values.
 */
public interface Element {

    String getString(CoreField field);

    int getInt(CoreField field);

    /**
     * @return whether the element holds a value that is not blank for the field
     */
    boolean has(CoreField field);

    double getDouble(CoreField field);

    boolean getBoolean(CoreField field);

    /**
     * @return the id and the given fields as a table row
     */
    ContentValues toValues(CoreField[] fields);

    List<String> getStringList(CoreField field);
}
