/*
 * Persists media records through a database adapter keyed by the integer form of the media id. A
 * write happens only when no record exists or the incoming version is higher than the stored one.
 * Medias arriving through the base manager are written without that check, before the base
 * handling runs.
 */
package com.torrevio.mobile.media;

import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.datasource.CoreField;

import java.util.LinkedList;

/**
 * 
 * Keeps media info in a SQLite database and stores medias as they arrive
 */
public class SQLiteMediaManager extends BaseMediaManager implements MediaManager {
    MediaDatabaseAdapter dbAdapter;

    public SQLiteMediaManager(CoreApplication<? extends CoreField> context) {
        super(context);

        dbAdapter = new MediaDatabaseAdapter(context);
    }

    @Override
    public void addOrUpdateMedia(Media media) {
        if (isUpdateNeeded(media)) {
            dbAdapter.addOrUpdateMedia(media);
        }
    }

    private boolean isUpdateNeeded(Media media) {
        // Ids must parse as integers; a non-numeric id throws NumberFormatException here and in
        // getMediaInfo.
        final Media oldMedia = dbAdapter.getMedia(Integer.parseInt(media.getId()));
        // Equal versions count as up to date: with stored version 3, an incoming version 3 skips
        // the write and version 4 writes.
        return (oldMedia == null || oldMedia.getVersion() < media.getVersion());
    }

    @Override
    public Media getMediaInfo(String id) {
        return dbAdapter.getMedia(Integer.parseInt(id));
    }

    @Override
    protected void mediaArrived(Media media) {
        dbAdapter.addOrUpdateMedia(media);
        super.mediaArrived(media);
    }

    @Override
    public void addOrUpdateMedias(Media... medias) {
        LinkedList<Media> mList = new LinkedList<Media>();

        for (Media media : medias) {
            if (isUpdateNeeded(media)) {
                mList.add(media);
            }
        }

        // Medias that pass the check go to the adapter in one batch call, which may receive an
        // empty array.
        dbAdapter.addOrUpdateMedias(mList.toArray(new Media[mList.size()]));
    }

    public boolean isMediaAvailable(String mediaId) {

        final Media media = getMediaInfo(mediaId);

        // A missing record counts as unavailable rather than failing.
        return (media != null && media.isAvailable());
    }
}
