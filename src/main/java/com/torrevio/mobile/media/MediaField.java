package com.torrevio.mobile.media;

import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.datasource.FieldType;

import java.util.Locale;

/**
 * Fields of a media record. MediaDatabaseAdapter reads its columns by this declaration order.
 */
public enum MediaField implements CoreField {
    DESCRIPTION(FieldType.TEXT),
    FILE(FieldType.TEXT),
    ID(FieldType.INT),
    TITLE(FieldType.TEXT),
    URL(FieldType.TEXT),
    VERSION(FieldType.INT);

    private final FieldType type;

    MediaField(FieldType type) {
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
