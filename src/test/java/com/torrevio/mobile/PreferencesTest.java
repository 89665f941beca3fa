/*
 * Opens the strict settings screen over stored preference values and checks the summaries and the
 * practice-field choices built from the application's test fields. It also checks the vibration
 * option against the device's vibrator, and the defaults used when values are missing or unknown.
 * The nested App supplies a field whose stored name "home" and shown label "Home" differ, so
 * entries and entry values can be told apart. Values are committed to the default shared
 * preferences before the activity starts, because the screen reads them while it is created.
 */
package com.torrevio.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.torrevio.mobile.datasource.CommonFields;
import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.datasource.FieldType;
import com.torrevio.mobile.strict.StrictPreferencesActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = PreferencesTest.App.class)
public class PreferencesTest {

    /** A test field whose label (string "home") differs from its name. */
    public enum LabelledField implements CoreField {
        HOME;

        public String getName() {
            return "home";
        }

        public FieldType getType() {
            return FieldType.TEXT;
        }
    }

    public static class App extends TestApp {
        @Override
        public List<CoreField> getTestFields() {
            // NAME comes first, and the second test expects it as the default practice field when
            // none is stored.
            return Arrays.<CoreField>asList(CommonFields.NAME, LabelledField.HOME);
        }
    }

    /**
     * Robolectric's application, whose default shared preferences the settings screen reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApp.resetSingletons();
    }

    private StrictPreferencesActivity open(String... keyValues) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Arguments are read in key, value pairs, e.g. ("QUIZ_SIZE", "20") stores "20" under
        // QUIZ_SIZE; an odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        // commit writes synchronously, so the values exist before setupActivity builds the screen.
        editor.commit();
        return Robolectric.setupActivity(StrictPreferencesActivity.class);
    }

    private static String summary(StrictPreferencesActivity settings, Preference key) {
        // Preference is the app's own enum, whose constant names are the preference keys;
        // String.valueOf turns a null summary into "null" rather than throwing.
        return String.valueOf(settings.findPreference(key.name()).getSummary());
    }

    @Test
    public void showsStoredValuesAndTheTestFields() {
        // Reporting no vibrator makes the screen uncheck and disable the vibration option and
        // explain why in its summary.
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        StrictPreferencesActivity settings = open("QUIZ_SIZE", "20", "ORDER_TYPE", "SHUFFLE", "PRACTICE_FIELD", "home");
        assertEquals("20", summary(settings, Preference.QUIZ_SIZE));
        assertEquals("Shuffled", summary(settings, Preference.ORDER_TYPE));
        assertEquals("Home", summary(settings, Preference.PRACTICE_FIELD));
        ListPreference fields = (ListPreference) settings.findPreference("PRACTICE_FIELD");
        // Entries are the labels and entry values are the field names: NAME shows "name" for both,
        // while HOME shows "Home" over "home".
        assertArrayEquals(new CharSequence[] {"name", "Home"}, fields.getEntries());
        assertArrayEquals(new CharSequence[] {"name", "home"}, fields.getEntryValues());
        android.preference.CheckBoxPreference vibrate =
                (android.preference.CheckBoxPreference) settings.findPreference("VIBRATE_MODE");
        assertFalse(vibrate.isChecked());
        assertFalse(vibrate.isEnabled());
        assertEquals("Vibration is not supported on this device", vibrate.getSummary());
    }

    @Test
    public void defaultsUnknownValuesAndChanges() {
        // Only an unknown order type is stored, so the summaries below show each preference's
        // fallback.
        StrictPreferencesActivity settings = open("ORDER_TYPE", "UNKNOWN");
        assertEquals("name", ((ListPreference) settings.findPreference("PRACTICE_FIELD")).getValue());
        assertEquals("name", summary(settings, Preference.PRACTICE_FIELD));
        assertEquals("In order", summary(settings, Preference.ORDER_TYPE));
        assertEquals("Show the time of a quiz", summary(settings, Preference.TIMER));
        // Without the vibrator override of the first test, the option stays enabled.
        assertTrue(settings.findPreference("VIBRATE_MODE").isEnabled());
        android.preference.Preference order = settings.findPreference("ORDER_TYPE");
        // Calls the change listener directly, as the framework would on a user choice; true
        // accepts the value, and the summary then shows the new choice's label.
        assertTrue(order.getOnPreferenceChangeListener().onPreferenceChange(order, "SMART_STUDY"));
        assertEquals("Smart study", summary(settings, Preference.ORDER_TYPE));
    }
}
