/*
 * Checks the Pi app's activities under Robolectric: the home screen, the once-only ad, the digit
 * challenge, the memorize screen, the about page and its script handler, the store and site links,
 * the menu and screen tracking. Started activities are read back as intents from the shadow and
 * are not followed. Ads and tracking are counted from log lines under their tags. The default
 * locale is saved when each test instance is made and restored after every test, because the about
 * test changes it.
 */
package com.torrevio.mobile.pi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torrevio.mobile.CoreAppsInfoActivity;
import com.torrevio.mobile.HtmlPage;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The Pi app's jobs, through its own classes as Android joins them. */
@RunWith(RobolectricTestRunner.class)
public class PiAppTest {

    private static final String PACKAGE = "com.torrevio.mobile.pi.";

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView with exactly this text. It ignores visibility, so
     * callers check isShown themselves.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static long adsShown() {
        // Counts every log line under the ad tag, so a second ad would raise the count to 2.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void homeShowsAQuoteAndTheButtons() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The quote sits in double quotes, with a no-break space between the dash and the
        // attribution.
        assertTrue(text(home, R.id.quote).matches("\".+\" -\u00a0Pi app"));
        for (String button : new String[] { "Challenge", "Memorize", "About", "More apps" }) {
            assertTrue(button, find(home.getWindow().getDecorView(), button).isShown());
        }
    }

    @Test
    public void startWithAdShowsTheAdOnceAndTheFlagSurvivesARecreation() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        find(controller.get().getWindow().getDecorView(), "Challenge").performClick();
        // The first Challenge tap shows one ad.
        assertEquals(1, adsShown());
        assertEquals(PACKAGE + "START_QUIZ", shadowOf(controller.get()).getNextStartedActivity().getAction());

        find(controller.get().getWindow().getDecorView(), "Memorize").performClick();
        // Memorize after that shows no further ad.
        assertEquals(1, adsShown());
        assertEquals(PACKAGE + "SHOW_DATA", shadowOf(controller.get()).getNextStartedActivity().getAction());

        controller.recreate();
        find(controller.get().getWindow().getDecorView(), "About").performClick();
        // After recreate the count is still 1, so the shown-ad flag survived the recreation.
        assertEquals(1, adsShown());
        assertEquals(PACKAGE + "SHOW_HTML", shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    private static void press(Activity challenge, int... keys) {
        for (int key : keys) {
            challenge.findViewById(key).performClick();
        }
    }

    @Test
    public void challengeCountsDigitsAndStopsAtAWrongOne() {
        Challenge challenge = Robolectric.setupActivity(Challenge.class);
        press(challenge, R.id.btn_b3, R.id.btn_bpoint, R.id.btn_b1, R.id.btn_b4);
        // 3.14 counts as three digits because the point is not counted.
        assertEquals("3.14", text(challenge, R.id.mUserInput));
        assertEquals("3 DIGITS", text(challenge, R.id.mNumberOfDigits));

        press(challenge, R.id.btn_b1, R.id.btn_b5, R.id.btn_b9, R.id.btn_b2, R.id.btn_b6, R.id.btn_b5,
                R.id.btn_b3, R.id.btn_b5, R.id.btn_b8, R.id.btn_b9, R.id.btn_b7, R.id.btn_b9);
        // With 15 digits, the field keeps only the last twelve behind "...".
        assertEquals("...159265358979", text(challenge, R.id.mUserInput));
        assertEquals("15 DIGITS", text(challenge, R.id.mNumberOfDigits));

        // 0 is wrong where pi continues with 3. The last character turns red, the right digit is
        // named, the error layout shows and the phone vibrates for 500 ms.
        press(challenge, R.id.btn_b0);
        Spanned input = (Spanned) ((TextView) challenge.findViewById(R.id.mUserInput)).getText();
        ForegroundColorSpan red = input.getSpans(0, input.length(), ForegroundColorSpan.class)[0];
        assertEquals(input.length() - 1, input.getSpanStart(red));
        assertEquals(0xFFFF0000, red.getForegroundColor());
        assertEquals("The next digit is 3.", text(challenge, R.id.mCorrectNext));
        assertEquals(View.VISIBLE, challenge.findViewById(R.id.mErrorLayout).getVisibility());
        assertEquals(500, shadowOf((Vibrator) challenge.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        press(challenge, R.id.mButtonTryAgain);
        // Try Again clears the input and the count, and shows the input layout again.
        assertEquals("", text(challenge, R.id.mUserInput));
        assertEquals("0 DIGITS", text(challenge, R.id.mNumberOfDigits));
        assertEquals(View.VISIBLE, challenge.findViewById(R.id.mInputLayout).getVisibility());

        // 5 is not pi's first digit, so the screen is in its error state again when Go Home is
        // pressed, and Go Home finishes the activity.
        press(challenge, R.id.btn_b5, R.id.mButtonGoHome);
        assertTrue(challenge.isFinishing());
    }

    @Test
    public void memorizeGroupsTheDigitsByFive() {
        Memorize memorize = Robolectric.setupActivity(Memorize.class);
        // The groups of five count the leading 3: 3.1415 holds five digits, then 92653 and so on.
        assertTrue(text(memorize, R.id.mPiTextView).startsWith("3.1415 92653 58979 32384 "));
        memorize.findViewById(R.id.mPiButtonMemorize).performClick();
        assertTrue(memorize.isFinishing());
    }

    private static AboutPi about() {
        AboutPi about = Robolectric.buildActivity(AboutPi.class, new Intent(PACKAGE + "SHOW_HTML")).setup().get();
        // Idling lets the page load finish before the WebView's loaded data is read.
        shadowOf(Looper.getMainLooper()).idle();
        return about;
    }

    private static String page(Activity about) {
        return shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aboutLoadsItsPageAndItsHandlerStartsActions() {
        // The German locale gives the German title, while the French locale is expected to give
        // the English title.
        Locale.setDefault(Locale.GERMAN);
        assertTrue(page(about()).contains("Über Pi"));
        Locale.setDefault(Locale.FRENCH);
        assertTrue(page(about()).contains("About Pi"));

        AboutPi about = about();
        HtmlPage.JSHandler handler = (HtmlPage.JSHandler) shadowOf((WebView) about.findViewById(R.id.web_view))
                .getJavascriptInterface("handler");
        // doAction starts the named action under the app's package and finishes the page.
        handler.doAction("SHOW_HOME");
        assertEquals(PACKAGE + "SHOW_HOME", shadowOf(about).getNextStartedActivity().getAction());
        assertTrue(about.isFinishing());

        about = about();
        ((HtmlPage.JSHandler) shadowOf((WebView) about.findViewById(R.id.web_view))
                .getJavascriptInterface("handler")).startBrowser("http://www.learning-site.example/pi");
        // startBrowser starts an intent whose data is the given address, then finishes the page.
        assertEquals("http://www.learning-site.example/pi", shadowOf(about).getNextStartedActivity().getDataString());
        assertTrue(about.isFinishing());

        about = about();
        about.findViewById(R.id.home).performClick();
        Intent home = shadowOf(about).getNextStartedActivity();
        assertEquals(PACKAGE + "SHOW_HOME", home.getAction());
        // The home button's intent carries CLEAR_TOP.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(about.isFinishing());
    }

    @Test
    public void storeAndSiteOpenTheirPages() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.more_apps).performClick();
        assertEquals(PACKAGE + "SHOW_MORE_APPS", shadowOf(home).getNextStartedActivity().getAction());
        CoreAppsInfoActivity apps = Robolectric.setupActivity(CoreAppsInfoActivity.class);
        // The apps screen starts a store search intent and finishes at once.
        assertEquals("market://search?q=pub:Example%20Company", shadowOf(apps).getNextStartedActivity().getDataString());
        assertTrue(apps.isFinishing());

        View app = new View(home);
        app.setTag("com.torrevio.mobile.pi");
        // The view's tag names a package. An installed package opens its launcher activity, here
        // HomeActivity, and an absent one opens its store details page.
        home.launchApplication(app);
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        app.setTag("com.example.absent");
        home.launchApplication(app);
        assertEquals("market://details?id=com.example.absent", shadowOf(home).getNextStartedActivity().getDataString());

        home.findViewById(R.id.logo).performClick();
        assertEquals("http://www.learning-site.example", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachMenuItemStartsTheActionItNames() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        for (int item : new int[] { R.id.SHOW_HOME, R.id.SHOW_HTML, R.id.SHOW_MORE_APPS }) {
            assertTrue(shadowOf(home).clickMenuItem(item));
            // Each item's resource entry name is the action it starts; for example, item SHOW_HTML
            // starts the app's SHOW_HTML action.
            assertEquals(PACKAGE + home.getResources().getResourceEntryName(item),
                    shadowOf(home).getNextStartedActivity().getAction());
        }
        // No extra activity is left, so each click started exactly one.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void eachActivityStartIsTrackedWithItsScreenName() {
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Robolectric.buildActivity(Challenge.class, new Intent(PACKAGE + "START_QUIZ")).setup();
        String hits = ShadowLog.getLogsForTag("EasyTracker").toString();
        // Each start is logged under the tracker tag with a screen name; the two cases show MAIN
        // for ACTION_MAIN and START_QUIZ for the quiz action.
        assertTrue(hits, hits.contains("&cd=MAIN") && hits.contains("&cd=START_QUIZ"));
    }
}
