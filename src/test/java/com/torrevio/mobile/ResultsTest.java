/*
 * Drives both results screens with a finished four-answer session: the library's practice results
 * activity, and a subclass of the core quiz results activity. Each case checks the elapsed time,
 * the share answered correctly, and what Try again and Review start. finish builds the session,
 * advances the main looper's clock 125 seconds between start and stop, and passes the session to
 * the screen in the "data" extra. assertStarted reads the next started intent, compares its action
 * and, for review, the sorted element ids, then checks the screen finished.
 */
package com.torrevio.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torrevio.mobile.activities.PracticeResultsActivity;
import com.torrevio.mobile.datasource.SessionData;
import com.torrevio.mobile.datasource.SessionDataImpl;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ResultsTest {

    /** The caller's results screen on the library's quiz_results layout. */
    public static class QuizResults extends CoreQuizResultsActivity {
        /**
         * Each getter names the layout, view or string id that the core activity looks up on the
         * quiz_results layout.
         */
        protected int getActivityLayout() { return R.layout.quiz_results; }
        protected int getTimeTextViewId() { return R.id.time_elapsed; }
        protected int getTimeRequiredStringId() { return R.string.time_elapsed; }
        protected int getCorrectPercentageTextViewId() { return R.id.correct_percentage; }
        protected int getHomeViewId() { return 0; }
        protected int getTryAgainViewId() { return R.id.try_again; }
        protected int getReviewViewId() { return R.id.review; }
        /**
         * The time row and the time text both resolve to the time_elapsed view.
         */
        protected int getTimeElapsedRowId() { return R.id.time_elapsed; }
    }

    @Before
    public void setUp() {
        TestApp.resetSingletons();
    }

    /** A finished quiz over elements 1 to 4 taking 125 s; the ids in wrong were answered wrong. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Activity finish(Class<? extends Activity> screen, Integer... wrong) {
        TestApp app = (TestApp) RuntimeEnvironment.getApplication();
        // The session covers element ids 1 to 4.
        SessionDataImpl session = new SessionDataImpl(new int[] {1, 2, 3, 4});
        // The limit of 10 is above the four elements; the 75% results below show that all four
        // stay in the quiz.
        session.trimForQuiz(10, (CoreApplication) app);
        session.start();
        for (int id = 1; id <= 4; id++) {
            // An answer is right unless its id is in wrong, e.g. wrong = {3} leaves 3 of 4 right,
            // shown as "75% correct".
            session.addAnswer(new Answer(id, "name", "x", !Arrays.asList(wrong).contains(id)));
        }
        // The 125 s elapse between start and stop: 2 minutes 5 seconds, shown as "Time: 02:05".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        session.stop();
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("data", session))
                .setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertStarted(Activity screen, String action, int... data) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.torrevio.mobile.pi." + action, intent.getAction());
        if (data.length > 0) {
            // Cloned before sorting so the session's own array keeps its order.
            int[] review = ((SessionData) intent.getSerializableExtra("data")).getData().clone();
            Arrays.sort(review); // answers are a set: any order
            assertArrayEquals(data, review);
        }
        // Every navigation from a results screen also finishes it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void practiceResultsShowTimeAndPercentThenTryAgainOrReview() {
        Activity screen = finish(PracticeResultsActivity.class, 3);
        assertEquals("Time: 02:05", text(screen, R.id.time_elapsed));
        assertEquals("75% correct", text(screen, R.id.correct_percentage));
        screen.findViewById(R.id.try_again).performClick();
        assertStarted(screen, "START_QUIZ");

        screen = finish(PracticeResultsActivity.class, 2, 4);
        screen.findViewById(R.id.review).performClick();
        // The review session holds only the wrongly answered ids, here 2 and 4.
        assertStarted(screen, "SHOW_DATA", 2, 4);
    }

    @Test
    public void quizResultsShowTimeAndPercentThenTryAgainOrReview() {
        Activity screen = finish(QuizResults.class, 1);
        assertEquals("Time: 02:05", text(screen, R.id.time_elapsed));
        assertEquals("75% correct", text(screen, R.id.correct_percentage));
        screen.findViewById(R.id.review).performClick();
        assertStarted(screen, "SHOW_DATA", 1);

        screen = finish(QuizResults.class, 2, 3);
        screen.findViewById(R.id.try_again).performClick();
        assertStarted(screen, "START_QUIZ");
    }

    @Test
    public void reviewIsHiddenWhenAllWereRight() {
        // With no wrong ids both screens show 100% and hide Review; the class name becomes the
        // failure message.
        for (Class<? extends Activity> screen : Arrays.asList(QuizResults.class, PracticeResultsActivity.class)) {
            Activity shown = finish(screen);
            assertEquals("100% correct", text(shown, R.id.correct_percentage));
            assertEquals(screen.getName(), View.GONE, shown.findViewById(R.id.review).getVisibility());
        }
    }
}
