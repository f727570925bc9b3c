/*
 * Favourites variant of the places list: it points the parent at the V_MY_ARTICLE data source,
 * reveals the favourites header and keeps its label right after a locale change.
 */
package com.telmemex.sunsethillsinvest.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmemex.sunsethillsinvest.R;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;

/**
 * List my favorite Items. 
 * Inherited of PlacesActivity
 *
 */
public class MyPlacesActivity extends PlacesActivity {

	static TLogger logger = new TLogger(MyPlacesActivity.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			logger.i("<<<< MyPlacesActivity.onCreate...");
			// Set before super.onCreate so the value is already in place while the parent's
			// creation runs.
			dataSource = "V_MY_ARTICLE";
			super.onCreate(savedInstanceState);
			View vLlFav = findViewById(R.id.LL_FAV);
			vLlFav.setVisibility(View.VISIBLE);			
			
	
		} catch (Throwable e) {
			logger.e("<<<< MyPlacesActivity.onCreate - ERROR",e);
			AlertManager.show(this, getString(R.string.lbl_msg_error), e.getMessage());
		}
	}

	@Override
	public void updateAfterChangeLocale() {
		super.updateAfterChangeLocale();
		// Runs after the parent refresh so this title is the last one written to lbl_fav.
		TextView txt = (TextView) findViewById(R.id.lbl_fav);
		txt.setText(R.string.my_xqui_title);
	}
	
	
}
