/*
 * Shows the detail screen for one property item, which comes from the session's current item map,
 * and keeps the item's favourite state in the local database. onCreate reads that map and its
 * ID_ART, and displayPlace fills the views. onResume looks for a live USER_ART_FAV row and, if one
 * exists, marks the item as a favourite. A tap on the favourite icon goes through gestExtra to
 * savePlace, which rewrites the favourite row and the YN_FAV columns, and onPause then sends
 * pending data through DataManager. The gallery button runs a background SOAP call that lists the
 * item's extra photos, stores their URLs in the session and opens PhotoGalleryActivity.
 */
package com.telmemex.sunsethillsinvest.activity.main;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.activity.parent.ProjectActivity;
import com.telmemex.sunsethillsinvest.connection.ProjectDBManager;
import com.telmemex.sunsethillsinvest.manager.DataManager;
import com.telmemex.sunsethillsinvest.ui.UIManager;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.mobile.webservices.SoapWS;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;

public class PlaceActivity extends ProjectActivity {

	/**
	 * One logger shared by every instance of this screen.
	 */
	static TLogger logger = new TLogger(PlaceActivity.class);

	/**
	 * Column-name to value map of the shown item, read from the session in onCreate; its YN_FAV
	 * entry decides the favourite icon and label.
	 */
	HashMap<String, String> place = null;
	/**
	 * Item key, concatenated unquoted into SQL where clauses and sent as the photo web service
	 * parameter.
	 */
	String ID_ART = null;
	/**
	 * Starts true; displayPlace clears it after setting the main photo, and only then does the
	 * gallery task put that photo first in its list.
	 */
	boolean hasDefaultImage = true;
	String sValPlaceForm_init = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.place_activity);
			logger.i("<<<< PlaceActivity.onCreate...");

			// onCreate runs before onResume, so place and ID_ART are set by the time onResume
			// queries the database with them.
			place = UserSession.getInstance().getHmItem();

			ID_ART = place.get("ID_ART" );

			displayPlace();

		} catch (Throwable e) {
			logger.e("<<<< PlaceActivity.onCreate - ERROR", e);
			// Any failure here, including a missing item, ends in an error dialog and the screen
			// stays open.
			AlertManager.show(this, getString(R.string.lbl_msg_error), e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.d("<<<< PlaceActivity.onResume ...");

		try {
			// A row counts as a favourite only when SYNC_STATUS is null or not DELETED; savePlace
			// stores removals as rows marked DELETED, and this filter leaves them out.
			ProjectDBManager dm = new ProjectDBManager(this);

			// -------------------------------------
			// gestion du status YN_FAV : is it a fav ?
			ArrayList<HashMap<String, String>> lData = dm.selectData("USER_ART_FAV", null, "FK_ART = " + ID_ART + " AND (SYNC_STATUS IS NULL OR SYNC_STATUS <> 'DELETED')");

			// When a live row exists, the map, the ARTICLE table and the icon are all set to
			// favourite; with no row, nothing is changed here.
			if (lData.size() != 0) {
				String YN_FAV = "Y";
				place.put("YN_FAV", YN_FAV);

				ContentValues values = new ContentValues();
				values.put("YN_FAV"	, YN_FAV);
				dm.update("ARTICLE", values, " ID_ART = " + ID_ART);

				gestDisplayInfo();
			}
		} catch (Throwable e) {
			logger.e("<<<< SplashScreenActivity.gestData - ERROR", e);
			AlertManager.show(this, getString(R.string.lbl_msg_error), e.getMessage());
		}
	}

	/**
	 * Fills every view from the map; optional text fields whose value is empty are hidden instead
	 * of showing blank space.
	 */
	private void displayPlace() {
		if (place == null) {
			AlertManager.show(this, getString(R.string.lbl_msg_error), getString(R.string.msg_error_occurred));
		} else {
			((TextView) findViewById(R.id.LABEL)).setText(place.get("LABEL"));
			((TextView) findViewById(R.id.CITY)).setText(place.get("CITY"));
			((TextView) findViewById(R.id.PLACE)).setText(place.get("P_ADRESSE"));
			if (StringUtilities.getNString(place.get("P_ADRESSE")).equals(""))
				((TextView) findViewById(R.id.PLACE)).setVisibility(View.GONE);

			((TextView) findViewById(R.id.PRICE)).setText(StringUtilities.formatNumber("", "", place.get("PRICE"), 0) + " " + ActivityUtilities.getString(this, "default_lbl_budget" + place.get("FK_CAT1")));
			
			// Category labels are stored once per language, so the column name is LIB_CAT_
			// followed by the session language code; the price unit above likewise comes from a
			// string resource named default_lbl_budget followed by FK_CAT1.
			String lib_cat = place.get("LIB_CAT_" + UserSession.getInstance().getCodlan());
			((TextView) findViewById(R.id.LIB_CAT)).setText(lib_cat);

			String lib_cat2 = place.get("LIB_CAT2_" + UserSession.getInstance().getCodlan());
			// A non-empty second category is shown; an empty one removes its view from the layout.
			if (!lib_cat2.equals("")) {
				((TextView) findViewById(R.id.LIB_CAT2)).setText(lib_cat2);
			} else {
				findViewById(R.id.LIB_CAT2).setVisibility(View.GONE);
			}

			TextView tv = (TextView) findViewById(R.id.DESCRIPTION);
			tv.setText(place.get("DESCRIPTION"));
			// Checks the text actually set on the view, so an empty description hides the view.
			if (tv.getText().toString().equals(""))
				tv.setVisibility(View.GONE);

			ImageView image = ((ImageView) findViewById(R.id.ivMainPhoto));

			// The full photo URL is the web app base URL followed by the PHOTO path from the map.
			Bitmap loadedImage = UIManager.loadBitmapFromURL(UserSession.getInstance().getWebappURL() + place.get("PHOTO") , this.getActivityContext(), true);

			image.setImageBitmap(loadedImage);
			// Cleared whatever bitmap came back, so once this line is reached the gallery list
			// starts with the main photo.
			hasDefaultImage = false;

			TextView tv1 = (TextView) findViewById(R.id.SURFACE);
			// Each feature value falls back to the dash given as the default.
			tv1.setText(StringUtilities.getEString(place.get("SURFACE"), "-"));

			TextView tv2 = (TextView) findViewById(R.id.CUISINE);
			tv2.setText(StringUtilities.getEString(place.get("CUISINE"), "-"));

			TextView tv3 = (TextView) findViewById(R.id.NB_BATH);
			tv3.setText(StringUtilities.getEString(place.get("NB_BATH"), "-"));

			TextView tv4 = (TextView) findViewById(R.id.NB_BEDR);
			tv4.setText(StringUtilities.getEString(place.get("NB_BEDR"), "-"));

			TextView tv5 = (TextView) findViewById(R.id.NB_ROOM);
			tv5.setText(StringUtilities.getEString(place.get("NB_ROOM"), "-"));

			TextView tv6 = (TextView) findViewById(R.id.NB_SALO);
			tv6.setText(StringUtilities.getEString(place.get("NB_SALO"), "-"));

			((CheckBox) findViewById(R.id.cbYN_TERR)).setChecked(StringUtilities.stringToBoolean(place.get("YN_TERR")));
			((CheckBox) findViewById(R.id.cbYN_POOL)).setChecked(StringUtilities.stringToBoolean(place.get("YN_POOL")));
			((CheckBox) findViewById(R.id.cbYN_GARD)).setChecked(StringUtilities.stringToBoolean(place.get("YN_GARD")));
			((CheckBox) findViewById(R.id.cbYN_GARA)).setChecked(StringUtilities.stringToBoolean(place.get("YN_GARA")));

			// Runs last, after all views are filled, so the icon and labels match the current
			// YN_FAV value.
			gestDisplayInfo();

		}
	}

	/**
	 * Click handler; each tap starts a new photo-list task.
	 */
	public void displayGallery(View view) {
		PhotosListInnerTask dataTask = new PhotosListInnerTask();
		dataTask.execute();
	}

	/**
	 * doInBackground only fills response or throwable; onPostExecute builds the photo URLs and
	 * starts the gallery on the UI thread.
	 */
	private class PhotosListInnerTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Stays null when the call fails, and onPostExecute turns that into a connection error
		 * message.
		 */
		List<SoapPrimitive> response = null;

		/**
		 * Set when the call throws; response is then still null.
		 */
		Throwable throwable = null;

		@Override
		protected Void doInBackground(Void... taskParams) {
			logger.i("<<<< PhotosListInnerTask.doInBackground...");

			try {
				String METHOD_NAME = "getListExtraPhotos";
				String NAMESPACE_WS = ApplicationProperties.getProperty("WS_DEFAULT_NAMESPACE");
				// The endpoint is the session's services base URL followed by the WSProject WSDL
				// path.
				String URL_WS = UserSession.getInstance().getWebappURLServices() + "WSProject?Wsdl";

				SoapWS sws = new SoapWS();

				// 0. inputs
				SoapObject request = new SoapObject(NAMESPACE_WS, METHOD_NAME);
				// 1. define the parameters

				sws.addParam("id_item", ID_ART, request, SoapWS._NO_NAMESPACE);

				// 2. invocation
				response = new SoapWS().invokeMethodListPrimitive(request, URL_WS, METHOD_NAME);

			} catch (Throwable e) {
				logger.e("<<<< PhotosListInnerTask.doInBackground - ERROR", e);
				this.throwable = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				if (response == null)
					throw new Exception("Please check you connection.");

				// Extra photos sit in a per-item folder. For example, with ID_ART 42 and a
				// returned name a.jpg, the entry becomes the base URL followed by _site/42/a.jpg.
				String urlPhotoFolder = UserSession.getInstance().getWebappURL() + "_site/" + ID_ART + "/";
				ArrayList<String> gallery = new ArrayList<String>();
				// the first is the default photo
				if (!hasDefaultImage)
					gallery.add(UserSession.getInstance().getWebappURL() + place.get("PHOTO"));

				logger.d("<<<< PhotosListInnerTask.onPostExecute - OK : " + response.size());

				for(int i = 0; i < response.size(); i++ ) {
					gallery.add(urlPhotoFolder + response.get(i).toString());
				}

				// The gallery is stored in the session, even when empty, before the activity
				// starts.
				UserSession.getInstance().setPhotoGallery(gallery);

				// With no main photo and no extra photos, the gallery does not open.
				if (gallery.size() == 0)
					return;

				Intent intent = new Intent(PlaceActivity.this, PhotoGalleryActivity.class);
				startActivity(intent);
			} catch (Throwable e) {
				logger.e("<<<< PhotosListInnerTask.onPostExecute - ERROR", e);
				AlertManager.show(PlaceActivity.this, getString(R.string.lbl_msg_error), e.getMessage());

			} finally {
				// Runs after both success and failure, so the waiting dialog always closes.
				killProgressDialog();

			}
		}
	}

	/**
	 * Resets the icon to the disabled image, then switches it to the active image only when YN_FAV
	 * is exactly Y; the text labels follow through updateAfterChangeLocale.
	 */
	protected void gestDisplayInfo() {

		ActivityUtilities.setImageDrawable(this, (ImageView) findViewById(R.id.FAVORITE), "t_favorite_disabled");

		if (place.get("YN_FAV").equals("Y"))
			ActivityUtilities.setImageDrawable(this, (ImageView) findViewById(R.id.FAVORITE), "t_favorite");

		updateAfterChangeLocale();
    }
	
	/**
	 * Shared click handler. The favourite icon either starts the login flow when no one is logged
	 * in or toggles the saved state; the map button and city text open the map screen; any other
	 * view is only logged. Errors are logged without a dialog.
	 */
	public void gestExtra(View v) {
		try {
			if (v.getId() == R.id.FAVORITE) {

				if (!UserSession.getInstance().isConnected()) {

					connect(v);

				} else {

					// A current favourite is switched to N; any other value is switched to Y.
					if (StringUtilities.stringToBoolean(place.get("YN_FAV"))) { // already fav

						savePlace("N", v);

					} else {

						savePlace("Y", v);
					}
				}

			} else if (v.getId() == R.id.PLACE_MAP || v.getId() == R.id.CITY ) {
				showPlaceIti(v);
				
			} else {
				logger.d("<<<< PlaceActivity.gestExtra ... tag = " + (String) v.getTag());

			}
		} catch (Throwable e) {
			logger.e("<<<< PlaceActivity.gestExtra - ERROR", e);

		}
	}

	/**
	 * Starts the map screen with request code 0 and no extras.
	 */
	public void showPlaceIti(View v) {
		logger.d("<<<< PlaceActivity.showPlaceIti ...");
		
        Intent myIntent = new Intent(this, GMapActivity.class);
        startActivityForResult(myIntent, 0);
		
	}
	
	/**
	 * Returns 0 when the session has no user id, 1 after all writes, and -1 after an error that
	 * has already been shown to the user.
	 */
	public int savePlace(String YN_FAV, View v) {
		try {
			logger.d("<<<< PlaceActivity.savePlace(" + YN_FAV + ")...");

			int rc = 0;

			if (StringUtilities.getNString(UserSession.getInstance().getId_user()).equals(""))
				return rc;

			String ID_ART = place.get("ID_ART");

			ProjectDBManager dm = new ProjectDBManager(this);

			// Deletes any earlier row for the item and inserts a fresh one. Adding keeps an empty
			// SYNC_STATUS, and removing keeps the DELETED marker, so a removal is stored as a row
			// and not as a missing row.
			dm.delete("USER_ART_FAV", "FK_ART = " + ID_ART);
			ContentValues values = new ContentValues();
			values.put("FK_USER", UserSession.getInstance().getId_user()); 
			values.put("FK_ART", ID_ART);
			values.put("DATCRE", DateUtil.getSysdate());
			if (StringUtilities.stringToBoolean(YN_FAV)) {
				values.put("SYNC_STATUS", "");
			} else {
				values.put("SYNC_STATUS", "DELETED");
			}
			dm.insert("USER_ART_FAV", values);
			dm.updateDataToSendStatus("USER_ART_FAV", "R");

			// update l'article
			place.put("YN_FAV", YN_FAV);

			// Both ARTICLE and MY_ARTICLE hold YN_FAV, so both are updated to match the in-memory
			// map.
			ContentValues values_ = new ContentValues();
			values_.put("YN_FAV"	, YN_FAV);
			dm.update("ARTICLE", values_, " ID_ART = " + ID_ART);

			// update l'article
			values_ = new ContentValues();
			values_.put("YN_FAV"	, YN_FAV);
			dm.update("MY_ARTICLE", values_, " ID_ART = " + ID_ART);

			// The icon refresh and toast happen only for a call from the favourite icon; a null
			// view updates the data silently.
			if (v != null && v.getId() == R.id.FAVORITE) {

				gestDisplayInfo();

				if (StringUtilities.stringToBoolean(YN_FAV)) {
					new ToastManager().showSuccessToast(this, R.string.MSG_ADDED_TO_FAV);
				} else {
					new ToastManager().showSuccessToast(this, R.string.MSG_REMOVED_FROM_FAV);
				}
			}

			rc = 1;
			return rc;

		} catch (Throwable e) {
			logger.e("<<<< PlaceActivity.savePlace - ERROR", e);
			AlertManager.show(this, getString(R.string.lbl_msg_error), e.getMessage());

			return -1;
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		try {
			// Every pause sends pending local changes, such as favourite rows written by
			// savePlace; errors are only logged so that the pause still completes.
			logger.e("<<<< PlaceActiviy.onPause - sendData...");

			new DataManager().sendData(this);
		} catch (Throwable e) {
			logger.e("<<<< PlaceActiviy.onPause - ERROR", e);
		}

		super.onPause();
	}


	
    /**
     * Shares the item label as the subject and a link made of the base URL, OpenItem?id= and the
     * item id; for example, id 42 ends the link with OpenItem?id=42.
     */
    @Override
    public void gestShare(View v) {

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, place.get("LABEL"));
        i.putExtra(android.content.Intent.EXTRA_TEXT, UserSession.getInstance().getWebappURL() + "OpenItem?id=" + place.get("ID_ART"));
        startActivity(Intent.createChooser(i, place.get("LABEL")));
    }
    
   /**
    * Reapplies text after a locale change; the favourite label uses place_lbl_fav_N when the item
    * is a favourite and place_lbl_fav_Y otherwise.
    */
   @Override 
   public void updateAfterChangeLocale()  {
	   
	   super.updateAfterChangeLocale();

	   TextView tv = (TextView)findViewById(R.id.lbl_connect);
       // The connect label may be missing from this layout, hence the null check.
       if (tv != null) {
           tv.setText(R.string.login_btn_connect);
       }
       
       if (StringUtilities.stringToBoolean(place.get("YN_FAV")))
           ( (TextView) findViewById(R.id.lbl_favorite) ).setText(R.string.place_lbl_fav_N);
       else
    	   ( (TextView) findViewById(R.id.lbl_favorite) ).setText(R.string.place_lbl_fav_Y);

       ( (TextView) findViewById(R.id.lbl_share_it) ).setText(R.string.default_btn_share_it);
   }
}
