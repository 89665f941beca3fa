/*
 * Robolectric tests for the browsing fragments, each shown in a ScreenHost. ElementPagerFragment
 * pages through a session with a blank page at each end and reports moves to the session's
 * listeners. IndexFragment lists elements under letter headers and opens the clicked one. The
 * pager test records listener callbacks in a StringBuilder to check which position changes and
 * stops the pages cause, and in what order.
 */
package com.torrevio.mobile.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torrevio.mobile.Answer;
import com.torrevio.mobile.R;
import com.torrevio.mobile.TestApp;
import com.torrevio.mobile.ViewPager;
import com.torrevio.mobile.datasource.SessionData;
import com.torrevio.mobile.session.SessionDataListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BrowseFragmentsTest {

    private TestApp app;

    @Before
    public void setUp() {
        TestApp.resetSingletons();
        app = (TestApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void elementPagerPagesTheSessionBetweenBlankEdges() {
        // The session keeps the given order 3, 1, 4, which the page titles follow as Earth,
        // Mercury, Moon.
        SessionData session = app.createSessionData(new int[] {3, 1, 4});
        final StringBuilder heard = new StringBuilder();
        // The listener appends each new index and a "stop" for each stop, so the order of
        // callbacks can be compared as one string.
        SessionDataListener listener = new SessionDataListener() {
            public String getKey() { return "test"; }
            public void onSessionDataStop() { heard.append("stop "); }
            public void onSessionDataPositionChanged(int index) { heard.append(index).append(' '); }
            public void onSessionDataAnswer(Answer answer) { }
        };
        session.registerListener(listener);
        ElementPagerFragment fragment = new ElementPagerFragment();
        ScreenHost.show(session, fragment);
        ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.pager);
        PagerAdapter adapter = pager.getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.append(adapter.getPageTitle(i)).append(' ');
        }
        assertEquals("< Earth Mercury Moon > ", titles.toString());
        // Item 0 is the "<" blank edge, so the session's first element sits at pager item 1.
        assertEquals(1, pager.getCurrentItem());
        Fragment page = (Fragment) adapter.instantiateItem(pager, 1);
        assertEquals("Earth", ((TextView) page.getView().findViewWithTag("name")).getText().toString());

        // Item 2 moves the session to index 1 and the listener hears 1. Items 0 and 4 are the
        // blank edges, and each one stops the session without changing its index, so "stop" is
        // heard twice.
        for (int item : new int[] {2, 0, 4}) {
            pager.setCurrentItem(item);
            // Idling the main looper lets the work posted by each page change run before the next
            // one.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, session.getIndex());
        assertEquals("1 stop stop ", heard.toString());
        assertNotNull(listener);
    }

    @Test
    public void indexListsElementsUnderLetterHeadersAndOpensOne() {
        IndexFragment index = new IndexFragment();
        // The index is shown without a session; a click builds its own session.
        ScreenHost host = ScreenHost.show(null, index);
        ListView list = index.getListView();
        ListAdapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Headers are disabled rows and are marked with '|', so each letter can be told apart
            // from the element rows under it.
            rows.append(((TextView) adapter.getView(i, null, list)).getText()).append(adapter.isEnabled(i) ? ' ' : '|');
        }
        assertEquals("E|Earth M|Mars Mercury Moon V|Venus ", rows.toString());
        // Rows are E, Earth, M, Mars, Mercury, Moon, V, Venus, so section 1 (M) starts at position
        // 2 and position 5 (Moon) lies in section 1.
        assertEquals(2, ((SectionIndexer) adapter).getPositionForSection(1));
        assertEquals(1, ((SectionIndexer) adapter).getSectionForPosition(5));

        // Clicking Moon must start the SHOW_DATA action with a session holding only its id, 4.
        list.performItemClick(null, 5, 5);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("com.torrevio.mobile.pi.SHOW_DATA", intent.getAction());
        assertArrayEquals(new int[] {4}, ((SessionData) intent.getSerializableExtra("data")).getData());
    }
}
