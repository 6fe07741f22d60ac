/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps, not served by any
 * registry here): CameraUpdate, the camera move that CameraUpdateFactory makes for GoogleMap.moveCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
