package com.torrevio.mobile.dictionary;

import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.datasource.FieldType;

import java.util.Locale;

/**
 * Fields of a dictionary word: the word with its part of speech and definition, its prior and
 * learned posterior probability of being known, and the counts of right and wrong answers.
 */
public enum DictionaryField implements CoreField {
    WORD(FieldType.TEXT),
    PART_OF_SPEECH(FieldType.TEXT),
    DEFINITION(FieldType.TEXT),
    PRIOR(FieldType.REAL),
    POSTERIOR(FieldType.REAL),
    RIGHT(FieldType.INT),
    WRONG(FieldType.INT);

    private final FieldType type;

    DictionaryField(FieldType type) {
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
