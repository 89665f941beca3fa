/*
 * Reports each activity start to Google Analytics as a screen view through EasyTracker, labelled
 * by the activity's intent action.
 */
package com.torrevio.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class GoogleAnalitycsActivityTracker implements ActivityTracker {
	private Tracker tracker;

	public GoogleAnalitycsActivityTracker(Application context) {
		String trackingCode = context.getResources().getString(R.string.ga_trackingId);
		// Construction fails with IllegalStateException unless the tracking id resource starts
		// with "UA-".
		if (trackingCode.startsWith("UA-")) {
			tracker = EasyTracker.getInstance(context);
		} else {
			throw new IllegalStateException("Google analytics tracking id is not set!");
		}
	}

	@Override
	public void trackActivityStart(Activity activity) {
		Intent intent = activity.getIntent();
		String actionLabel;
		String action = intent.getAction();
		if (action != null) {
			// Keeps the part after the last dot, e.g. "a.b.SHOW_DATA" becomes "SHOW_DATA".
			actionLabel = action.substring(action.lastIndexOf('.') + 1);
		} else {
			// Intents without an action are labelled with "noaction/" plus the intent's URI.
			actionLabel = "noaction/" + intent.toURI();
		}
		// "&cd" is the screen-name field, so the app view sent next carries this label.
		tracker.set("&cd", actionLabel);
		tracker.send(MapBuilder.createAppView().build());
	}

}
