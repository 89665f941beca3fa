package com.torrevio.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torrevio.mobile.strict.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Base class for a root activity of apps. */
public abstract class CoreHomeActivity extends CoreActivity implements View.OnClickListener {
    private TextView quoteView;

    private String rawQuotes;

    /** Quotes resource name. */
    private static final String QUOTES = "quotes";

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reinitialization runs on a plain background thread so onCreate does not block.
                // Nothing here waits for it to finish.
                getCoreApp().getDataSource().reinitIfNeeded();
            }
        }).start();

        setContentView(getActivityLayout());

        int[] menuViewIds = getMenuViews();
        CoreAction[] actions = getMenuActions();

        // Both arrays are paired by index, so getMenuViews must have at least as many entries as
        // getMenuActions.
        for (int index = 0; index < actions.length; index++) {
            View view = findViewById(menuViewIds[index]);

            if (view != null) {
                view.setOnClickListener(this);
                // The action is kept as the view tag, and onClick reads it back from there.
                view.setTag(actions[index]);
            }
        }

        if (savedInstanceState == null) {
            rawQuotes = Utils.readRawResource(this, QUOTES);
        } else {
            // After recreation the raw text is taken from saved state instead of being read again
            // from the resource.
            rawQuotes = savedInstanceState.getString(QUOTES);
        }
        quoteView = (TextView) findViewById(R.id.quote);

        if (quoteView != null) {
            JSONArray quotes;
            try {
                quotes =
                        new JSONObject(rawQuotes).getJSONArray("data");
                int quotesNumber = quotes.length();
                // nextInt throws IllegalArgumentException when the array is empty, and that is not
                // caught here.
                int randomQuoteNo = Utils.RGEN.nextInt(quotesNumber);
                JSONObject quote = quotes.getJSONObject(randomQuoteNo);
                // The quote comes out as "text" - <i>source</i>, and the non-breaking space keeps
                // the dash next to the source.
                Spanned quoteHtml = Html.fromHtml("\""
                                + quote.getString("Quote")
                                + "\" -&nbsp;<i>"
                                + quote.getString("Source")
                                + "</i>");
                quoteView.setText(quoteHtml);
            } catch (JSONException e) {
                Log.e("QUOTES", "Failed to parse quotes file.");
            }
        }
    }

    /**
     * @return core activity layout element id.
     */
    protected abstract int getActivityLayout();

    /**
     * @return element ids.
     */
    protected abstract int[] getMenuViews();

    /**
     * @return element actions.
     */
    protected abstract CoreAction[] getMenuActions();

    protected void onSaveInstanceState(Bundle savedState) {
        savedState.putString(QUOTES, rawQuotes);
        super.onSaveInstanceState(savedState);
    }

    /** {@inheritDoc} */
    public void onClick(View view) {
        startActivity((CoreAction) view.getTag());
    }

    /**
     * Handles click on web site icon; does nothing by default.
     * @param view view clicked on
     */
    public void launchWebsite(View view) {
    }

    /**
     * Start browser and open website when user clicks on the logo.
     * @param view view clicked on
     */
    public void visit(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.learning-site.example")));
    }

    /**
     * Starts activity for application right away or redirects to market if application is not
     * installed.
     *
     * @param view view clicked on
     */
    public void launchApplication(View view) {
        String packageName = view.getTag().toString();
        Intent intent = null;
        try {
            // Any failure is treated like an app that is not installed.
            intent = getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception ex) {
            intent = null;
        }

        if (intent == null) {
            // With no launch intent, the store page for the package opens instead.
            intent = Utils.getMarketIntent(this, packageName);
        }
        startActivity(intent);
    }
}
