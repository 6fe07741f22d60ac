/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps, not served by any
 * registry here): OnMapReadyCallback, the callback of SupportMapFragment.getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
