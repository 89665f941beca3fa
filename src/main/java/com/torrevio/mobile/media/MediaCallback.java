package com.torrevio.mobile.media;

/**
 * Receives a requested {@link Media} once it is on the device, or the failure to get it.
 */
public interface MediaCallback {

    /**
     * @param immediate true when the media was already there, false when it was just downloaded
     */
    void onMediaAvailable(Media media, boolean immediate);

    void onMediaFailure(Media media, Exception exception);
}
