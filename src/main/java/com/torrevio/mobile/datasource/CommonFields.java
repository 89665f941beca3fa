package com.torrevio.mobile.datasource;

import java.util.Locale;

/**
 * Fields that every dataset shares, and the keys of the dataset files.
 */
public enum CommonFields implements CoreField {
    ID(FieldType.INT),
    NAME(FieldType.TEXT),
    GRP(FieldType.TEXT),
    FAVORITE(FieldType.BOOLEAN),
    DATA(FieldType.TEXT),
    MEDIA(FieldType.TEXT),
    VERSION(FieldType.INT),
    LOCALES(FieldType.TEXT),
    DB_UPDATES(FieldType.TEXT),
    SQL(FieldType.TEXT),
    URL_PREFIX(FieldType.TEXT);

    private final FieldType type;

    CommonFields(FieldType type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return toString().toLowerCase(Locale.US);
    }

    @Override
    public FieldType getType() {
        return type;
    }
}
