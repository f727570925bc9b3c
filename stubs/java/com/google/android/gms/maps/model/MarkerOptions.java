// Stand-in for Google Play Services maps (not on Maven Central; no rendering, no key):
// MarkerOptions, the position, title, snippet and icon of a marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position;

	String title;

	String snippet;

	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
