/*
 * Stand-in for the analytics service's tracker, which no registry serves.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

public interface Tracker {

    void set(String key, String value);

    void send(Map<String, String> hit);
}
