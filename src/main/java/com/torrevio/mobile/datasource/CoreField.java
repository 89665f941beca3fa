package com.torrevio.mobile.datasource;

import java.io.Serializable;

/**
 * A field of the data elements: its name is the JSON key and the column name.
 */
public interface CoreField extends Serializable {

    String getName();

    FieldType getType();
}
