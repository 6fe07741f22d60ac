/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps, not served by any
 * registry here): GoogleMap. It draws nothing; it keeps the markers added to it and the position its
 * camera was moved to. getMarkers() is the stand-in's own reader (the library has none).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraPosition cameraPosition;

	GoogleMap() {
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	/** null until the camera has been moved. */
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}
}
