package com.torrevio.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrevio.mobile.datasource.SessionData;
import com.torrevio.mobile.strict.Utils;

/**
 * Deprecated.
 */
@Deprecated
public abstract class CoreMapActivity extends CoreActivity
        implements ImageMapListener, View.OnClickListener {
    /**
     * Each control is optional. A missing view is simply not given a click listener.
     */
    private ImageMap map;
    private View zoomIn;
    private View zoomOut;
    private View home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getActivityLayout());
        map  = (ImageMap) findViewById(getMapElementId());
        map.setImageMapListener(this);
        zoomIn = findViewById(getZoomInControlId());
        zoomOut = findViewById(getZoomOutControlId());
        home = findViewById(getHomeIconId());

        if (zoomIn != null) {
            zoomIn.setOnClickListener(this);
        }

        if (zoomOut != null) {
            zoomOut.setOnClickListener(this);
        }

        if (home != null) {
            home.setOnClickListener(this);
        }
    }

    /**
     * @return id of the main activity layout.
     */
    protected abstract int getActivityLayout();

    /**
     * @return id of the home icon view.
     */
    protected abstract int getHomeIconId();

    /**
     * @return id of the map view element.
     */
    protected abstract int getMapElementId();

    /**
     * @return id of the zoom in button id.
     */
    protected abstract int getZoomInControlId();

    /**
     * @return id of the zoom out button id.
     */
    protected abstract int getZoomOutControlId();

    /**
     * @return map view.
     */
    public ImageMap getMap() {
        return map;
    }

    @Override
    public void onAreaClicked(int area) {
        map.showArea(area, getHightlightPaintType(map.getDataId(area)));
        // The session holds only the single element linked to the clicked area.
        int[] idSelection = new int[]{map.getDataId(area)};
        SessionData sessionData = createSessionData(idSelection);
        Intent intent = new Intent(Utils.getAction(this, Action.SHOW_DATA));
        // Passed under "data", the key CoreDataActivity.initSessionData looks for in the intent.
        intent.putExtra("data", sessionData);
        startActivity(intent);
    }

    /**
     * Creates a session data originating in a map.
     *
     * @param idSelection list of data element IDs selected on a map.
     * @return new instance of session data
     */
    protected SessionData createSessionData(final int[] idSelection) {
        return getCoreApp().createSessionData(idSelection);
    }

    @Override
    public void onClick(View view) {
        if (view == zoomIn) {
            map.scaleIn();
        } else if (view == zoomOut) {
            map.scaleOut();
        } else {
            // Any click that is not a zoom control, including the home icon, closes this activity.
            finish();
        }
    }

    /**
     * @param id element id
     * @return paint type for the element id.
     */
    protected abstract PaintType getHightlightPaintType(int id);
}
