package com.torrevio.mobile.media;

/**
 * A media file known by id: where it is downloaded from and where it is kept.
 */
public interface Media {

    String getId();

    int getVersion();

    String getTitle();

    String getDescription();

    String getUrl();

    /**
     * @return path of the local file, or null when it was never downloaded
     */
    String getFile();

    /**
     * @return whether the local file exists
     */
    boolean isAvailable();
}
