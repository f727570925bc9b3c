/*
 * Stacked screen that inflates dummy_activity and labels txtDisplayedTab with a counter shared by
 * all instances.
 */
package com.telmemex.sunsethillsinvest.activity.main;

import android.os.Bundle;
import android.widget.TextView;

import com.telmemex.sunsethillsinvest.R;

import org.project.trunks.mobile.activity.GenericStackedActivity;
import org.project.trunks.mobile.logger.TLogger;

public class DummyActivity extends GenericStackedActivity {
	
	static TLogger logger = new TLogger(DummyActivity.class);
	public static int cpt = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dummy_activity);
		logger.i("<<<< DummyActivity.onCreate...");
		TextView txtView = (TextView) findViewById(R.id.txtDisplayedTab);
		// Post-increment shows the value before bumping the static counter, so the first screen
		// created shows 1, the next 2, and so on for the life of the process.
		txtView.setText(""+cpt++);
	}

}
