/*
 * Redirects straight to the market list from Utils, then closes itself without showing any screen
 * of its own.
 */
package com.torrevio.mobile;

import android.os.Bundle;

import com.torrevio.mobile.strict.Utils;

/**
 * Activity showing the company's apps.
 */
public class CoreAppsInfoActivity extends CoreActivity {

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(Utils.getMarketListIntent(this));
        // Finishing right away keeps this empty activity off the back stack, so Back skips it.
        finish();
    }
}
