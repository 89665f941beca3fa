package com.torrevio.mobile.strict;

import com.torrevio.mobile.CoreHomeActivity;
import com.torrevio.mobile.R;

/**
 * Home screen on the library's home layout; the app names the menu views and their actions.
 */
public abstract class StrictHomeActivity extends CoreHomeActivity {

    @Override
    protected int getActivityLayout() {
        return R.layout.home;
    }
}
