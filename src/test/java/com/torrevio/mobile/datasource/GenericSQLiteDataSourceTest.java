/*
 * Robolectric tests for the SQLite-backed data source of TestApp: the first-run import, reading
 * elements and a sorted listing, the reimport rules when the locale changes, an upgrade from an
 * older database, and favourites. Each test resets singletons so the data source and its database
 * are built fresh. db() reaches through the data source's helper to the writable database, so
 * tests can change rows behind the data source and check what a reimport does. The default locale
 * is saved and restored around each test because one test changes it.
 */
package com.torrevio.mobile.datasource;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrevio.mobile.Preference;
import com.torrevio.mobile.TestApp;
import com.torrevio.mobile.strict.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GenericSQLiteDataSourceTest {
    /**
     * The locale in force when the test instance is created, so tearDown can undo
     * Locale.setDefault calls.
     */
    private final Locale locale = Locale.getDefault();
    private TestApp app;

    @Before
    public void setUp() {
        // Singletons are reset before the app is read, so getDataSource builds a new data source
        // rather than reusing one from an earlier test.
        TestApp.resetSingletons();
        app = (TestApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private SQLiteDatabase db() {
        // The cast holds only while TestApp's data source is a GenericSQLiteDataSource; the helper
        // field is read directly to run raw SQL.
        return ((GenericSQLiteDataSource) app.getDataSource()).helper.getWritableDatabase();
    }

    /**
     * Returns the first column of every row joined by spaces and trimmed, or an empty string when
     * there are no rows.
     */
    private String query(String sql) {
        Cursor c = db().rawQuery(sql, null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getString(0)).append(' ');
        }
        c.close();
        return b.toString().trim();
    }

    /** L1: the first run imports data and media; elements, sorted listing and size read back. */
    @Test
    public void importsAndReadsBack() {
        DataSource data = app.getDataSource();
        assertEquals(5, data.getSize());
        Element earth = data.getElement(3);
        assertEquals("Earth", earth.getString(CommonFields.NAME));
        assertEquals(3, earth.getInt(TestApp.TestField.NUMBER));
        StringBuilder names = new StringBuilder();
        // Listing by NAME must yield names in alphabetical order, whatever order the ids have.
        for (Iterator<Element> i = data.getElements(CommonFields.NAME); i.hasNext();) {
            names.append(i.next().getString(CommonFields.NAME)).append(' ');
        }
        assertEquals("Earth Mars Mercury Moon Venus ", names.toString());
        assertEquals("http://127.0.0.1:8080/media/venus.png", app.getMediaManager().getMediaInfo("2").getUrl());
        assertEquals("en", data.getLocale());
    }

    /** L1: no reimport while version and language stay, nor for an unlisted language. */
    @Test
    public void reimportsOnChangeToAListedLanguageOnly() {
        DataSource data = app.getDataSource();
        // The name is changed directly in the table so that a reimport would show by putting
        // "Mercury" back.
        db().execSQL("update DATA set name='X' where id=1");
        data.reinitIfNeeded();
        Locale.setDefault(Locale.FRENCH);
        // French leaves both the edited row and the stored locale unchanged, so it is a language
        // the import does not list; German below is listed and triggers the reimport.
        data.reinitIfNeeded();
        assertEquals("X", query("select name from DATA where id=1"));
        assertEquals("en", data.getLocale());
        Locale.setDefault(Locale.GERMAN);
        data.reinitIfNeeded();
        assertEquals("Mercury", query("select name from DATA where id=1"));
        assertEquals("de", data.getLocale());
    }

    /** L1: an older install gets the newer dataset and runs only the newer db_updates. */
    @Test
    public void upgradeRunsOnlyNewerUpdates() {
        // An old install is faked: a version-1 database without the index, plus stored dataset
        // version 1 and locale "en", so getDataSource sees an older dataset.
        File file = app.getDatabasePath(app.getPackageName() + ".db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table DATA (id INT primary key, favorite BOOLEAN, name TEXT, grp TEXT, number INT)");
        old.setVersion(1);
        old.close();
        Utils.storeIntPreference(Preference.STORED_DATASET_VERSION, app, 1);
        Utils.storeStringPreference(Preference.STORED_DATASET_LOCALE, app, "en");
        assertEquals(5, app.getDataSource().getSize());
        // Indexes that SQLite creates for primary keys have null sql, so this query lists only
        // explicit indexes, and grp_index must be the only one.
        assertEquals("grp_index", query("select name from sqlite_master where type='index' and sql not null"));
    }

    /** L4: favorites set, read back and listed. */
    @Test
    public void favorites() {
        DataSource data = app.getDataSource();
        // Id 5 is set and then cleared, so only id 2 may remain in the favourites list.
        data.setFavoriteState(2, true);
        data.setFavoriteState(5, true);
        data.setFavoriteState(5, false);
        assertTrue(data.isFavorite(2));
        assertFalse(data.isFavorite(5));
        assertArrayEquals(new int[] {2}, data.getFavorites());
    }
}
