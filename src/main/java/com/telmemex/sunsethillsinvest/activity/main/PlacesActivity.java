/*
 * Lists property items from the local V_ARTICLE source and loads older ones as the user scrolls to
 * the end. onCreate loads the first rows into the inherited list, stores them as the session item
 * list, and binds an ArticleAdapter with a progress footer. When the scroll reaches the last row,
 * that row's id goes into the session, a LoadDataServiceTask runs, and its callback appends
 * database rows with smaller ids to the session list. Tapping a row stores it as the session item
 * and opens PlaceActivity; onResume clears that item again.
 */
package com.telmemex.sunsethillsinvest.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.activity.LoginActivity;
import com.telmemex.sunsethillsinvest.connection.ProjectDBManager;
import com.telmemex.sunsethillsinvest.task.LoadDataServiceTask;
import com.telmemex.sunsethillsinvest.ui.ArticleAdapter;
import com.telmemex.sunsethillsinvest.ui.UIManager;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.mobile.activity.GenericActivityWithList;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.LazyLoader;
import org.project.trunks.mobile.util.ICallbackListener;
import org.project.trunks.mobile.util.SSLCertificateHandler;

public class PlacesActivity extends GenericActivityWithList {

	static TLogger logger = new TLogger(PlacesActivity.class);

	ListView mListView;

	/**
	 * Source read for the first page and for every later page.
	 */
	String dataSource = "V_ARTICLE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.places_activity);

			logger.i("<<<< PlacesActivity.onCreate...");

			// Must run before the adapter is built, since the adapter is given the list this call
			// fills.
			loadPlaces();

			mListView = (ListView) findViewById(R.id.listView);

			final ArticleAdapter adapter = new ArticleAdapter(PlacesActivity.this, list, PlacesActivity.this);

			mListView.setAdapter(adapter);

			mListView.addFooterView(new ProgressBar(PlacesActivity.this));  // Footer
			mListView.setOnScrollListener(new LazyLoader() {

				@Override
				public void loadMore(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					// A load starts only when more data may exist, the last row is on screen, no
					// load is running and the list has rows; the loading flag keeps repeated
					// scroll events from starting parallel tasks.
					if (!noMoreData && (firstVisibleItem + visibleItemCount >= totalItemCount) && !loading && list.size() != 0) {
						loading = true;
						// The last row's id is the paging boundary: if it is 120, the callback
						// selects rows with ID_ART below 120.
						final String MAX_ID = list.get(list.size() - 1).get("ID_ART");

						// récupère toutes les id avant celui-ci.
						UserSession.getInstance().setMAX_ID(MAX_ID);
						logger.d("<<<< PlacesActivity.loadMore - from max_id = " + UserSession.getInstance().getMAX_ID());

						LoadDataServiceTask dataTask = new LoadDataServiceTask(PlacesActivity.this, "C_DATA", null, new ICallbackListener() {
							@Override
							public void callback(Object... objects) {

								try {

									// récupérer la liste à jour
									ProjectDBManager dm = new ProjectDBManager(PlacesActivity.this);
									String whereClause = "ID_ART < " + MAX_ID;
									ArrayList<HashMap<String, String>> newList = dm.selectData(dataSource, null, whereClause);
									UserSession.getInstance().getListItems().addAll(newList);
									// Cleared only after the new rows are appended, so the next
									// scroll to the end can ask for the following page.
									loading = false;

									logger.d("<<<< PlacesActivity.loadMore - newList.size() = " + newList.size());

									// An empty page stops further loading for the rest of this
									// screen's life.
									if (newList.size() == 0) {
										noMoreData = true;
									} else {
										// notify
										adapter.notifyDataSetChanged();
									}

								} catch (Throwable e) {
									logger.e("<<<< PlacesActivity.loadPlaces (more) - ERROR", e);

								}

							}
						});

						// Runs in the background without a waiting dialog and with data sending
						// turned off.
						dataTask.setDisplayWaitingDialog(false);
						dataTask.setDoSendData(false);
						dataTask.execute();

					}
				}
			});

			// hide the favorites bar
			findViewById(R.id.LL_FAV).setVisibility(View.GONE);

		} catch (Throwable e) {
			logger.e("<<<< PlacesActivity.onCreate - ERROR", e);
			AlertManager.show(this, getString(R.string.lbl_msg_error), e.getMessage());
		}
	}

	/**
	 * Paging state shared by the scroll listener and its callback: noMoreData is set once an empty
	 * page arrives, and loading is set while a page request is running.
	 */
	boolean noMoreData = false;
	boolean loading = false;

	private void loadPlaces() {
		try {
			ProjectDBManager dm = new ProjectDBManager(PlacesActivity.this);

			// Both parts are empty, so the first load reads every row of the source without a
			// filter.
			String whereClause = "";
			String customFilterSupplWhereClause = "";

			// load places again
			list = dm.selectData(dataSource, null, whereClause + customFilterSupplWhereClause);
			UserSession.getInstance().setListItems(list);
		} catch (Throwable e) {
			logger.e("<<<< PlacesActivity.loadPlaces - ERROR", e);
			AlertManager.show(this, getString(R.string.lbl_msg_error), e.getMessage());
		}
	}

	public void loadImagesIntoCache_old(ArrayList<HashMap<String, String>> listP) {
		for(int i = 0; i < listP.size(); i++){
			final int finalI = i;
			HashMap<String, String> row = listP.get(finalI);

			UIManager.loadBitmapFromURL(UserSession.getInstance().getWebappURL() + row.get("PHOTO") , this.getActivityContext(), true);

		}

	}

	public void openPlace(View v) {

		// Expects an Integer tag on the row view giving the row's index in list.
		Integer nrRow = (Integer)v.getTag();

		logger.d("<<<< PlacesActivity.openPlace - nrRow = " + nrRow);

		HashMap<String, String> row = list.get(nrRow);

		// PlaceActivity reads this map in its onCreate.
		UserSession.getInstance().setHmItem(row);

		UserSession.getInstance().showProgressDialogWaiting(this);

		Intent myIntent = new Intent(this, PlaceActivity.class);
		startActivityForResult(myIntent, 0);
	}


	@Override
	protected void onResume() {
		super.onResume();
		logger.d("<<<<< PlacesActivity.onResume...");
		// Clears the selected item whenever the list comes back to the front.
		UserSession.getInstance().setHmItem(null);

	}


	@Override
	protected void onPause() {
		super.onPause();

		SSLCertificateHandler.reset();

	}

	@Override
	public void updateAfterChangeLocale()  {

		super.updateAfterChangeLocale();

		TextView tv = (TextView)findViewById(R.id.lbl_connect);
		if (tv != null) {
			tv.setText(R.string.login_btn_connect);
		}
	}

	/**
	 * Stores this class in the session as the caller, then opens LoginActivity with request code
	 * 10.
	 */
	public void connect(View v) {
		UserSession.getInstance().setCallerActivityClass(this.getClass());

		Intent myIntent = new Intent(getActivityContext(), LoginActivity.class);
		startActivityForResult(myIntent, 10);
	}
}
