package com.torrevio.mobile.datasource;

/**
 * Type of a field; the names are the column types of the data table.
 */
public enum FieldType {
    BOOLEAN,
    INT,
    REAL,
    TEXT
}
