/*
 * Robolectric tests for the dictionary part, run under DictApp, which supplies DictionaryField
 * lists and the DictionaryDataSource. The import runs in the background, so setUp starts it and
 * polls the stored dataset version until it reaches 2. The tests check the import with posteriors
 * and pronunciation media, a reimport that keeps answer counts, quiz selection by user level, and
 * results scoring with the level update. They also check that the preferences screen maps level
 * labels to values. results() builds a finished quiz session, advancing the main looper's clock
 * between start and stop, and opens ResultsActivity with it.
 */
package com.torrevio.mobile.dictionary;

import static com.torrevio.mobile.dictionary.DictionaryField.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.TextView;

import com.torrevio.mobile.Answer;
import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.Preference;
import com.torrevio.mobile.R;
import com.torrevio.mobile.TestApp;
import com.torrevio.mobile.datasource.DataSource;
import com.torrevio.mobile.datasource.Element;
import com.torrevio.mobile.datasource.SessionDataImpl;
import com.torrevio.mobile.strict.Utils;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DictionaryTest.DictApp.class)
public class DictionaryTest {

    /** A dictionary app, as an app wires the dictionary part. */
    public static class DictApp extends CoreApplication<DictionaryField> {
        @Override
        public List<DictionaryField> getDataFields() {
            return Arrays.asList(DictionaryField.values());
        }

        @Override
        public List<DictionaryField> getSearchFields() {
            return Arrays.asList(WORD, DEFINITION);
        }

        @Override
        public List<DictionaryField> getTestFields() {
            // Only WORD is offered for testing; the answers below use WORD or its name "word".
            return Arrays.asList(WORD);
        }

        @Override
        public DataSource getDataSource() {
            // Hands back the dictionary data source from its getInstance factory; setUp resets
            // singletons first, so each test gets a freshly built one.
            return DictionaryDataSource.getInstance(this);
        }
    }

    private DictApp app;

    @Before
    public void setUp() throws InterruptedException {
        TestApp.resetSingletons();
        app = (DictApp) RuntimeEnvironment.getApplication();
        // This call starts the background import; waitForImport then waits for it to finish.
        app.getDataSource();
        waitForImport();
    }

    private void waitForImport() throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, and stops early once version 2 is
        // stored; on timeout it returns quietly and the assertions fail instead.
        for (int i = 0; i < 200 && version() != 2; i++) {
            Thread.sleep(25);
        }
    }

    private int version() {
        return Utils.getIntPreference(Preference.STORED_DATASET_VERSION, app);
    }

    private Element word(int id) {
        return app.getDataSource().getElement(id);
    }

    private float level() {
        // Returns -1 when no level has been stored.
        return Utils.getFloatPreference(Preference.USER_LEVEL, -1f, app);
    }

    private String label() {
        return Utils.getStringPreference(Preference.USER_LEVEL_LABEL, app);
    }

    @Test
    public void d1ImportsEveryRowInTheBackgroundWithItsPronunciation() {
        assertEquals(2, version());
        assertEquals(6, app.getDataSource().getSize());
        assertEquals("a round fruit", word(1).getString(DEFINITION));
        assertEquals("to move fast, on foot", word(2).getString(DEFINITION));
        assertEquals(0.9, word(1).getDouble(POSTERIOR), 1e-6);
        assertEquals("http://media.vendor.example/words/english/run.mp3",
                app.getMediaManager().getMediaInfo("2").getUrl());
    }

    @Test
    public void d1ReimportAfterVersionRiseKeepsPosteriorAndCounts() throws InterruptedException {
        app.storeAnswer(4, WORD, true);
        app.storeAnswer(4, WORD, false);
        // Dropping the stored version to 1 makes reinitIfNeeded import again, in the background as
        // well.
        Utils.storeIntPreference(Preference.STORED_DATASET_VERSION, app, 1);
        app.getDataSource().reinitIfNeeded();
        waitForImport();
        assertEquals(2, version());
        // The right and wrong counts from before the reimport must survive it, and the posterior
        // stays the one derived from them.
        assertEquals(1, word(4).getInt(RIGHT));
        assertEquals(1, word(4).getInt(WRONG));
        assertEquals(1.1 / 4, word(4).getDouble(POSTERIOR), 1e-6);
        assertEquals(0.9, word(1).getDouble(POSTERIOR), 1e-6);
    }

    @Test
    public void d2QuizTakesDistinctWordsBelowLevelAndAnswersUpdatePosterior() {
        // A quiz at level 0.2 may take only words whose posterior is below 0.8 (1 - 0.2), and
        // never the same word twice.
        Utils.storeFloatPreference(Preference.USER_LEVEL, app, 0.2f);
        Utils.storeStringPreference(Preference.QUIZ_SIZE, app, "3");
        HashSet<Integer> ids = new HashSet<>();
        for (int id : app.createSessionData().getData()) {
            assertTrue(word(id).getDouble(POSTERIOR) < 0.8);
            ids.add(id);
        }
        assertEquals(3, ids.size());

        // Word 1 starts at 0.9. One right gives 1.9/3, and a wrong then gives 1.9/4; the expected
        // values fit (0.9 + rights) / (2 + answers).
        app.storeAnswer(1, WORD, true);
        assertEquals(1.9 / 3, word(1).getDouble(POSTERIOR), 1e-6);
        app.storeAnswer(1, WORD, false);
        assertEquals(1, word(1).getInt(RIGHT));
        assertEquals(1, word(1).getInt(WRONG));
        assertEquals(1.9 / 4, word(1).getDouble(POSTERIOR), 1e-6);
    }

    @Test
    public void d2TooFewBelowLevelFallsBackToLowestPosteriors() {
        // At level 0.95 too few words fall below the bound, so the session is filled from the
        // lowest posteriors and ends up holding all six.
        Utils.storeFloatPreference(Preference.USER_LEVEL, app, 0.95f);
        int[] ids = app.createSessionData().getData();
        Arrays.sort(ids);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6}, ids);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private ResultsActivity results(float level, boolean... rights) {
        Utils.storeFloatPreference(Preference.USER_LEVEL, app, level);
        int[] ids = new int[rights.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i + 1;
        }
        SessionDataImpl session = new SessionDataImpl(ids);
        session.trimForQuiz(10, (CoreApplication) app);
        session.start();
        for (int i = 0; i < ids.length; i++) {
            session.addAnswer(new Answer(session.getData()[i], "word", "x", rights[i]));
        }
        // The 125 seconds elapsed between start and stop are what the activity shows as "Time:
        // 02:05".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        session.stop();
        Intent intent = new Intent(app, ResultsActivity.class).putExtra("data", session);
        return Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
    }

    private String text(ResultsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void d3ResultsShowScoreAndMoveLevelWithItsLabel() {
        // Three right out of four is 75%. The level moves from 0.198 to 0.203, which crosses into
        // the MEDIUM label.
        ResultsActivity a = results(0.198f, true, true, false, true);
        assertEquals("Time: 02:05", text(a, R.id.time_elapsed));
        assertEquals("75% correct", text(a, R.id.correct_percentage));
        assertEquals(0.203, level(), 1e-5);
        assertEquals("MEDIUM", label());
    }

    @Test
    public void d3LevelIsKeptWithinZeroAndOne() {
        // An all-right quiz at 0.99 is held at 1 (HARD), and an all-wrong quiz at 0.01 at 0
        // (BEGINNER).
        results(0.99f, true);
        assertEquals(1f, level(), 0f);
        assertEquals("HARD", label());
        results(0.01f, false);
        assertEquals(0f, level(), 0f);
        assertEquals("BEGINNER", label());
    }

    @Test
    public void d4PreferencesShowLevelLabelAndStoreChosenBandMiddle() {
        // A stored level of 0.1 makes the screen store the label EASY and show "Easy" as the
        // summary.
        Utils.storeFloatPreference(Preference.USER_LEVEL, app, 0.1f);
        PreferencesActivity a = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ListPreference labels = (ListPreference) a.findPreference("USER_LEVEL_LABEL");
        assertEquals("EASY", label());
        assertEquals("Easy", labels.getSummary());

        // Choosing MEDIUM in the list must be accepted, store the level 0.3 and update the
        // summary.
        assertTrue(labels.getOnPreferenceChangeListener().onPreferenceChange(labels, "MEDIUM"));
        assertEquals(0.3f, level(), 1e-6);
        assertEquals("Medium", labels.getSummary());

        // The home view finishes the activity.
        a.findViewById(R.id.home).performClick();
        assertTrue(a.isFinishing());
    }
}
