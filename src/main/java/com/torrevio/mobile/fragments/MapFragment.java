/*
 * Shows an ImageMap and turns a tapped area into a browse screen. It highlights the area, wraps
 * the area's data id in a one-element session and starts SHOW_DATA with it under "data". The map
 * is looked up in onActivityCreated, so getMap returns null before then. Subclasses can choose the
 * highlight paint and how the session is built.
 */
package com.torrevio.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrevio.mobile.Action;
import com.torrevio.mobile.ImageMap;
import com.torrevio.mobile.ImageMapListener;
import com.torrevio.mobile.PaintType;
import com.torrevio.mobile.R;
import com.torrevio.mobile.datasource.SessionData;
import com.torrevio.mobile.strict.Utils;

public class MapFragment extends BaseFragment implements ImageMapListener {

	private ImageMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up here because the fragment's view exists only after onCreateView.
		map = (ImageMap) getView().findViewById(R.id.map);
		map.setImageMapListener(this);
	}

	public ImageMap getMap() {
		return map;
	}

	@Override
	public void onAreaClicked(int areaId) {
		// The area id is translated to its data id both for the highlight paint choice and for the
		// session.
		map.showArea(areaId, getHightlightPaintType(map.getDataId(areaId)));
		final int[] selectedDataIds = new int[] { map.getDataId(areaId) };
		final SessionData sessionData = createSessionData(selectedDataIds);
		final Intent browseIntent = Utils.createIntent(getActivity(), Action.SHOW_DATA);
		browseIntent.putExtra("data", sessionData);
		startActivity(browseIntent);
	}

	protected SessionData createSessionData(final int[] selectedDataIds) {
		return getCoreApp().createSessionData(selectedDataIds);
	}

	protected PaintType getHightlightPaintType(final int elementId) {
		return ImageMap.PAINT_TYPE_DEFAULT;
	}
}
