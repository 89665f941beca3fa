package com.torrevio.mobile.media;

import android.graphics.drawable.Drawable;

/**
 * Receives an image media as a drawable, or the failure to get it.
 */
public abstract class DrawableCallback {

    /**
     * @return height to scale the image to, or -1 for the image as it is
     */
    public int getPreferredHeight() {
        return -1;
    }

    public abstract void onDrawableAvailable(Drawable drawable, boolean immediate);

    public abstract void onDrawableFailure(Media media, Exception exception);
}
