/*
 * Tests for building and navigating sessions over TestApp's five elements. The ORDER_TYPE
 * preference sets the ordering, a group preference filters it, stored answers drive smart study,
 * and trimForQuiz cuts a session down for a quiz. session() and smartStudy() are static and take
 * the app, so JSONDataSourceTest can run them against its own data source. setUp reseeds the
 * shared random generator so shuffled orders repeat from run to run.
 */
package com.torrevio.mobile.datasource;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.torrevio.mobile.OrderType;
import com.torrevio.mobile.Preference;
import com.torrevio.mobile.TestApp;
import com.torrevio.mobile.strict.Utils;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SessionTest {
    /**
     * The ids of all five test elements in ascending order, also used by JSONDataSourceTest.
     */
    static final int[] ALL = {1, 2, 3, 4, 5};
    private TestApp app;

    @Before
    public void setUp() {
        TestApp.resetSingletons();
        app = (TestApp) RuntimeEnvironment.getApplication();
        // With seed 1 the shuffle is repeatable; the check that the shuffled order differs from
        // ALL depends on this seed.
        Utils.RGEN.setSeed(1);
    }

    static int[] session(TestApp app, OrderType order) {
        // The order type is stored as a preference before the session is created.
        Utils.storeStringPreference(Preference.ORDER_TYPE, app, order.name());
        return app.createSessionData().getData();
    }

    static int[] sorted(int[] ids) {
        // Sorts a clone, so the caller's array keeps its session order.
        int[] copy = ids.clone();
        Arrays.sort(copy);
        return copy;
    }

    /** L2: a session in order, its navigation, and an answer stored. */
    @Test
    public void inOrderSessionNavigatesAndStoresAnswers() {
        SessionData s = app.createSessionData();
        assertArrayEquals(ALL, s.getData());
        // At index 0, previous returns -1 and stays put; next moves to index 1 and returns its id,
        // 2.
        assertEquals(-1, s.previous());
        assertEquals(2, s.next());
        assertEquals(1, s.getPreviousId());
        assertEquals(3, s.getNextId());
        s.setIndex(4);
        // At the last index, 4, there is no next id and next returns -1. Previous then moves to
        // index 3 and returns id 4.
        assertEquals(-1, s.getNextId());
        assertEquals(-1, s.next());
        assertEquals(4, s.previous());
        // A wrong answer is stored as value -1 under the field name "number".
        app.storeAnswer(3, TestApp.TestField.NUMBER, false);
        AnswersDatabaseAdapter answers = new AnswersDatabaseAdapter(app);
        answers.openToRead();
        Cursor c = answers.getAllAnswers();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(3, c.getInt(c.getColumnIndex(AnswersDatabaseAdapter.DATA_ID)));
        assertEquals(-1, c.getInt(c.getColumnIndex(AnswersDatabaseAdapter.VALUE)));
        assertEquals("number", c.getString(c.getColumnIndex(AnswersDatabaseAdapter.FIELD)));
        answers.close();
    }

    /** L2: shuffle, the group filter, and an empty selection refused. */
    @Test
    public void shuffleGroupAndEmptySelection() {
        int[] shuffled = session(app, OrderType.SHUFFLE);
        assertArrayEquals(ALL, sorted(shuffled));
        assertFalse(Arrays.equals(ALL, shuffled));
        Utils.storeStringPreference(Preference.GROUP, app, "moon");
        assertArrayEquals(new int[] {4}, session(app, OrderType.SEQUENTIAL));
        // No element is in group "comet", so creating a session must throw IllegalStateException
        // rather than return an empty one.
        Utils.storeStringPreference(Preference.GROUP, app, "comet");
        try {
            app.createSessionData();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    /** L2: smart study; a shuffle under two answers and when all are learned. */
    @Test
    public void smartStudyPutsTheWeakestFirst() {
        smartStudy(app);
    }

    /**
     * After one right answer for id 1, all five ids still come back. After a second right for id 1
     * and a wrong for id 2, id 1 drops out and id 2 leads. Once every id has at least two rights,
     * the session holds all five again.
     */
    static void smartStudy(TestApp app) {
        app.storeAnswer(1, CommonFields.NAME, true);
        assertEquals(5, session(app, OrderType.SMART_STUDY).length);
        app.storeAnswer(1, CommonFields.NAME, true);
        app.storeAnswer(2, CommonFields.NAME, false);
        int[] smart = session(app, OrderType.SMART_STUDY);
        assertEquals(2, smart[0]);
        assertArrayEquals(new int[] {2, 3, 4, 5}, sorted(smart));
        // Id 2 now has one wrong and one right; the loop adds two more rights, so every id is
        // learned.
        app.storeAnswer(2, CommonFields.NAME, true);
        for (int id = 2; id <= 5; id++) {
            app.storeAnswer(id, CommonFields.NAME, true);
            app.storeAnswer(id, CommonFields.NAME, true);
        }
        assertArrayEquals(ALL, sorted(session(app, OrderType.SMART_STUDY)));
    }

    /** L2: trimForQuiz keeps at most the quiz size of elements having the practice field, once. */
    @Test
    public void trimForQuiz() {
        ((GenericSQLiteDataSource) app.getDataSource()).helper.getWritableDatabase()
                .execSQL("update DATA set name='' where id=4");
        // Id 4's name was blanked, so it lacks the practice field and trimForQuiz(10) keeps only
        // the other four.
        SessionData s = app.createSessionData();
        s.trimForQuiz(10, app);
        assertArrayEquals(new int[] {1, 2, 3, 5}, sorted(s.getData()));
        assertEquals(CommonFields.NAME, s.getPracticeField(0));
        // A second trim on the same session leaves its four ids in place, while a fresh session
        // trimmed to 2 keeps two.
        s.trimForQuiz(2, app);
        assertEquals(4, s.getSize());
        SessionData quiz = app.createSessionData();
        quiz.trimForQuiz(2, app);
        assertEquals(2, quiz.getSize());
    }
}
