/*
 * Base preference screen built from a subclass layout and preferences XML. The practice-field list
 * is filled from the application's test fields. Each stored value is shown as its preference's
 * summary, and onPreferenceChange refreshes the summary when the value changes. The vibrate option
 * is disabled on devices that report no vibrator, and each start is reported to the application's
 * tracker.
 */
package com.torrevio.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.strict.Utils;

import java.util.List;
import java.util.Map;

public abstract class CorePreferencesActivity extends PreferenceActivity implements android.preference.Preference.OnPreferenceChangeListener, View.OnClickListener {

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getActivityLayout());
		addPreferencesFromResource(getPreferencesXml());
		// Must run before summaries are computed, so the practice ListPreference already has
		// entries for convertToString.
		preparePracticeField();

		Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(this).getAll();
		// Only keys already present in shared preferences get a summary and the change listener.
		// Preferences that were never saved keep their XML summary.
		for (String key : prefs.keySet()) {
			android.preference.Preference p = findPreference(key);
			if (p != null) {
				Object val = prefs.get(key);
				String summary = convertToString(p, val);
				p.setSummary(summary);
				p.setOnPreferenceChangeListener(this);
			}
		}

		View view = findViewById(R.id.home);
		if (view != null) {
			view.setOnClickListener(this);
		}

		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// hasVibrator is available only above GINGERBREAD_MR1, so older devices keep the option
		// enabled.
		if (vibrator != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (!vibrator.hasVibrator()) {
				CheckBoxPreference cbp = (CheckBoxPreference) findPreference(Preference.VIBRATE_MODE.toString());
				if (cbp != null) {
					cbp.setEnabled(false);
					cbp.setChecked(false);
					cbp.setSummary(R.string.vibration_not_supported);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		@SuppressWarnings("unchecked")
		CoreApplication<CoreField> app = (CoreApplication<CoreField>) getApplicationContext();
		app.trackActivityStart(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.home) {
			startActivity(Utils.getHomeIntent(this));
		}
	}

	private void preparePracticeField() {
		ListPreference lp = (ListPreference) findPreference(Preference.PRACTICE_FIELD.toString());
		if (lp != null) {
			List<CoreField> fields = ((CoreApplication) getApplicationContext()).getTestFields();
			String[] testFieldNames = new String[fields.size()];
			for (int i = 0; i < testFieldNames.length; i++) {
				testFieldNames[i] = fields.get(i).getName();
			}

			String[] testFieldLabels = new String[testFieldNames.length];
			System.arraycopy(testFieldNames, 0, testFieldLabels, 0, testFieldLabels.length);
			// Labels are built index by index alongside the names, so entry i's label matches
			// entry value i.
			for (int i = 0; i < testFieldLabels.length; i++) {
				testFieldLabels[i] = Utils.getFieldLabel(fields.get(i), this);
			}

			// An unset choice defaults to the first test field.
			if (lp.getValue() == null) {
				lp.setValue(testFieldNames[0]);
			}

			lp.setEntries(testFieldLabels);
			lp.setEntryValues(testFieldNames);
		}
	}

	private String convertToString(android.preference.Preference preference, Object value) {

		String summary;
		// Boolean values keep the preference's existing summary text, since there is no value to
		// display.
		if (value instanceof Boolean) {
			summary = preference.getSummary().toString();
		} else if (preference instanceof ListPreference) {
			ListPreference lp = (ListPreference) preference;
			// A value not among the entry values gives -1, which falls back to the first entry's
			// label.
			int index = lp.findIndexOfValue(value.toString());
			index = index >= 0 ? index : 0;
			CharSequence[] entries = lp.getEntries();
			summary = (String) entries[index];
		} else {
			summary = String.valueOf(value);
		}
		return summary;
	}

	@Override
	public boolean onPreferenceChange(android.preference.Preference preference, Object value) {
		String summary = convertToString(preference, value);
		preference.setSummary(summary);
		// Returning true lets the new value be saved.
		return true;
	}

	protected abstract int getPreferencesXml();

	protected abstract int getActivityLayout();

	protected abstract int getPracticeFieldPeferenceKeyStringId();
}
