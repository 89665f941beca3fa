/*
 * Checks element filtering in both data sources, and the search screen's flow from an empty
 * request, to a not-found message, to a found element opened as a session. The screen is a
 * subclass of the core search activity mapped onto the fill-in-the-blank layout's answer box,
 * check icon and result view. Search outcomes arrive after the triggering call returns. await
 * therefore polls a condition while draining the main looper, instead of asserting right away.
 */
package com.torrevio.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.torrevio.mobile.datasource.CommonFields;
import com.torrevio.mobile.datasource.DataSource;
import com.torrevio.mobile.datasource.JSONDataSource;
import com.torrevio.mobile.datasource.SessionData;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SearchTest {
    private TestApp app;

    public static class Search extends CoreSearchActivity {
        /**
         * The answer box is the search box, the check view the search icon and the result view the
         * home icon.
         */
        protected int getSearchBoxId() { return R.id.answer; }
        protected int getSearchIconId() { return R.id.check; }
        protected int getHomeIconId() { return R.id.result; }
        protected int getActivityLayout() { return R.layout.fill_in_the_blank; }
    }

    @Before
    public void setUp() {
        TestApp.resetSingletons();
        app = (TestApp) RuntimeEnvironment.getApplication();
    }

    /** L3: by field value and by words over the search fields, in both data sources. */
    @Test
    public void filtersInBothDataSources() {
        // The same queries run against the application's data source and the JSON data source,
        // which must agree.
        for (DataSource data : new DataSource[] {app.getDataSource(), JSONDataSource.getInstance(app)}) {
            // Filtering the group field by "moon" finds element 4 alone.
            assertArrayEquals(new int[] {4}, data.filterElements(CommonFields.GRP, "moon"));
            // A word search over NAME and GRP for "ma" finds element 5 alone.
            assertArrayEquals(new int[] {5}, data.filterElements("ma", app.getSearchFields(), new ProgressDialog(app)));
        }
    }

    /** L3: the search screen opens the results as a session, or says why not. */
    @Test
    public void searchScreenOpensResults() throws InterruptedException {
        Search search = Robolectric.setupActivity(Search.class);
        // Searching with an empty box only shows a toast.
        search.findViewById(R.id.check).performClick();
        assertEquals("Enter a request", ShadowToast.getTextOfLatestToast());
        EditText box = search.findViewById(R.id.answer);
        box.setText("zzz");
        // The Enter key starts a search just as the icon does.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> "Nothing found.".equals(ShadowToast.getTextOfLatestToast()));
        // "Moon" with a capital letter finds the same element 4 as the group filter above.
        box.setText("Moon");
        search.findViewById(R.id.check).performClick();
        // A match starts the data screen with the found ids and finishes the search screen.
        await(search::isFinishing);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".SHOW_DATA", intent.getAction());
        assertArrayEquals(new int[] {4}, ((SessionData) intent.getSerializableExtra("data")).getData());
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds: the sleep gives other threads time to run,
        // and idling handles what they posted, such as toasts or the result.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }
}
