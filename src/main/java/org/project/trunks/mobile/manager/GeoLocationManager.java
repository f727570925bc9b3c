/*
 * Obtains the device position from the GPS or network provider and pushes position updates to a
 * native method. getLocation registers this object for updates and polls the last known fix,
 * trying GPS first and falling back to the network provider only when no fix is held. Later
 * onLocationChanged callbacks store the new fix and forward its coordinates through
 * invokeNativeCode. The Android context is a static field shared by all instances and set by the
 * constructor, setContext or run. It must be set before isGPSEnabled, getLocation or
 * onProviderEnabled run.
 */
package org.project.trunks.mobile.manager;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.ToastManager;

public class GeoLocationManager implements LocationListener {

	static TLogger logger = new TLogger(GeoLocationManager.class);

	/**
	 * Static, so the last constructor, setContext or run call decides the context every instance
	 * uses.
	 */
	static Context myAndroidContext;
	static Activity _mainClassInstance;

	static GeoLocationManager instance;

	/**
	 * Minimum time for location updates
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

	/**
	 * Minimum distance to change updates in meters
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters


	static LocationListener locationListener = null;

	boolean isGPSEnabled = false;

	boolean isNetworkEnabled = false;

	boolean canGetLocation = false;

	Location location;

	double latitude;

	double longitude;

	protected LocationManager locationManager;

	/**
	 * Delivered by LocationManager after getLocation registers this object with
	 * requestLocationUpdates. The thresholds are 60 000 ms and 10 m.
	 */
	public void onLocationChanged(Location loc){
		logger.d("******* GeoLocationManager - RLOC: onLocationChanged");

		location = loc;
		invokeNativeCode();
	}

	public void onProviderDisabled(String provider) {
		logger.d("******* GeoLocationManager - RLOC: onProviderDisabled");
	}

	public void onProviderEnabled(String provider) {
		LocationManager locManager = (LocationManager) myAndroidContext.getSystemService(Context.LOCATION_SERVICE);
		logger.d("******* GeoLocationManager - RLOC: onProviderEnabled");

		// Reads only the GPS last known fix, for logging. The local latitude and longitude shadow
		// the fields, so the stored position is not changed.
		Location location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// no fix may be known yet right after the provider is enabled
		if (location == null) {
			return;
		}
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		logger.d("******* GeoLocationManager - RLOC: onProviderEnabled " + latitude + " " + longitude);

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		logger.d("******* GeoLocationManager - RLOC: onStatusChanged");

	}

	public GeoLocationManager(Activity activity) {
		myAndroidContext = activity;
	}

	public static void setContext (Context c, Activity b) {
		logger.d("******* GeoLocationManager - RLOC: setContext");

		myAndroidContext = c;
		_mainClassInstance = b;
	}

	public void run(Context my) {
		logger.d("******* GeoLocationManager - RLOC: run");
		myAndroidContext = my;
	}

	public boolean isGPSEnabled() {
		if (locationManager == null) {
			// Created lazily on first use and reused afterwards. getLocation replaces it on each
			// call.
			locationManager = (LocationManager) myAndroidContext.getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public Location getLocation(Activity activity) {
		return getLocation(activity, false);
	}

	/**
	 * Function to get the user's current location
	 * Note Requires permission <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"/>
	 */
	public Location getLocation(Activity activity, boolean displayToast) {

		try {

			locationManager = (LocationManager) myAndroidContext.getSystemService(Context.LOCATION_SERVICE);

			// getting GPS status
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With both providers off, nothing is requested and the method returns whatever
			// location already holds, possibly null.
			if (!isGPSEnabled && !isNetworkEnabled) {
				// no network provider is enabled
			} else {
				this.canGetLocation = true;

				// if GPS Enabled get lat/long using GPS Services
				if (isGPSEnabled) {
					// Cleared so that an older fix does not end the polling loop before a fresh
					// read.
					location = null;
					if (locationManager != null) {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
						logger.d("GPS -- GPS Enabled");
						// nbTry starts at 1 and the loop runs while it is below 3. That allows two
						// reads with a 1500 ms sleep after each miss, so the calling thread can
						// block for about 3 s.
						int nbTry = 1, nbMaxTry = 3;
						while (location == null && nbTry<nbMaxTry) {
							location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							logger.d("******* GeoLocationManager(GPS) (" + nbTry + ") - location = " + location);

							if (location == null) {
								nbTry ++;
								Thread.sleep(1500);
							}
							else {
								// get latitude and longitude
								latitude = location.getLatitude();
								longitude = location.getLongitude();
								logger.d("******* GeoLocationManager - LOC by GPS (" + nbTry + ") : lat/lon => " + latitude + " / " + longitude);
								if (displayToast) new ToastManager().showSuccessToast(activity, "GPS location : " + latitude + " / " + longitude);
							}
						}
						if (location == null) {
							logger.w("******* GeoLocationManager - No location by GPS");
							if (displayToast) new ToastManager().showErrorToast(activity, "No location by GPS");
						}
					}
				}

				// if Network Enabled and GPS gave nothing, get lat/long using Network Services
				if (isNetworkEnabled) {
					// location is cleared only in the GPS branch. With GPS off, a fix kept from an
					// earlier call or callback skips this branch and is returned again.
					if (location == null) {
						if (locationManager != null) {
							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
							logger.d("Network -- Network Enabled");
							location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							logger.d("******* GeoLocationManager(Network) - location = " + location);
							if (location != null) {
								// get latitude and longitude
								latitude = location.getLatitude();
								longitude = location.getLongitude();
								logger.d("******* GeoLocationManager - LOC by Network : lat/lon => " + latitude + " / " + longitude);
								if (displayToast) new ToastManager().showSuccessToast(activity, "Network location : " + latitude + " / " + longitude);
							}
							else {
								if (displayToast) new ToastManager().showErrorToast(activity, "No location by GPS");
							}
						}
					}
				}

			}

		} 
		catch (Throwable e) {
			// Any failure is logged, including an InterruptedException from the sleep, and the
			// current value of location is returned.
			logger.e("******* GeoLocationManager - ERROR ", e);
		}
		

		return location;
	}

	/**
	 * Expects location to be non-null. It copies the coordinates into the fields before the native
	 * call.
	 */
	public void invokeNativeCode() {

		// get latitude and longitude
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		try {
			nativeupdatePosition(latitude, longitude);
		} catch (Throwable e) {
			// A failing native call, such as an UnsatisfiedLinkError when no implementation is
			// bound, is only logged at debug level.
			logger.d("******* GeoLocationManager - invokeNativeCode - ERROR : " + e.getMessage());
		}
	}



	private native void nativeupdatePosition(double latitude, double longitude);



}
