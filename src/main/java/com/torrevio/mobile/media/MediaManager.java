package com.torrevio.mobile.media;

import java.util.List;

/**
 * Per-application download, cache and provision of {@link Media}.
 */
public interface MediaManager {

    /**
     * Converts media id to {@link Media} if exists, returns <code>null</code> otherwise.
     * 
     * @param mediaId id of {@link Media}
     * @return {@link Media}
     */
    Media getMediaInfo(String mediaId);

    /**
     * Downloads {@link Media}-s by provided ids. Rarely should be needed, cause {@link #getMedia(String, MediaCallback)}
     * or {@link #getDrawable(String, DrawableCallback)} will download {@link Media} if needed.
     * 
     * @param mediaIds ids of {@link Media}-s to download.
     */
    void fetchMedias(List<String> mediaIds);

    /**
     * Downloads {@link Media}-s.
     * 
     * @param medias {@link Media}-s to download
     */
    void fetch(List<Media> medias);

    /**
     * Provides the {@link Media} with the given id, downloading it if needed. The result is reported to
     * {@link MediaCallback#onMediaAvailable(Media, boolean)}, or to
     * {@link MediaCallback#onMediaFailure(Media, Exception)} if it fails.
     * 
     * @param mediaId id of {@link Media} to load
     */
    void getMedia(String mediaId, MediaCallback mediaCallback);

    /**
     * Downloads and cache/load {@link Media}-s.
     * 
     * @param media {@link Media} to download
     * @param mediaCallback receiver of operation result
     */
    void getMedia(Media media, MediaCallback mediaCallback);

    /**
     * Download and cache/load {@link Media}.
     * 
     * @param media {@link Media} to download
     * @param forceFetch if <code>true</code>, don't try to load, only download media
     * @param mediaCallback receiver of operation result
     */
    void getMedia(Media media, boolean forceFetch, MediaCallback mediaCallback);

    /**
     * Retrieves existing image as a drawable.
     * 
     * @param mediaId id of image media
     * @param drawableCallback resulted drawable provider
     */
    void getDrawable(String mediaId, DrawableCallback drawableCallback);

    /**
     * Retrieves existing image as a drawable.
     * 
     * @param media image media
     * @param drawableCallback resulted drawable provider
     */
    void getDrawable(Media media, DrawableCallback drawableCallback);

    /**
     * @return <code>true</code> if the {@link Media} is available locally,
     *         <code>false</code> othervice
     */
    boolean isMediaAvailable(String mediaId);

    /**
     * Adds new or update existing Media.
     * 
     * @param media
     */
    void addOrUpdateMedia(Media media);

    /**
     * Adds new or modifies existing Media-s.
     * 
     * @param medias
     */
    void addOrUpdateMedias(Media... medias);

}
