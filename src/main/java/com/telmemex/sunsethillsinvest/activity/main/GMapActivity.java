/*
 * Shows places from the user session as markers on a Google map and frames the camera around them.
 * onCreate takes the session's item list, or only the selected item when there is one, and turns
 * each place's P_LAT/P_LON strings into a marker titled LABEL with P_ADRESSE as snippet, adding
 * its position to a bounds builder. The camera then zooms close on a lone place or fits the bounds
 * of several. Failures are logged, never shown to the user.
 */
package com.telmemex.sunsethillsinvest.activity.main;

import android.os.Bundle;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.activity.parent.ProjectActivity;
import com.telmemex.sunsethillsinvest.user.UserSession;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.mobile.logger.TLogger;

public class GMapActivity extends ProjectActivity {

	static TLogger logger = new TLogger(GMapActivity.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.gmap_activity);
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			GoogleMap googleMap = mapFragment.getMap();
			googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
			ArrayList<HashMap<String, String>> listPlaces = UserSession.getInstance().getListItems();
			// A selected item takes precedence over the list, so the map then shows that item
			// only.
			if (UserSession.getInstance().getHmItem()!=null) {
				listPlaces = new ArrayList<HashMap<String, String>>();
				listPlaces.add(UserSession.getInstance().getHmItem());				
			}
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			LatLng lastPlace = null;

			for (int k=0;k<listPlaces.size();k++) {
				// Per-place try: a missing or non-numeric coordinate skips just that marker and
				// keeps the others.
				try {
					HashMap<String, String> place = listPlaces.get(k);
					double LAT = Double.parseDouble(place.get("P_LAT"));
					double LON = Double.parseDouble(place.get("P_LON"));
					lastPlace = new LatLng(LAT, LON);
					BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
					googleMap.addMarker(new MarkerOptions().position(lastPlace).title(place.get("LABEL")).snippet(place.get("P_ADRESSE")).icon(icon));
					builder.include(lastPlace);    
				}
				catch (Throwable t) {
					logger.e("<<<< GMapActivity.onCreate[create marker]["+k+"] - ERROR",t);
				}
			}
			// Building fails when no place was included, for example with an empty list; the outer
			// catch then logs it and the camera is left where it was.
			LatLngBounds bounds = builder.build();

			final CameraUpdate cu;
			int padding = 10;
			int width = 400;
			int height = 600;

			if (listPlaces.size()==1) {
				logger.w("<<<< GMapActivity.onCreate - listPlaces.size()==1 ");
				width=800;
				height=1200;


				if (lastPlace!=null) {
					// Bounds of a single point have no extent, so a fixed zoom of 16 centred on
					// the place is used instead.
					cu = CameraUpdateFactory.newLatLngZoom(lastPlace, 16);
				}
				else {
					cu = CameraUpdateFactory.newLatLngBounds(bounds,  width, height, padding);					
				}
			}
			else {
				// Fits all markers into a 400 by 600 pixel box with 10 pixels of padding.
				cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);				
			}
			googleMap.moveCamera(cu);
		} catch (Throwable e) {
			logger.e("<<<< GMapActivity.onCreate - ERROR",e);
		}
	}



}
