package com.torrevio.mobile.strict;

import com.torrevio.mobile.CorePreferencesActivity;
import com.torrevio.mobile.R;

/**
 * Settings screen on the library's preferences and layout.
 */
public class StrictPreferencesActivity extends CorePreferencesActivity {

    @Override
    protected int getPreferencesXml() {
        return R.xml.preferences;
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.preferences;
    }

    @Override
    protected int getPracticeFieldPeferenceKeyStringId() {
        return R.string.practice_field_key;
    }
}
