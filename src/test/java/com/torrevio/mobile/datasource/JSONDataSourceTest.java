/*
 * Tests for the JSON-backed data source, run under TestApp.Json, which serves the raw dataset from
 * memory. The first test checks elements, a listing sorted by number, media, the version, and
 * sessions filtered by group, reusing SessionTest's static helpers with this app. The second shows
 * that media are not imported when the stored dataset version already matches.
 */
package com.torrevio.mobile.datasource;

import static org.junit.Assert.*;

import com.torrevio.mobile.OrderType;
import com.torrevio.mobile.Preference;
import com.torrevio.mobile.TestApp;
import com.torrevio.mobile.strict.Utils;

import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.Json.class)
public class JSONDataSourceTest {
    private TestApp app;

    @Before
    public void setUp() {
        // The reset makes each test build a new in-memory data source and media manager.
        TestApp.resetSingletons();
        app = (TestApp) RuntimeEnvironment.getApplication();
    }

    /** L5: elements, sorted listing, sessions, answers and media from raw/dataset in memory. */
    @Test
    public void servesTheDatasetFromMemory() {
        DataSource data = app.getDataSource();
        assertEquals("Moon", data.getElement(4).getString(CommonFields.NAME));
        StringBuilder names = new StringBuilder();
        // Sorting by NUMBER must keep elements that share a number; "11234" holds two elements
        // numbered 1.
        for (Iterator<Element> i = data.getElements(TestApp.TestField.NUMBER); i.hasNext();) {
            names.append(i.next().getInt(TestApp.TestField.NUMBER));
        }
        assertEquals("11234", names.toString());
        assertEquals("icon", app.getMediaManager().getMediaInfo("1").getUrl());
        assertEquals("2", data.getVersion());
        assertArrayEquals(SessionTest.ALL, SessionTest.session(app, OrderType.SEQUENTIAL));
        // The group "planet" filters the session down to ids 1, 2, 3 and 5.
        Utils.storeStringPreference(Preference.GROUP, app, "planet");
        assertArrayEquals(new int[] {1, 2, 3, 5}, SessionTest.session(app, OrderType.SEQUENTIAL));
        // The group is cleared again so smartStudy sees all five ids, as its assertions expect.
        Utils.storeStringPreference(Preference.GROUP, app, "");
        SessionTest.smartStudy(app);
    }

    /** L5: media are not refreshed when the stored version is not older. */
    @Test
    public void keepsMediaOfTheStoredVersion() {
        // A stored version of 2 equals the dataset's version "2", so no media import runs and
        // media id "1" stays unknown.
        Utils.storeIntPreference(Preference.STORED_DATASET_VERSION, app, 2);
        app.getDataSource();
        assertNull(app.getMediaManager().getMediaInfo("1"));
    }
}
