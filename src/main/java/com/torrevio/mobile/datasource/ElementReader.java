package com.torrevio.mobile.datasource;

import android.content.ContentValues;

/**
 * Reads the rows of a dataset one by one.
 */
public interface ElementReader {

    /**
     * @return the next row, or null at the end
     */
    ContentValues readElement();
}
