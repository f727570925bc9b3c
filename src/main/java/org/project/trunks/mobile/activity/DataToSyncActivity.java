/*
 * Shows the rows to synchronise that the launching intent passes under the "listDataToSync" extra,
 * each with its label, its status in parentheses and its count. onCreate reads the list, then
 * onCreateSuite inflates the layout, binds the adapter through displayItems and hides the
 * keyboard. The adapter calls fillConvertView back for each row. Creation errors are logged,
 * except runtime exceptions caused by a timeout; other throwables also raise an alert.
 */
package org.project.trunks.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.TListViewAdapter;

public class DataToSyncActivity extends GenericActivity {


	/** LOGGER******************************************************************************/
	static TLogger logger = new TLogger (DataToSyncActivity.class);
	
	TListViewAdapter adapter;
	ListView mListView;

	/**
	 * Stays null until onCreate reads the extra, so displayItems must only run after that read.
	 */
	ArrayList<HashMap<String, String>> list = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			logger.d("<<<< DataToSyncActivity.onCreate...");
			// A missing bundle or key raises a NullPointerException here or at the size call
			// below, which lands in the RuntimeException branch and is only logged.
			list = (ArrayList<HashMap<String, String>>) super.getIntent().getExtras().getSerializable("listDataToSync");
			logger.d("<<<< DataToSyncActivity.onCreate - list "+list);
			logger.d("<<<< DataToSyncActivity.onCreate - list.size = "+list.size());
			onCreateSuite();
		}
		catch (RuntimeException re) {
			// Une RuntimeException causée par un TimeoutException n'est pas journalisée
			if ( !(re.getCause() instanceof TimeoutException) ) {
				logger.e("<<<< "+this.getClass().getName()+".onCreate - RuntimeException", re);
			}
		}
		catch (Throwable e) {
			// Reached only for non-runtime throwables, which are logged and also shown to the user
			// with their message.
			logger.e("<<<< DataToSyncActivity.onCreate - ERROR", e);
			AlertManager.show(DataToSyncActivity.this, "Erreur", e.getMessage());
		}

	}
	
	public void onCreateSuite() {
		setContentView(R.layout.data_to_sync_activity);
		logger.i("<<<< DataToSyncActivity.onCreate...");
		// Must follow setContentView, or the lookup finds no view and setAdapter fails.
		this.mListView = (ListView)findViewById(R.id.listView);
		
		

		// Associer aux items de la liste
		displayItems();
		// Masquer le clavier virtuel
		hideVirtualKeyboard();
	}
	
    /**
     * Fill data in viewItems
     */
    protected void displayItems() {
    	// Adaptateur sur la liste des données à synchroniser
        adapter = new TListViewAdapter(this, this, list, R.layout.template_row_data_to_sync);
        
        // Bind adapter to the ListView
        mListView.setAdapter(adapter);
}

    /**
     * A missing key sets null text, except STATUS, which string concatenation renders as "(null)".
     */
    @Override
    public void fillConvertView(View convertView, int position, HashMap<String, String> row){
        ((TextView)convertView.findViewById(R.id.LABEL)).setText(row.get("LABEL"));
        ((TextView)convertView.findViewById(R.id.STATUS)).setText("("+row.get("STATUS")+")");
        ((TextView)convertView.findViewById(R.id.COUNT)).setText(row.get("COUNT"));
    }	
}
