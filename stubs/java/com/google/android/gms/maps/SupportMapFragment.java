// Stand-in for Google Play Services maps (not on Maven Central; no rendering, no key):
// SupportMapFragment, a support Fragment holding one GoogleMap; its view is an empty View.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		// Never null here, unlike the library before the map is ready.
		return map;
	}
}
