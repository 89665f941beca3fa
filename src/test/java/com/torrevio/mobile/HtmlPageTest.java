/*
 * Checks that the HTML screen, started with an action and a page extra, either loads a page into
 * its web view or finishes when the action or page does not apply. Each test resets the
 * data-source singletons and runs background tasks inline. It then starts the activity through
 * open, which idles the main looper so that any queued load has already happened before the
 * assertions read the web view's last loaded data.
 */
package com.torrevio.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class HtmlPageTest {

    @Before
    public void setUp() {
        TestApp.resetSingletons();
        // Running AsyncTask work on the calling thread lets the page load complete during setup,
        // so the assertions never wait.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private HtmlPage open(String action, String page) {
        // The action is the app prefix plus the given suffix, e.g. "SHOW_HTML" gives
        // "com.torrevio.mobile.pi.SHOW_HTML"; page may be null.
        Intent intent = new Intent("com.torrevio.mobile.pi." + action).putExtra(HtmlPage.PAGE_PRAMETER, page);
        HtmlPage html = Robolectric.buildActivity(HtmlPage.class, intent).setup().get();
        // Drains callbacks posted during creation, such as the web view load.
        shadowOf(Looper.getMainLooper()).idle();
        return html;
    }

    private String loaded(HtmlPage html) {
        return shadowOf((WebView) html.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsTheNamedPageOrTheBio() {
        HtmlPage html = open("SHOW_HTML", "about");
        assertTrue(loaded(html).contains("<h1>About Pi</h1>"));
        assertEquals(HtmlPage.ASSET_PATH,
                shadowOf((WebView) html.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().baseUrl);
        assertFalse(html.isFinishing());
        // The page extra "about" is passed here too, yet the Teacher heading is loaded, so this
        // action does not follow the named page.
        assertTrue(loaded(open("SHOW_TEACHER", "about")).contains("<h1>Teacher</h1>"));
    }

    @Test
    public void closesWhenNoPageApplies() {
        // A valid page with the home action, and the HTML action with no page, both finish the
        // screen.
        assertTrue(open("SHOW_HOME", "about").isFinishing());
        assertTrue(open("SHOW_HTML", null).isFinishing());
    }
}
