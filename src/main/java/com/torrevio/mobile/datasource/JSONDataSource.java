/*
 * Keeps the whole dataset in memory as an array of JSON-backed elements sorted by id, parsed once
 * from the raw resource named by DATASET. The constructor runs reinitIfNeeded, which fills the
 * element array and the inherited ids array in the same ascending id order. When the dataset
 * carries a version, it can also hand the dataset's media list to the media manager and remember
 * that version in preferences. Favorites are not supported: the list is always empty and setting
 * one does nothing.
 */
package com.torrevio.mobile.datasource;

import android.content.Context;

import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.Preference;
import com.torrevio.mobile.media.ElementMedia;
import com.torrevio.mobile.media.Media;
import com.torrevio.mobile.media.MediaManager;
import com.torrevio.mobile.media.RawMediaManager;
import com.torrevio.mobile.strict.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This implementation stores test data in memory on runtime.
 * <p/>
 *
 */
@Deprecated
public final class JSONDataSource extends AbstractInMemoryDataSource implements DataSource {

    /**
     * Single-instance.
     */
    private static JSONDataSource instance = null;

    /**
     * Local application context.
     */
    private CoreApplication<CoreField> app;

    /**
     * Null until reinitIfNeeded parses the dataset; once set it is never rebuilt, so later calls
     * do nothing.
     */
    private Element[] elements;
        

    /**
     * Passes single-instance object.
     *
     * @param context
     * @return single instance
     */
    public static synchronized JSONDataSource getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            instance = new JSONDataSource(context);
            return instance;
        }
    }


    /**
     * Constructor. Since it is single instance class, constructor is private.
     *
     * @param context
     */
    private JSONDataSource(Context context) {
        // The application context must be a CoreApplication, or this cast throws a
        // ClassCastException.
        this.app = (CoreApplication<CoreField>) context.getApplicationContext();
        reinitIfNeeded();
    }

    @Override
    public void reinitIfNeeded() {
        if (elements == null) {
            JSONObject jsonDataset = Utils.getJSONObject(Utils.readRawResource(app, DATASET));

            JSONArray dataArray = Utils.getJSONArray(jsonDataset, CommonFields.DATA);

            int dataLength = dataArray.length();
            ids = new int[dataLength];
            elements = new Element[dataLength];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = new JSONElement(Utils.getJSONObject(dataArray, i));
            }
            Arrays.sort(elements, new Comparator<Element>() {

                @Override
                public int compare(Element object1, Element object2) {
                    // An element without an id reads as 0 because getInt uses optInt; comparing
                    // explicitly instead of subtracting avoids int overflow for large ids of
                    // opposite sign.
                    int id1 = object1.getInt(CommonFields.ID);
                    int id2 = object2.getInt(CommonFields.ID);
                    return id1 < id2 ? -1 : (id1 > id2 ? 1 : 0);
                }
            });
            // After sorting, ids[i] is the id of elements[i], e.g. ids 7, 2, 5 in the resource
            // become 2, 5, 7 in both arrays.
            for (int i = 0; i < ids.length; i++) {
                ids[i] = elements[i].getInt(CommonFields.ID);
            }
            // handle media stuff
            if (jsonDataset.has(CommonFields.MEDIA.getName()) && jsonDataset.has(CommonFields.VERSION.getName())) {
                int prevDatasetVersion = getStoredVersion();
                int currentDatasetVersion = Utils.getJSONInt(jsonDataset, CommonFields.VERSION);
                MediaManager mediaManager = app.getMediaManager();
                // Medias reload when the resource's version is newer than the stored one, and on
                // every initialisation when the manager is a RawMediaManager.
                boolean updateMedias = currentDatasetVersion > prevDatasetVersion
                        || mediaManager instanceof RawMediaManager;
                if (updateMedias) {
                    JSONArray mediaElements = Utils.getJSONArray(jsonDataset, CommonFields.MEDIA);
                    Media[] medias = new Media[mediaElements.length()];
                    for (int i = 0; i < mediaElements.length(); i++) {
                        medias[i] = new ElementMedia(new JSONElement(Utils.getJSONObject(mediaElements, i)));
                    }
                    // The version is stored only after addOrUpdateMedias returns, so the stored
                    // version is the one whose medias were last loaded.
                    mediaManager.addOrUpdateMedias(medias);

                    // store dataset version in preferences
                    Utils.storeIntPreference(Preference.STORED_DATASET_VERSION, app, currentDatasetVersion);
                }
            }
        }
    }


    /**
     * @return stored dataset version
     */
    private int getStoredVersion() {
        return Utils.getIntPreference(Preference.STORED_DATASET_VERSION, app);
    }

    @Override
    protected List<Element> getElements() {
        // Returns a resizable copy of the list, so callers can add or remove entries without
        // touching the array, while the elements themselves are shared.
        return new ArrayList<Element>(Arrays.asList(elements));
    }

    @Override
    protected CoreApplication<CoreField> getApplicationContext() {
        return app;
    }

    @Override
    public boolean exists(int elementId) {
        return getElement(elementId) != null;
    }

    @Override
    public int[] getFavorites() {
        return new int[] {};
    }

    @Override
    public boolean isFavorite(int elementId) {
        return false;
    }

    @Override
    public void setFavoriteState(int elementId, boolean favorite) {
    }

    /**
     * @return version corresponding to the stored dataset
     * @see Preference#STORED_DATASET_VERSION
     */
    @Override
    public String getVersion() {
        // Reports the stored preference, not the version in the resource, so the value changes
        // only when medias are reloaded.
        return String.valueOf(getStoredVersion());
    }


}
