/*
 * Checks both tab screens. One is built from fragment classes and string labels, shown as a
 * sliding tab strip over a view pager. The other is built from actions in a tab host. Unequal
 * gives one label for two fragments, which setup rejects with IllegalStateException. ActionTabs
 * hands the tab host a widget it creates on first request and reuses afterwards.
 */
package com.torrevio.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torrevio.mobile.activities.FragmentTabsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TabsTest {

    /**
     * A raw Class array is returned as the generic array type, hence the unchecked warning.
     */
    @SuppressWarnings("unchecked")
    public static class Tabs extends FragmentTabsActivity {
        protected Class<? extends Fragment>[] getFragments() {
            // Array order is tab order, so position 1 is the ListFragment.
            return new Class[] {Fragment.class, ListFragment.class};
        }

        protected int[] getLabels() {
            return new int[] {R.string.home, R.string.about};
        }
    }

    public static class Unequal extends Tabs {
        protected int[] getLabels() {
            // One label for the two inherited fragments makes the counts differ.
            return new int[] {R.string.home};
        }
    }

    /** Robolectric's TabActivity stand-in has no tab widget of its own: the caller gives one. */
    public static class ActionTabs extends CoreTabsActivity {
        private TabWidget widget;

        protected Action[] getTabActions() {
            return new Action[] {Action.SHOW_HTML, Action.SHOW_HOME};
        }

        public TabWidget getTabWidget() {
            // Created on the first call and kept, so every caller gets the same widget.
            return widget != null ? widget : (widget = new TabWidget(this));
        }
    }

    @Before
    public void setUp() {
        TestApp.resetSingletons();
    }

    @Test
    public void fragmentTabsShowATabPerFragmentWithItsLabel() {
        Tabs tabs = Robolectric.setupActivity(Tabs.class);
        // The sliding tabs view's first child is the strip holding one text view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals("Home", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("About", ((TextView) strip.getChildAt(1)).getText().toString());
        // The tab has layout weight 1, sharing the strip width by weight.
        assertEquals(1f, ((LinearLayout.LayoutParams) strip.getChildAt(1).getLayoutParams()).weight, 0);
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
        // The pager adapter builds position 1's fragment from the second class.
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1) instanceof ListFragment);
        assertThrows(IllegalStateException.class, () -> Robolectric.setupActivity(Unequal.class));
    }

    @Test
    public void coreTabsBuildTabsFromActions() {
        ShadowTabHost host = shadowOf(Robolectric.setupActivity(ActionTabs.class).getTabHost());
        // The first action's tab is the current one.
        assertEquals("show_html", host.getCurrentTabSpec().getTag());
        assertTab(host, "show_html", "About");
        assertTab(host, "show_home", "Home");
    }

    private static void assertTab(ShadowTabHost host, String tag, String label) {
        ShadowTabHost.ShadowTabSpec tab = shadowOf(host.getSpecByTag(tag));
        assertEquals(label, tab.getIndicatorLabel());
        assertNotNull(tab.getIndicatorIcon());
        // The tag is the action name in lower case, and the intent action is the app prefix plus
        // it in upper case, e.g. "show_html" gives "com.torrevio.mobile.pi.SHOW_HTML".
        assertEquals("com.torrevio.mobile.pi." + tag.toUpperCase(), tab.getContentAsIntent().getAction());
    }
}
