/*
 * Home screen that offers a more-apps menu entry and can place an interstitial ad in front of the
 * first action the user starts. The ad is requested only when no saved state says it was already
 * shown. Once the ad is closed, the chosen action starts and the flag is set, and the flag
 * survives recreation through the saved instance state.
 */
package com.torrevio.mobile.pi;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.torrevio.mobile.Action;
import com.torrevio.mobile.CoreAction;
import com.torrevio.mobile.strict.StrictHomeActivity;

public class HomeActivity extends StrictHomeActivity {

    private static final String AD_SHOWN = "ad-shown";
    private static final CoreAction[] ACTIONS = { Action.SHOW_MORE_APPS };
    private static final int[] VIEWS = { R.id.more_apps };
    private InterstitialAd ad;
    private boolean adShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The assignment restores adShown from the saved bundle; when a bundle exists and the flag
        // is true, no ad is created and ad stays null.
        if (savedInstanceState == null || !(adShown = savedInstanceState.getBoolean(AD_SHOWN))) {
            ad = new InterstitialAd(this);
            ad.setAdUnitId(getString(R.string.ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            ad.loadAd(adRequest);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(AD_SHOWN, adShown);
        super.onSaveInstanceState(outState);
    }

    public void startWithAd(View view) {
        // The view's tag must hold the exact name of an Action constant, otherwise valueOf throws
        // IllegalArgumentException.
        final Action action = Action.valueOf(view.getTag().toString());
        displayInterstitial(action);
    }

    public void displayInterstitial(final Action action) {
        if (ad != null && !adShown) {
            // The listener defers the action until the ad closes. It is set even when the ad has
            // not loaded; in that case the action starts at once and adShown stays false, so a
            // later tap may still show the ad.
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    startActivity(action);
                    adShown = true;
                }
            });
            if (ad.isLoaded()) {
                ad.show();
            } else { // simply don't show ad
                startActivity(action);
            }
        } else { // simply don't show ad
            startActivity(action);
        }
    }

    @Override
    protected int[] getMenuViews() {
        return VIEWS;
    }

    @Override
    protected CoreAction[] getMenuActions() {
        return ACTIONS;
    }
}
