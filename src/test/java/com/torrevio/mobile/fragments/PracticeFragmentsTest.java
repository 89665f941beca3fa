/*
 * Runs the practice pager over a five-element session and checks both answer modes end to end:
 * what each page shows, what a pick or a typed answer does to the page, the session's counters and
 * the stored answer rows. The start, page and next helpers share the session, pagerFragment and
 * pager fields, so start must run before page or next in each test. Stored rows are compared as
 * "id:value:field" text, and the asserted rows show value 1 for a right answer and -1 for a wrong
 * one. A last test drives the practice-field dialog and checks the preferences it writes.
 */
package com.torrevio.mobile.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.PracticeFieldDialog;
import com.torrevio.mobile.Preference;
import com.torrevio.mobile.R;
import com.torrevio.mobile.TestApp;
import com.torrevio.mobile.ViewPager;
import com.torrevio.mobile.datasource.AnswersDatabaseAdapter;
import com.torrevio.mobile.datasource.CommonFields;
import com.torrevio.mobile.datasource.SessionDataImpl;
import com.torrevio.mobile.strict.Utils;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PracticeFragmentsTest {

    private TestApp app;
    /**
     * Tests read element ids through session.getData() and do not assume the order 1 to 5.
     */
    private SessionDataImpl session;
    private PracticeElementPagerFragment pagerFragment;
    private ViewPager pager;

    @Before
    public void setUp() {
        TestApp.resetSingletons();
        app = (TestApp) RuntimeEnvironment.getApplication();
        session = new SessionDataImpl(new int[] {1, 2, 3, 4, 5});
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private View start() {
        // The session is trimmed with a limit of 10 and started before it is handed to the host.
        session.trimForQuiz(10, (CoreApplication) app);
        session.start();
        pagerFragment = new PracticeElementPagerFragment();
        ScreenHost.show(session, pagerFragment);
        pager = (ViewPager) pagerFragment.getView().findViewById(R.id.pager);
        return page();
    }

    private View page() {
        // Asks the adapter for the item at the current position and returns that fragment's view;
        // the cast assumes the adapter yields fragments.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private View next() {
        pagerFragment.next();
        // Idling the main looper lets the page change run before page() reads the new current
        // item.
        shadowOf(Looper.getMainLooper()).idle();
        return page();
    }

    private String name(int index) {
        // The name of the element at this position of the session, read from the app's data
        // source.
        return app.getDataSource().getElement(session.getData()[index]).getString(CommonFields.NAME);
    }

    /** The answers table as "id:value:field" rows. */
    private String stored() {
        AnswersDatabaseAdapter answers = new AnswersDatabaseAdapter(app);
        answers.openToRead();
        StringBuilder rows = new StringBuilder();
        Cursor cursor = answers.getAllAnswers();
        while (cursor.moveToNext()) {
            // Columns 1 to 3 are read as element id, value and field; column 0 is skipped.
            rows.append(cursor.getInt(1)).append(':').append(cursor.getInt(2)).append(':')
                    .append(cursor.getString(3)).append(' ');
        }
        answers.close();
        // Rows are joined by single spaces and the trailing space is trimmed, so an empty table
        // gives an empty string.
        return rows.toString().trim();
    }

    @Test
    public void multipleChoicePickIsRecordedStoredAndMarked() {
        View page = start();
        // The pager does not take a touch-down, so in these tests pages change only through
        // next().
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        Set<String> shown = new HashSet<>();
        View wrong = null;
        for (int id : new int[] {R.id.choice1, R.id.choice2, R.id.choice3, R.id.choice4}) {
            TextView choice = (TextView) page.findViewById(id);
            shown.add(choice.getText().toString());
            // Ends holding the last choice whose text is not the right name. With four distinct
            // texts and exactly one right, that is always a wrong choice.
            wrong = name(0).equals(choice.getText().toString()) ? wrong : choice;
        }
        assertEquals(4, shown.size());
        assertTrue(shown.contains(name(0)));
        // The right choice is found by its tag, which equals the element's name.
        View right = page.findViewWithTag(name(0));
        wrong.performClick();
        right.performClick(); // a second pick is ignored
        // After the first pick, the wrong choice stays selected and enabled, the right one is
        // disabled and unselected, and only one answer is counted.
        assertTrue(wrong.isSelected() && wrong.isEnabled());
        assertFalse(right.isEnabled() || right.isSelected());
        assertEquals(1, session.getAnswers().size());
        assertEquals(1, session.getWrongAnswers());
        // A wrong pick is stored as value -1 under the field "name".
        assertEquals(session.getData()[0] + ":-1:name", stored());

        right = next().findViewWithTag(name(1));
        assertEquals(1, session.getIndex());
        right.performClick();
        assertFalse(right.isEnabled() || right.isSelected());
        assertEquals(1, session.getCorrectAnswers());
        // The rows come back in answer order: the wrong first answer, then the right second one.
        assertEquals(session.getData()[0] + ":-1:name " + session.getData()[1] + ":1:name", stored());
    }

    @Test
    public void fillInTheBlankChecksTypedText() {
        Utils.storeStringPreference(Preference.ANSWER_MODE, app, "FILL_IN_THE_BLANK");
        View page = start();
        ((EditText) page.findViewById(R.id.answer)).setText(" " + name(0).toUpperCase() + " ");
        page.findViewById(R.id.check).performClick();
        assertEquals("Right!", ((TextView) page.findViewById(R.id.result)).getText().toString());

        page = next();
        ((EditText) page.findViewById(R.id.answer)).setText("Pluto");
        page.findViewById(R.id.check).performClick();
        // A wrong typed answer shows the right name in the result field and locks the answer
        // field.
        assertEquals(name(1), ((TextView) page.findViewById(R.id.result)).getText().toString());
        assertFalse(page.findViewById(R.id.answer).isEnabled());
        assertEquals(1, session.getCorrectAnswers());
        assertEquals(1, session.getWrongAnswers());
        assertEquals(session.getData()[0] + ":1:name " + session.getData()[1] + ":-1:name", stored());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void practiceFieldDialogStoresTheFieldAndCanStopAsking() {
        final int[] oks = {0};
        // The anonymous subclass supplies the layout and ids the dialog needs, and it counts OK
        // clicks instead of acting on them.
        PracticeFieldDialog dialog = new PracticeFieldDialog(Robolectric.setupActivity(Activity.class)) {
            protected int getDontBotherMeCheckboxLayout() { return R.layout.dont_bother_me; }
            protected int getDontBotherMeCheckboxId() { return R.id.dont_bother_me; }
            protected int getUserMessageStringId() { return R.string.practice_field; }
            protected int getRandomPreferenceValueStringId() { return 0; }
            public void onOkClick() { oks[0]++; }
        };
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Two rounds are run, pick 1 and then pick 0. The stored values show position 0 is "name"
        // and position 1 is "number". Round one expects position 0 checked before anything is
        // stored, and round two expects position 1 after round one stored "number".
        for (int pick = 1; pick >= 0; pick--) {
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView list = shown.getListView();
            assertEquals(1 - pick, list.getCheckedItemPosition()); // the stored field is checked
            ((CheckBox) list.findViewById(R.id.dont_bother_me)).setChecked(pick == 0); // ticked first
            list.setItemChecked(pick, true);
            shadowOf(Looper.getMainLooper()).idle();
            shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pick == 1 ? "number" : "name", prefs.getString("PRACTICE_FIELD", null));
            assertEquals(pick == 1, prefs.getBoolean("ASK_FOR_QUIZ_FIELD", true));
        }
        assertEquals(2, oks[0]);
        // Storing "number" directly makes a freshly trimmed session use the NUMBER field for its
        // first element.
        Utils.storeStringPreference(Preference.PRACTICE_FIELD, app, "number");
        session.trimForQuiz(10, (CoreApplication) app);
        assertEquals(TestApp.TestField.NUMBER, session.getPracticeField(0));
    }
}
