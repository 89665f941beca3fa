package com.torrevio.mobile;

import com.torrevio.mobile.datasource.CommonFields;
import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.datasource.FieldType;
import com.torrevio.mobile.datasource.GenericSQLiteDataSource;
import com.torrevio.mobile.datasource.JSONDataSource;
import com.torrevio.mobile.dictionary.DictionaryDataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The tests' caller of the library, as an app would be: its fields over the shipped raw data
 * (name, grp, number), with GenericSQLiteDataSource. Use it with @Config(application = ...).
 */
public class TestApp extends CoreApplication<CoreField> {

    /** The app's own field. */
    public enum TestField implements CoreField {
        NUMBER;

        @Override
        public String getName() {
            // Locale.US keeps "NUMBER" → "number" the same under any default locale.
            return toString().toLowerCase(Locale.US);
        }

        @Override
        public FieldType getType() {
            return FieldType.INT;
        }
    }

    @Override
    public List<CoreField> getDataFields() {
        return Arrays.<CoreField>asList(CommonFields.NAME, CommonFields.GRP, TestField.NUMBER);
    }

    @Override
    public List<CoreField> getSearchFields() {
        // Number is not searched.
        return Arrays.<CoreField>asList(CommonFields.NAME, CommonFields.GRP);
    }

    @Override
    public List<CoreField> getTestFields() {
        return Arrays.<CoreField>asList(CommonFields.NAME, TestField.NUMBER);
    }

    /** The same app over JSONDataSource. */
    public static class Json extends TestApp {
        @Override
        public com.torrevio.mobile.datasource.DataSource getDataSource() {
            // Replaces GenericSQLiteDataSource with JSONDataSource.
            return JSONDataSource.getInstance(this);
        }
    }

    /**
     * Robolectric keeps static fields between tests while each test gets a new application and
     * files: the data sources' single instances are dropped before each test.
     */
    public static void resetSingletons() {
        reset(GenericSQLiteDataSource.class, "instance");
        reset(JSONDataSource.class, "instance");
        // This class names its single instance "INSTANCE", not "instance".
        reset(DictionaryDataSource.class, "INSTANCE");
        // The media manager is static too, so it would otherwise outlive its application.
        reset(VideoListActivity.class, "mediaManager");
    }

    private static void reset(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            // The fields are private.
            field.setAccessible(true);
            // A null target sets the static field.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test rather than leaving an old instance in
            // place.
            throw new IllegalStateException(e);
        }
    }
}
