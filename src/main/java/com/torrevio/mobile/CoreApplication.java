package com.torrevio.mobile;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.torrevio.mobile.datasource.CommonFields;
import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.datasource.DataSource;
import com.torrevio.mobile.datasource.Element;
import com.torrevio.mobile.datasource.GenericSQLiteDataSource;
import com.torrevio.mobile.datasource.SessionData;
import com.torrevio.mobile.datasource.SessionDataImpl;
import com.torrevio.mobile.media.MediaManager;
import com.torrevio.mobile.media.SQLiteMediaManager;

import java.util.List;

/**
 * Core application.
 *
 * @param <T> class representing fields of an item.
 */
public abstract class CoreApplication<T extends CoreField> extends Application
        implements DataActivityListener {
    /**
     * Public constants with fixed values, kept as they are here.
     */
    public static final String COMPANY_NAME = "Example Company";

    public static final String CLIENT_ID = "ca-mb-app-pub-0000000000000000";

    /** Sub-directory in user's home directory. */
    public static final String TORREVIO_EXTERNAL_DIR = ".torrevio";

    private MediaManager mediaManager;

    private ActivityTracker tracker;

    /**
     * Initializes various application services and sub-systems.
     *
     * Will execute in separate thread.
     */
    protected void initApplicationData() {
        // no-op implementation, override!
    }

    /**
     * Initialization hook. Starts application data initialization on a separate thread.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Built here, before the init task starts, so trackActivityStart already has a tracker
        // during the first activity.
        tracker = getActivityTracker();
        (new InitAppTask()).execute(this);
    }

    /** Initializes application in a seprate thread. */
    private static class InitAppTask extends AsyncTask<CoreApplication<?>, Void, Void> {

        /**
         * Runs on the AsyncTask worker thread, so initApplicationData overrides must not touch
         * views. Activities may start before it completes.
         */
        @Override
        protected Void doInBackground(CoreApplication<?>... params) {
            for (CoreApplication<?> app : params) {
                 app.initApplicationData();
            }
            return null;
        }
    }

    protected ActivityTracker getActivityTracker() {
        // Lazily creates the default tracker. Subclasses may override to return another tracker,
        // or null to turn tracking off.
        if (tracker == null) {
            tracker = new GoogleAnalitycsActivityTracker(this);
        }
        return tracker;
    }

    /**
     * Start tracking particular activity.
     * @param activity activity to track
     */
    public void trackActivityStart(Activity activity) {
        // Null-guarded because an overridden getActivityTracker may return null.
        if (tracker != null) {
            tracker.trackActivityStart(activity);
        }
    }

    /**
     * Initializes the main layout of the activity and initial card.
     */
    @Override
    public void onCreate(CoreDataActivity coreDataActivity) {
    }

    /**
     * Initializes every created card.
     */
    @Override
    public void onCreateCard(CoreDataActivity coreDataActivity, View cardView) {
    }

    /**
     * Initializes card with data.
     *
     * @param elementCardView card for element
     * @param elementData element data to show in card
     */
    @Override
    public void onFillCard(View elementCardView, Element elementData) {
    }

    /**
     * Some additional actions performed on filling of a practice element layout.
     *
     * @param elementLayout ViewGroup with childs containers for Element's fields
     * @param data Element containing data to display
     * @param practiceField field which value should be hidden
     */
    public void onFillPracticeLayout(ViewGroup elementLayout, Element data,
            CoreField practiceField) {
        // no-op implementation, override!
    }

    /**
     * Process click events.
     */
    @Override
    public void onClick(CoreDataActivity coreDataActivity, View clickedView) {
    }

    /**
     * Everything cleanup.
     */
    @Override
    public void onDestroy(CoreDataActivity coreDataActivity) {
    }

    /**
     * Hook run after each card flip finishes. Empty by default.
     */
    @Override
    public void onDoPostFlipStuff(CoreDataActivity coreDataActivity) {
    }

    /**
     * @param field name of the field to show value of
     * @param data user data
     * @param useMarkup add markup to the output
     * @return formatted value of the data field
     */
    public CharSequence getFormattedFieldValue(CoreField field, Element data, boolean useMarkup) {
        // By default useMarkup is ignored and the raw string value is returned.
        return data.getString(field);
    }

    /**
     * @param data element data item which is used to produce a question
     * @param practiceField field that creates a question
     * @return question string
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CharSequence getQuestion(Element data, CoreField practiceField) {
        // The raw-type double cast is needed to pass this app as CoreApplication<CoreField>
        // whatever T is.
        return getDataSource().getQuestion((CoreApplication<CoreField>) (CoreApplication) this,
                practiceField, data);
    }

    /**
     * @return the main (best) field to group by data by.
     */
    public CoreField getGroupField() {
        return CommonFields.GRP;
    }

    /**
     * @return list of all fields that must be shown on a card
     */
    public abstract List<T> getDataFields();

    /**
     * @return list of fields that are used for data search
     */
    public abstract List<T> getSearchFields();

    /**
     * @return list of fields to use in testing
     */
    public abstract List<T> getTestFields();

    /**
     * @param name name of the test field type
     * @return test field type for a given name
     */
    public CoreField getTestField(String name) {
        // Returns null when no test field has this name. Comparison is case-sensitive, and the
        // first match wins.
        CoreField answer = null;
        for (T field : getTestFields()) {
            if (field.getName().equals(name)) {
                answer = field;
                break;
            }
        }
        return answer;
    }

    /**
     * @return list of ids of possible answers for each of data element.
     */
    public int[] getPossibleAnswerIds(Element data) {
        // Null by default, meaning this app gives no list of possible answers.
        return null;
    }

    /**
     * @return id of the layout to use in Multiple Choise test.
     */
    public int getMultipleChoiceElementLayout() {
        // Zero means no layout is given. Subclasses that use Multiple Choice must override.
        return 0;
    }

    /**
     * Creates session data to use in test.
     *
     * @return session data containing currently selected items.
     */
    public synchronized SessionData createSessionData() {
        // Synchronized so that concurrent callers do not reinitialize the data source at the same
        // time.
        getDataSource().reinitIfNeeded();
        SessionData session = getDataSource().createSessionData();
        // An empty selection is rejected here, so callers never get a session with no items.
        if (session.getSize() == 0) {
            throw new IllegalStateException("Empty session data created.");
        }
        return session;
    }

    /**
     * Creates session data to use with custom selection.
     *
     * @param customSelection list of ids for a new session
     * @return session data containing only custom selected items.
     */
    public SessionData createSessionData(int[] customSelection) {
         // Unlike the no-argument version, the size is not checked, and the session is started
         // before it is returned.
         SessionData session = new SessionDataImpl(customSelection);
         session.start();
         return session;
    }

    /**
     * @return data source to use.
     */
    public DataSource getDataSource() {
        // Every call asks the data source for its shared instance, and the result is never stored
        // here.
        return GenericSQLiteDataSource.getInstance(this);
    }

    /**
     * @return application specific media manager.
     */
    public MediaManager getMediaManager() {
        // Lazily created on first use. This is not synchronized, so it is meant for a single
        // thread.
        if (mediaManager == null) {
            mediaManager = new SQLiteMediaManager(this);
        }
        return mediaManager;
    }

    /**
     * Stores an answer into persistent storage.
     *
     * @param id id of Data item
     * @param practiceField field shown in the quiz
     * @param isCorrectAnswer if provied answer was correct
     */
    public void storeAnswer(int id, CoreField practiceField, boolean isCorrectAnswer) {
        getDataSource().storeAnswer(id, practiceField, isCorrectAnswer);
    }

    /**
     * @return true if gestures are supported by this app
     */
    public boolean isGesturesEnabled() {
        return false;
    }

    /**
     * @return keywords showed in ads.
     */
    public String getAdsKeywords() {
        return this.getString(R.string.keywords);
    }

    /**
     * Show ads if the version is free.
     *
     * @param adView view to show in the ad layout
     */
    public void showAds(View adView) {
    }
}
