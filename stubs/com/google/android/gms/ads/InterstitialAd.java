/*
 * Stand-in for the ad service's interstitial ad, which no registry serves. It shows no ad: a
 * requested ad counts as loaded at once, and showing it closes it at once, so the caller's
 * onAdClosed path runs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i(TAG, "shown and closed: " + adUnitId);
        loaded = false;
        if (adListener != null) {
            // Runs before show returns, while the real ad waits for dismissal.
            adListener.onAdClosed();
        }
    }
}
