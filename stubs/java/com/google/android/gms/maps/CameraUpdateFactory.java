// Stand-in for Google Play Services maps (not on Maven Central; no rendering, no key):
// CameraUpdateFactory, which builds CameraUpdates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom, null);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		// Width, height and padding are dropped here.
		return new CameraUpdate(null, 0, bounds);
	}
}
