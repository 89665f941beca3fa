/*
 * Keeps an in-memory map from media id to media and admits a media only when its URL names an
 * existing drawable or raw resource of the app. Lookups answer their callbacks at once, before
 * returning. A drawable request first does the media lookup, then resolves the stored URL to a
 * drawable resource id. The getDrawable that takes a Media registers that media first, so a
 * resource-backed media can be served without an earlier add. Fetching does nothing.
 */
package com.torrevio.mobile.media;

import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.strict.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * RawMediaManager can store and retrieve medias from resources (drawable or raw)
 *
 */
public class RawMediaManager implements MediaManager {

    /**
     * Keyed by media id; adding a second media with the same id replaces the earlier entry.
     */
    private HashMap<String, Media> medias = new HashMap<String, Media>();
    private CoreApplication<? extends CoreField> app;

    public RawMediaManager(CoreApplication<? extends CoreField> app) {
        this.app = app;
    }

    public boolean isInitialized() {
        // True once at least one resource-backed media has been stored, and false again only if
        // the map is emptied.
        return (!medias.isEmpty());
    }

    @Override
    public void addOrUpdateMedia(Media media) {
        final String url = media.getUrl();

        // A media whose URL resolves to neither a drawable nor a raw resource (identifier 0 or
        // less) is dropped without notice, so later lookups for its id fail.
        if (Utils.getDrawableIdentifier(app, url) > 0 || Utils.getRawIdentifier(app, url) > 0) {
            medias.put(media.getId(), media);

        }

    }

    @Override
    public void fetchMedias(List<String> ids) {
        // empty
    }

    public void getMedia(String mediaId, MediaCallback callback) {
        final Media media = medias.get(mediaId);

        if (media != null) {
            // The flag reports the result as immediate, since the map lookup needs no loading.
            callback.onMediaAvailable(media, true);
        } else {
            // An unknown id fails with neither a media nor an exception.
            callback.onMediaFailure(null, null);
        }
    }

    public void getDrawable(String mediaId, final DrawableCallback drawableCallback) {
        getMedia(mediaId, new MediaCallback() {

            @Override
            public void onMediaAvailable(Media newMedia, boolean immediate) {
                final String filename = newMedia.getUrl();
                final int drawableId = Utils.getDrawableIdentifier(app, filename);
                // A media stored for a raw resource has no drawable, which is reported as a failure.
                if (drawableId > 0) {
                    drawableCallback.onDrawableAvailable(app.getResources().getDrawable(drawableId), true);
                } else {
                    drawableCallback.onDrawableFailure(newMedia, null);
                }
            }

            @Override
            public void onMediaFailure(Media newMedia, Exception e) {
                drawableCallback.onDrawableFailure(newMedia, e);
            }
        });

    }

    public Media getMediaInfo(String id) {
        // Builds a fresh placeholder that holds only the id, with the other fields zero or null,
        // whether or not the id is stored in the map.
        return new SimpleMedia(id, 0, null, null, null, null);
    }

    @Override
    public void addOrUpdateMedias(Media... medias) {
        for (Media media : medias) {
            addOrUpdateMedia(media);
        }
    }

    public boolean isMediaAvailable(String mediaId) {
        return medias.containsKey(mediaId);
    }

    @Override
    public void getMedia(Media m, MediaCallback callback) {
        getMedia(m.getId(), callback);
    }

    @Override
    public void getDrawable(Media media, DrawableCallback callback) {
        addOrUpdateMedia(media);
        getDrawable(media.getId(), callback);
    }

    @Override
    public void getMedia(Media media, boolean forceDownload, MediaCallback callback) {
        getMedia(media, callback);
    }

    @Override
    public void fetch(List<Media> medias) {
        // empty
    }
}
