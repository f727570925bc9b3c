// Stand-in for Google Play Services maps (not on Maven Central; no rendering, no key):
// GoogleMap, which only records the map type, markers and camera it is given.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	int mapType = MAP_TYPE_NORMAL;

	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	CameraUpdate camera;

	public void setMapType(int type) {
		mapType = type;
	}

	public MarkerOptions addMarker(MarkerOptions options) {
		markers.add(options);
		// Returns the options; the library returns a Marker.
		return options;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}
}
