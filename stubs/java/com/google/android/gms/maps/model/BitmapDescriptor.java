// Stand-in for Google Play Services maps (not on Maven Central; no rendering, no key):
// BitmapDescriptor, a marker icon (here only its hue).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
