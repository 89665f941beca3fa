package com.torrevio.mobile.pi;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void showsAQuoteOfRawQuotes() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        String quote = ((TextView) home.findViewById(R.id.quote)).getText().toString();
        assertTrue(quote, quote.matches("\".+\" -\u00a0Pi app"));
    }
}
