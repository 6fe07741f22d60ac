/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps, not served by any
 * registry here): SupportMapFragment. A support Fragment that shows an empty map area and hands
 * every getMapAsync callback the GoogleMap it keeps, once its view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();
	private final List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>();

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		// no tiles here: the map area shows in the colour of land
		view.setBackgroundColor(0xFFE8E4DC);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		deliverMap();
	}

	/** The callback runs on the main thread as soon as the map's view exists. */
	public void getMapAsync(OnMapReadyCallback callback) {
		callbacks.add(callback);
		if (getView() != null) {
			deliverMap();
		}
	}

	private void deliverMap() {
		while (!callbacks.isEmpty()) {
			callbacks.remove(0).onMapReady(map);
		}
	}
}
