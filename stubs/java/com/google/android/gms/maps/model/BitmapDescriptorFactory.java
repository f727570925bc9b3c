// Stand-in for Google Play Services maps (not on Maven Central; no rendering, no key):
// BitmapDescriptorFactory, which makes the default marker icon of a hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_AZURE = 210.0f;

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
