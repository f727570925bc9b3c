/*
 * Builds a popup of tools that switches the app language, opens the profile or favorites screens,
 * shows a data-management entry when debug mode is on, and disconnects. Languages come from the
 * LANGUE table through ProjectDBManager and fill a spinner. Picking a new one stores the code in
 * UserSession, sets the default Locale and the base-context resources, then refreshes this popup's
 * labels and those of the session's current activity. Disconnect, the profile check and the
 * favorites progress dialog all act on that current activity, which is the screen under the popup.
 * Each action ends by finishing the popup.
 */
package com.telmemex.sunsethillsinvest.activity.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.activity.LoginActivity;
import com.telmemex.sunsethillsinvest.connection.ProjectDBManager;
import com.telmemex.sunsethillsinvest.data.ItemCountry;
import com.telmemex.sunsethillsinvest.task.LoadDataServiceTask;
import com.telmemex.sunsethillsinvest.ui.CountryAdapter;
import com.telmemex.sunsethillsinvest.ui.UIManager;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.util.ArrayList;
import java.util.Locale;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.SimpleLovItem;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.activity.GenericActivityPopup;
import org.project.trunks.mobile.activity.gest_data.GestDataActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.util.ArrayUtilities;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;

public class ToolsActivity extends GenericActivityPopup implements View.OnClickListener {
	static TLogger logger = new TLogger(ToolsActivity.class);

	private Spinner SPINNER_CODLAN = null;
	protected Button btn_gest_data = null;
	protected Button btn_disconnect = null;

	/**
	 * Last language code applied, seeded from the session; picks equal to it are ignored.
	 */
	String currentCODLAN = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			logger.d("<<<< ToolsActivity.onCreate... ");

			// Android requires window features to be requested before setContentView adds content.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.tools_activity);

			// --- LAN --------------------------------------------------------------------------------------------------------------------------------------------------
			currentCODLAN = UserSession.getInstance().getCodlan();

			ProjectDBManager dbManager = new ProjectDBManager(this);
			ArrayList<SimpleLovItem> lData = dbManager.selectData("LANGUE", "CODLAN", "LIBLAN", null, "LIBLAN", false);

			// Keeps lData's order, so a spinner position equals an index in lData, which the
			// setSelection calls below rely on.
			ArrayList<ItemCountry> lItems = new ArrayList<>();
			for (SimpleLovItem sli : lData) {
				lItems.add(new ItemCountry(sli.getValue(), sli.getLabel()));
			}

			CountryAdapter adapter = new CountryAdapter(this,
					android.R.layout.simple_spinner_item,
					lItems);
			SPINNER_CODLAN = (Spinner) findViewById(R.id.SPINNER_CODLAN);
			SPINNER_CODLAN.setAdapter(adapter);
			SPINNER_CODLAN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
					ItemCountry li = (ItemCountry) adapterView.getAdapter().getItem(position);

					logger.d("<<<< ToolsActivity.onItemSelected[CODLAN] - " + li.getCode() + " - currentCODLAN = " + currentCODLAN);
					// Setting the initial selection fires this listener too; when the selected
					// code matches currentCODLAN, nothing is reapplied. currentCODLAN is
					// updated here, so selecting another language and then the original one
					// applies the original again.
					if (!currentCODLAN.equals(li.getCode())) {
						UserSession.getInstance().setCodlan(li.getCode()); // langue
						currentCODLAN = li.getCode();

						// The stored code is lowercased for the Locale, e.g. "FR" becomes "fr".
						Locale locale = new Locale(li.getCode().toLowerCase());
						Locale.setDefault(locale);
						Configuration config = new Configuration();
						config.locale = locale;
						// Must run before updateAfterChangeLocale, whose getString calls need to
						// resolve in the new language.
						ToolsActivity.this.getBaseContext().getResources().updateConfiguration(config, ToolsActivity.this.getBaseContext().getResources().getDisplayMetrics());

						updateAfterChangeLocale();

						// The screen under the popup is refreshed too; with no current activity
						// this step is skipped.
						GenericActivity currentActivity = (GenericActivity) UserSession.getInstance().getCurrentActivity();
						if (currentActivity != null) {
							logger.w("<<<< ToolsActivity.onCreate - currentActivity = " + currentActivity.getLocalClassName());
							currentActivity.updateAfterChangeLocale();
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// The initial selection falls back to "EN" when the session has no language code.
			if ((!UserSession.getInstance().getCodlan().equals(""))) {
				SPINNER_CODLAN.setSelection(ArrayUtilities.getIndex(lData, UserSession.getInstance().getCodlan()));
			} else {
				SPINNER_CODLAN.setSelection(ArrayUtilities.getIndex(lData, "EN"));
			}

			btn_disconnect = (Button) findViewById(R.id.menu_btn_disconnect);
			btn_disconnect.setOnClickListener(this);

			GenericActivity currentActivity = (GenericActivity) UserSession.getInstance().getCurrentActivity();
			// Disconnect and its row are hidden when nobody is connected or the login screen is
			// underneath.
			if ((!UserSession.getInstance().isConnected())
					|| ((currentActivity != null) && (currentActivity instanceof LoginActivity))) {
				btn_disconnect.setVisibility(View.GONE);

				findViewById(R.id.tableRow_action1).setVisibility(View.GONE);
			}

			btn_gest_data = (Button) findViewById(R.id.menu_btn_gest_data);
			String debugMode = StringUtilities.getNString(ApplicationProperties.getProperty("DEBUG_MODE"));
			// The data-management button gets a listener only when DEBUG_MODE reads as true;
			// otherwise it is hidden.
			if (StringUtilities.stringToBoolean(debugMode)) {
				btn_gest_data.setOnClickListener(this);
			} else {
				btn_gest_data.setVisibility(View.GONE);
			}

			UIManager.setTypeface(this, btn_gest_data);
			UIManager.setTypeface(this, btn_disconnect);
		} catch (Throwable e) {
			logger.e("<<<< ToolsActivity.onCreate - ERROR", e);
			AlertManager.show(this, "Erreur", e.getMessage());
		}
	}

	/**
	 * Walks the tree depth-first, descending into each ViewGroup without adding it and adding
	 * every TextView, including subclasses such as Button.
	 */
	public static void findAllTextView(ViewGroup viewGroup, ArrayList array) {
		final int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof ViewGroup) {
				findAllTextView((ViewGroup) view, array);
			} else if (view instanceof TextView) {
				array.add(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		logger.d("<<<<< ToolsActivity.onClick... (" + v + ")");

		try {
			// Compared by identity against the two buttons this popup registered itself on.
			if (v == btn_gest_data) {
				Bundle bundle = new Bundle();

				bundle.putString("__CONTEXT__", "GEST_DATA");
				bundle.putString("__CONTEXTNR__", (new DateUtil()).getUniqueTime());

				Intent intent = new Intent(getActivityContext(), GestDataActivity.class);

				// Launched from the activity context with request code 1, and then the popup
				// closes itself.
				getActivityContext().startActivityForResult(intent, 1);
				finish();
			} else if (v == btn_disconnect) {
				GenericActivity currentActivity = (GenericActivity) UserSession.getInstance().getCurrentActivity();
				// Disconnection is delegated to the screen under the popup.
				currentActivity.gestDisconnect(v);

				finish();
			}
		} catch (Throwable e) {
			logger.e("<<<< ToolsActivity.onClick - ERROR", e);
			AlertManager.show(this, "Erreur", e.getMessage());
		}
	}

	/*
		Open the profile screen unless it is already the current one
	 */
	public void openMyProfile(View v) {
		logger.d("<<<<< ToolsActivity.openMyProfile... (" + UserSession.getInstance().getCurrentActivity().getClass() + ")");

		// An exact class match is required, so a subclass of ProfileActivity would still open a
		// new profile screen.
		if (UserSession.getInstance().getCurrentActivity().getClass() != ProfileActivity.class) {
			Intent intent = new Intent(this, ProfileActivity.class);
			startActivity(intent);
		}

		closePopup(v);
	}

	/*
		Load the favorites data and open the places screen
	 */
	public void openMyFavorites(View v) {
		logger.d("<<<<< ToolsActivity.openMyFavorites...");

		// The dialog goes on the underlying screen because this popup finishes right after
		// starting the task.
		UserSession.getInstance().showProgressDialogWaiting((GenericActivity) UserSession.getInstance().getCurrentActivity());

		LoadDataServiceTask dataTask = new LoadDataServiceTask(this, "C_DATA_FAV", MyPlacesActivity.class, null);
		dataTask.execute();

		closePopup(v);
	}

	@Override
	public void updateAfterChangeLocale() {
		super.updateAfterChangeLocale();

		// Only the two buttons are retranslated here; the rest is left to the parent
		// implementation.
		btn_gest_data.setText(getString(R.string.general_btn_gest_data));
		btn_disconnect.setText(getString(R.string.general_btn_disconnect));
	}

	public void closePopup(View v) {
		// The view argument is ignored; the popup just finishes.
		this.finish();
	}
}
