/*
 * Stand-in for the analytics service, which no registry serves. It sends nothing: each hit is
 * written to the log under the tag "EasyTracker", with the values set before it, such as the
 * screen name "&cd".
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class EasyTracker implements Tracker {

    private static final String TAG = "EasyTracker";

    private static EasyTracker instance;

    private final Map<String, String> values = new TreeMap<String, String>();

    private EasyTracker() {
    }

    /**
     * The context is ignored here; the real EasyTracker uses it to load its settings.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    @Override
    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    @Override
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<String, String>(values);
        sent.putAll(hit);
        Log.i(TAG, sent.toString());
    }
}
