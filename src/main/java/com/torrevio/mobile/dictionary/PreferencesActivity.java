/*
 * Settings screen that keeps the numeric user level and its label preference in step. On open it
 * stores the label matching the current number. When the user picks a label, it stores the
 * midpoint of that level's band as the number. Tapping the home view closes the screen.
 */
package com.torrevio.mobile.dictionary;

import android.os.Bundle;
import android.view.View;

import com.torrevio.mobile.Preference;
import com.torrevio.mobile.R;
import com.torrevio.mobile.strict.StrictPreferencesActivity;
import com.torrevio.mobile.strict.Utils;

public class PreferencesActivity extends StrictPreferencesActivity implements View.OnClickListener {

    /**
     * Instance aliases of the shared preference keys and default, used by both callbacks.
     */
    private Preference USER_LEVEL = Preference.USER_LEVEL;
    private Preference USER_LEVEL_LABEL = Preference.USER_LEVEL_LABEL;
    private float DEFAULT_USER_LEVEL = UserLevel.DEFAULT_USER_LEVEL;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Syncs the displayed label with the stored numeric level before the screen is built.
        final UserLevel userLevel = UserLevel.getLevel(Utils.getFloatPreference(USER_LEVEL, DEFAULT_USER_LEVEL, this));
        Utils.storeStringPreference(USER_LEVEL_LABEL, this, userLevel.toString());
        super.onCreate(savedInstanceState);
        final View home = findViewById(R.id.home);
        if (home != null) {
            home.setOnClickListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(final android.preference.Preference preference, final Object newValue) {
        if (preference.getKey().equals(USER_LEVEL_LABEL.toString())) {
            // The new value must be a UserLevel constant name, or valueOf throws. Example: MEDIUM
            // stores (0.2 + 0.4) / 2 = 0.3, which getLevel maps back to MEDIUM.
            final UserLevel userLevel = UserLevel.valueOf(newValue.toString());
            Utils.storeFloatPreference(USER_LEVEL, this, userLevel.getMediumValue());
        }
        return super.onPreferenceChange(preference, newValue);
    }

	@Override
	public void onClick(View view) {
		finish();
	}
}
