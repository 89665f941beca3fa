package com.torrevio.mobile;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.datasource.DataSource;
import com.torrevio.mobile.strict.Utils;

/**
 * Root class of the abstraction for actvities of the mobile framework.
 */
public abstract class CoreActivity extends FragmentActivity {
    /**
     * OnCreate hook.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys control the media stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Start tracking this activity's events.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Called after super.onStart so tracking sees a started activity. If the application built
        // no tracker, this does nothing.
        getCoreApp().trackActivityStart(this);
    }

    /**
     * Creates option menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        return true;
    }

    /**
     * Handles click on an option menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The menu item's resource entry name must equal an Action constant name exactly.
        // Otherwise valueOf throws IllegalArgumentException.
        Action action = Action.valueOf(getResources().getResourceEntryName(itemId));
        startActivity(action);
        return true;
    }

    /**
     * @return application that runs this activity
     */
    @SuppressWarnings("unchecked")
    public <F extends CoreField> CoreApplication<F> getCoreApp() {
        // The cast assumes the application class extends CoreApplication. The type parameter is
        // unchecked, so a wrong F shows up only where a field is used.
        return (CoreApplication<F>) getApplicationContext();
    }

    /**
     * @return application data source
     */
    public DataSource getDataSource() {
        return getCoreApp().getDataSource();
    }

    /**
     * @return home intent.
     */
    protected Intent getHomeIntent() {
        return Utils.getHomeIntent(this);
    }

    /**
     * Starts activity by action with some extra data.
     *
     * @param action action
     * @param data extra data
     */
    protected void startActivity(CoreAction action, String... data) {
        // Extras are read as key/value pairs, for example ("id", "7", "mode", "x"). An odd number
        // of extras makes data[i + 1] throw ArrayIndexOutOfBoundsException.
        Intent intent = Utils.createIntent(this, action);
        if (data != null) {
            for (int i = 0; i < data.length; i += 2) {
                intent.putExtra(data[i], data[i + 1]);
            }
        }
        startActivity(intent);
    }
}
