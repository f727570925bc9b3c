/*
 * Splits a row list into pages and builds a numbered pager inside the optional ll_pager view.
 * Subclasses fill `list` and override displayItems to draw the page at currentPageIndex; the base
 * version only rebuilds the pager. When a page number view is passed to changePage, its tag
 * becomes currentPageIndex, a waiting dialog is shown, and an AsyncTask calls displayItems again
 * from onPostExecute on the UI thread. createPager shows the first and last pages, up to two pages
 * on each side of the current one, and ellipses for any gaps.
 */
package org.project.trunks.mobile.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.user.MobileUserSessionManager;

public class GenericActivityWithList extends GenericActivity {

	static TLogger logger = new TLogger(GenericActivityWithList.class);

	/**
	 * Must be non-null before displayItems runs, since createPager calls size() on it.
	 */
	protected ArrayList<HashMap<String,String>> list = null;
	protected int pageSize = 10;
	/**
	 * Zero-based index of the page on screen; createPager highlights it and changePage sets it.
	 */
	protected int currentPageIndex = 0;

	protected void displayItems() {
		// To be redefined
		createPager(list);
	}
	
	public boolean createPager(List list) {
		logger.d("<<<<< GenericActivity.createPager..."); 
		int nbRow = list.size();
		return createPager(nbRow);
	}

	public boolean createPager(int nbRow) {
		logger.d("<<<<< GenericActivity.createPager..."); 

		LinearLayout ll_pager = (LinearLayout) findViewById(R.id.ll_pager);
		
		if (ll_pager == null) {
			// Pagination est optionnelle : si objet non trouve, tant pis...
			logger.d("<<<<< GenericActivity.createPager - ll_pager is null");
			return false;
		} else {
			// Clears views from an earlier call so that each call rebuilds the pager instead of
			// appending to it.
			ll_pager.removeAllViews();
		}
		// With at most one page of rows, e.g. 10 rows and pageSize 10, no pager is needed, so it
		// is hidden.
		if (nbRow <= pageSize) {
			ll_pager.setVisibility(LinearLayout.GONE);
		} else {
			ll_pager.setVisibility(LinearLayout.VISIBLE);
			
			// Affichage des pages
			int interval = 2;
			// Window of pages around the current one, with maxPage exclusive: for 95 rows,
			// pageSize 10 and currentPageIndex 5, limitMax is 10, minPage 3 and maxPage 8, giving
			// 1 … 4 5 [6] 7 8 … 10.
			int minPage = Math.max(0,currentPageIndex-interval);
			int limitMax = (int) Math.ceil((double) nbRow / (double) pageSize);
			int maxPage = Math.min(limitMax,currentPageIndex+interval+1);

			// Page 1 is added when the window starts later, with an ellipsis only if a page lies
			// between them (minPage 1 is adjacent to page 1).
			if (minPage != 0) {
				TextView tx = (TextView) getLayoutInflater().inflate(R.layout.template_page_number, null);
				tx.setText("1");
				tx.setTag(0);
				ll_pager.addView(tx);
				if (minPage != 1) {
					TextView tx1 = (TextView) getLayoutInflater().inflate(R.layout.template_page_number_ellipse, null); 
					ll_pager.addView(tx1);
				}
			}
			TextView tx;
			for (int i = minPage; i < maxPage; i++) {
				if (i == currentPageIndex) {
					tx = (TextView) getLayoutInflater().inflate(R.layout.template_page_number_sel, null);
				} else {
					tx = (TextView) getLayoutInflater().inflate(R.layout.template_page_number, null);
				}
				tx.setText("" + (i+1));
				// The tag is the zero-based page index that changePage reads back as an Integer.
				tx.setTag(i);
				ll_pager.addView(tx);
			}
			// Mirrors the start: the last page is added, preceded by an ellipsis only if at least
			// one page lies between the window and it.
			if (maxPage != limitMax) {
				if (maxPage != limitMax-1) {
					TextView tx2 = (TextView) getLayoutInflater().inflate(R.layout.template_page_number_ellipse, null);
					ll_pager.addView(tx2);
				}
				TextView tx2 = (TextView) getLayoutInflater().inflate(R.layout.template_page_number, null);
				tx2.setText("" + (limitMax));
				tx2.setTag(limitMax-1);
				ll_pager.addView(tx2);
			}
		} 
		return true;
	}
	
	public void changePage(View v) {
		logger.d("<<<<< GenericActivityWithList.changePage(" + v.getTag() +")..."); 
		MobileUserSessionManager.getUserSession().showProgressDialogWaiting(this);
		currentPageIndex = (Integer) v.getTag();
		DisplayDataTask task = new DisplayDataTask();
		task.execute();
	}
	
	private class DisplayDataTask extends AsyncTask<Void, Void, Void> {
		Throwable throwable = null;
		
		@Override
		protected Void doInBackground(Void... taskParams) {
			logger.i("<<<< DataTask.doInBackground..."); 
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Any error from displayItems is logged and shown in an alert instead of being thrown.
			try {
				displayItems();
			} catch(Throwable e) {
				logger.e("<<<< DataTask.onPostExecute - ERROR",e); 
				AlertManager.show(GenericActivityWithList.this, getString(R.string.lbl_msg_error), e.getMessage());
			}
		}
	}
}
