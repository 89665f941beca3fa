package com.torrevio.mobile;

import android.app.Activity;

/**
 * Tracking services providers.
 */
public interface ActivityTracker {

    /**
     * Start tracking the activity.
     * @param activity activity to track
     */
    void trackActivityStart(Activity activity);
}
