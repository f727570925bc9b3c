/*
 * Shows each table of the local SQLite database with its row count as a row in a checkbox list,
 * and lets the user empty the checked tables. loadData builds the rows from
 * SQLiteManager.getListGEST_DATA_TABLE, locks rows that must not be checked, counts rows per table
 * and installs a new CheckboxListAdapter; it runs again after a child screen returns and after a
 * deletion. Tapping a row stores it in the user session and opens GestDataTableActivity, either in
 * the main tab or as a separate activity. selectAll and deleteSelectedData work on the checkbox
 * states held by the adapter, and the allSelected flag is kept in step with the select-all button
 * icon.
 */
package org.project.trunks.mobile.activity.gest_data;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.GenericStackedActivity;
import org.project.trunks.mobile.activity.GenericTabActivity;
import org.project.trunks.mobile.activity.ICheckBoxListActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.sqlite.GenericDBManager;
import org.project.trunks.mobile.sqlite.SQLiteConnectionManager;
import org.project.trunks.mobile.sqlite.SQLiteManager;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.CheckboxListAdapter;
import org.project.trunks.mobile.ui.GenericListAdapter;
import org.project.trunks.mobile.ui.ListViewPostAction;
import org.project.trunks.mobile.user.MobileUserSession;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.utilities.StringUtilities;

/**
 <p>Liste des données disponibles sur le mobile.
 </p>
 *
 */
public class GestDataActivity extends GenericStackedActivity implements ICheckBoxListActivity {

	static TLogger logger = new TLogger(GestDataActivity.class) ;
		
	/**
	 * Extras of the launching intent, possibly null; the item click handler copies only the
	 * context keys from it.
	 */
	private Bundle activityBundle ;

	private ListView mainlistview = null ;

	private Button btnSelectAll ;
	/**
	 * Decides whether the next selectAll press checks (false) or unchecks (true) the rows;
	 * deleteSelectedData sets it back to false.
	 */
	private boolean allSelected = false ;
	
 	// ..................................................................... //
    
    /**
     * GestDataActivity.onCreate. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
 	   // Any failure here is shown in an alert, except a RuntimeException caused by a
 	   // TimeoutException, which is dropped silently.
 	   try {
	    	super.onCreate(savedInstanceState);
	        setContentView(R.layout.gest_data_activity);
	        
 	    	logger.i("<<<< GestDataActivity.onCreate...");

 	    	// Récup des données du bundle associé à l'intent
 	        Intent intent = getIntent();
 	        activityBundle = intent.getExtras();
 	       
 	       	// Titre de l'activité en cours
 	    	TextView tv = (TextView)findViewById(R.id.activityTitle);
 	    	// The title reads the database name, " v", then its version; it is skipped when the
 	    	// layout has no such view.
 	    	if (tv != null) {
				GenericDBManager dbm = SQLiteConnectionManager.getManager(getActivityContext());
 	    		tv.setText(dbm.getDatabaseName() + " v" + dbm.getDatabaseVersion());
 	    	}

 	    	btnSelectAll = (Button)findViewById(R.id.btn_select_all) ;
 	    	
 	    	mainlistview = (ListView)findViewById(R.id.mainlistview);
 	    	
 	    	/**
 	    	 * GestDataActivity.onCreate - onItemClick. 
 	    	 */
 	    	mainlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 	    		@Override
 	    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 	    			try {
 	    				logger.d("<<<< GestDataActivity.onCreate - onItemClick - position = " + position);
 	    				// Si l'item est en erreur ==> alerte
 	    				MobileUserSession userSession = MobileUserSessionManager.getUserSession();
 	    				// The position and row map are stored in the session before the error
 	    				// check, so a row in error still becomes the current "GEST_DATA" row.
 	    				userSession.setNr_row(position);
 	    				HashMap<String, String> hmData = (HashMap<String, String>) mainlistview.getItemAtPosition(position);
			    		userSession.setHsFieldCurrentRow("GEST_DATA", hmData);
 	    				// __ON_ERROR__ is the flag loadData sets when counting a table fails; such
 	    				// a row only raises an alert and opens nothing.
 	    				if (StringUtilities.stringToBoolean(hmData.get("__ON_ERROR__"))) {
 	    					AlertManager.show(getActivityContext(), "Erreur", "Data unavailable");
 	    				}
 	    				// Sinon ouverture de l'onglet de gestion des données associées à la table sélectionnée.
 	    				else {
 	    			        // The child screen receives only __CONTEXT__ and __CONTEXTNR__ from
 	    			        // this activity's extras, and an empty bundle when there are none.
 	    			        Bundle bundle = new Bundle();
 	    			        if (activityBundle != null) {
								String cntxt = StringUtilities.getNString(activityBundle.getString("__CONTEXT__"));
								String cntxtnr = StringUtilities.getNString(activityBundle.getString("__CONTEXTNR__"));
								bundle.putString("__CONTEXT__", cntxt);
								bundle.putString("__CONTEXTNR__", cntxtnr);
							}

 	    					GenericTabActivity mainActivity = userSession.getMainActivity();
 	    					// With no main tab activity, the table screen is started for a result
 	    					// so onActivityResult reloads the counts when it returns; otherwise it
 	    					// replaces the content of the current tab.
 	    					if (mainActivity == null) {
 	    						Intent myIntent = new Intent(getActivityContext(), GestDataTableActivity.class);
 	    						myIntent.putExtras(bundle);
	    						startActivityForResult(myIntent, 0);
 	    					} else
 	    						mainActivity.changeActivityInTabCURRENT(GestDataTableActivity.class, R.string.main_tab_gest_data, false, bundle);
 	    				}
 	    			} catch (Exception ex) {
 	    				logger.e("<<<< GestDataActivity.onCreate - onItemClick - ERROR", ex);
 	 		        	AlertManager.show(view.getContext(), "Erreur", ex.getMessage());
 	    			}
 	    		}
 	    	});

 	    	// Chargement des données
 	    	loadData() ;

		} catch (RuntimeException re) {
			if (!(re.getCause() instanceof TimeoutException))
				logger.e("<<<< " + getClass().getName() + ".onCreate - RuntimeException", re);
 	    } catch (Throwable ex) {
 	    	logger.e("<<<< GestDataActivity.onCreate - ERROR", ex);
	       	AlertManager.show(this, "Erreur", ex.getMessage());
 	    }
    }
       	
   	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.d("<<<< GestDataActivity.onActivityResult >>>>");
	    // The list is reloaded whatever the request and result codes, so the counts reflect
	    // changes made in the child screen.
	    super.onActivityResult(requestCode, resultCode, data);
	   
		try {
	   		// Chargement des données
	   		loadData() ;
		} catch (Throwable e) {
			logger.e("<<<< GestDataActivity.onActivityResult - ERROR", e);
           	AlertManager.show(this, "Erreur.onActivityResult", e.getMessage());
		}
	}
	
	// ..................................................................... //
	// ..................................................................... //
    
	/**
	 * GestDataActivity.loadData - chargement des données tableau.
	 * @throws Throwable
	 */
    private void loadData() throws Throwable {
    	logger.d("<<<< GestDataActivity.loadData...");
    	// Declared outside the try so the finally block can close the manager even when loading
    	// fails part way.
    	GenericDBManager dbm = null ;
		try {
			dbm = SQLiteConnectionManager.getManager(this);
	 	 		
	 		// Alimentation du tableau de données 
			String[] ss = { "TABLE_NAME", "LABEL", "COUNT" };
			ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
			// Each entry holds the table name at [0], the label at [1] and an optional flag at
			// [2]; the label is shown in brackets, e.g. "[X]".
			for (String[] item_gest_data : SQLiteManager.getListGEST_DATA_TABLE()) {
				String table_name = item_gest_data[0];
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("LABEL", "[" + item_gest_data[1] + "]");
				item.put("TABLE_NAME", table_name);
				// Table Métier
				if (item_gest_data.length > 2 && !StringUtilities.stringToBoolean(item_gest_data[2]))
					item.put("CHECKBOX", GenericListAdapter.LOCKED);
				// table système
				else {
					String objectType = dbm.selectSingleValue("select type from sqlite_master where name = '" + table_name + "'");
					if (!StringUtilities.getNString(objectType).equalsIgnoreCase("table"))
						item.put("CHECKBOX", GenericListAdapter.LOCKED);
				}
				listItem.add(item);
			}
			
	    	// Comptage du nombre d'enregistrement par table.
			dbm.open();
			for (int i = 0; i < listItem.size(); i++) {
				HashMap<String, String> item = listItem.get(i);
				// Each count has its own try, so a failing table only shows " (ERROR)" and gets
				// the __ON_ERROR__ flag while the other rows are still counted.
				try {
					int count = dbm.count(item.get("TABLE_NAME"), "");
					item.put("COUNT", " (" + count + ")");
				} catch (Throwable e) {
					item.put("COUNT", " (ERROR)");
					item.put("__ON_ERROR__", "Y");
				}
			}
			
			// Affichage de la liste 
			CheckboxListAdapter listAdapter = new CheckboxListAdapter(getBaseContext(), R.layout.gest_data_item, listItem, this, true);
			mainlistview.setAdapter(listAdapter);
			
			logger.d("<<<< GestDataActivity.loadData - mainlistview.getChildCount()" + mainlistview.getChildCount());
			// The post action runs on the list's message queue after this call, so the child count
			// logged just before may not yet reflect the new adapter.
			mainlistview.post(new ListViewPostAction(this));
			
    	} finally {
    		if (dbm != null)
    			dbm.close();
    	}
    }
    
	// ..................................................................... //
	// Méthodes accessibles à partir de la vue mobile
	// ..................................................................... //
    
    /**
     * GestDataActivity.selectAll - sélection de toutes les tables
     * @param v
     */
    public void selectAll(View v) {
    	ArrayList<HashMap<String, String>> listItem = ((CheckboxListAdapter)mainlistview.getAdapter()).getItems() ;
    	logger.d("<<<< GestDataActivity.selectAll... - listItem.size = " + listItem.size());
    	// Rows marked LOCKED or DISABLED keep their state; every other row is set to the opposite
    	// of allSelected, so the first press checks them and the next one unchecks them,
    	// overriding any manual ticks.
    	for (int i=0; i<listItem.size(); i++) {
			// verrouillage
    		String checkBoxSpecialState = StringUtilities.getNString(listItem.get(i).get("CHECKBOX"));
    		if (!checkBoxSpecialState.equals(GenericListAdapter.LOCKED) && !checkBoxSpecialState.equals(GenericListAdapter.DISABLED))
				((CheckboxListAdapter)mainlistview.getAdapter()).setCheckBoxState(i, !allSelected);
    	}
    	// Redraws the visible rows so their checkboxes show the states just written to the
    	// adapter.
    	mainlistview.invalidateViews();
    	
    	// changement de l'état des boutons "tout sélectionner ou déselectionner"
    	if (allSelected) {
    		allSelected = false ;
        	btnSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_select_all, 0, 0, 0);
    	} else {
    		allSelected = true ;
        	btnSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_unselect_all, 0, 0, 0);
    	}
    }
    
	// ..................................................................... //
	// Méthodes accessibles à partir de la vue mobile
	// ..................................................................... //
    
    /**
     * GestDataActivity.deleteSelectedData - suppression des données de chaque table sélectionnée
     * @param v
     */
    public void deleteSelectedData(View v) {
    	// Final so the dialog listener can use it; the names are collected when the button is
    	// pressed, not when the user confirms.
    	final ArrayList<String> lTableToEmpty = new ArrayList<String>();
    	ArrayList<HashMap<String, String>> listItem = ((CheckboxListAdapter)mainlistview.getAdapter()).getItems() ;
    	logger.d("<<<< GestDataActivity.deleteSelectedData... - listItem.size = " + listItem.size());
    	for (int i=0; i<listItem.size(); i++) {
    		if (((CheckboxListAdapter)mainlistview.getAdapter()).getCheckBoxState(i))
    			lTableToEmpty.add(StringUtilities.getNString(listItem.get(i).get("TABLE_NAME")));
    	}
    	// With nothing checked, an error alert is shown and no confirmation dialog opens.
    	if (lTableToEmpty.size() == 0)
    		AlertManager.show(getActivityContext(), getString(R.string.lbl_msg_error), getString(R.string.gest_data_msg_error_no_selection));
    	else {
	 	    String msgConfirm = getString(R.string.gest_data_msg_confirm_delete);
			new AlertDialog.Builder(getActivityContext())
	    	.setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(getString(R.string.msg_confirm_title))
	        .setMessage(msgConfirm)
	        .setPositiveButton(getString(R.string.msg_confirm_oui), new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog, int which) {
					GenericDBManager dbm = null ;
					logger.d("<<<< GestDataActivity.deleteSelectedData...");
					try {
						dbm = SQLiteConnectionManager.getManager(GestDataActivity.this);
						dbm.open();
						// Each checked table loses all its rows (empty where clause) and its hash
						// data and NUMVER_REF information are set to null; the tables themselves
						// remain.
						for (String sTableToEmpty : lTableToEmpty) {
							dbm.delete(sTableToEmpty, "");
							dbm.setHashDataInformation(sTableToEmpty, null);
							dbm.setNUMVER_REFInformation(sTableToEmpty, null);
						}
			    		// Rafraichissement des données
			    		loadData() ;
			    		allSelected = false ;
			        	btnSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_select_all, 0, 0, 0);
						
					} catch (Throwable e) {
						// A failure here is only logged; no alert is shown, and the list is not
						// reloaded if the failure happened before loadData.
						logger.e("<<<< GestDataActivity.deleteSelectedData - ERROR", e);
					} finally {
						if (dbm != null)
							dbm.close();
					}
	            }
	        })   
	        .setNegativeButton(getString(R.string.msg_confirm_non), null)
	        .show();
    	}
 	}
    
    
	// ..................................................................... //
	// Boutons de navigation
	// ..................................................................... //

    /**
     * Appui sur le bouton back du device => identique à la sortie/annulation du formulaire
     */
    public void onBackPressed() {
    	logger.d("<<<< GestDataActivity.onBackPressed...");
    	// Back closes this stacked activity through closeLastActivity instead of the default back
    	// behaviour.
    	closeLastActivity();
	}
    
	// ..................................................................... //
	// Implémentations des méthodes interfaces
	// ..................................................................... //

    public void checkBoxClickEvent(CheckBox cb, int position) {
    	// Only logs; deleteSelectedData reads the states from the adapter rather than from these
    	// events.
    	logger.d("<<<< GestDataActivity.checkBoxClickEvent - Position : " + position);
    }
     
    /**
     * A new Java boolean array is all false, so for five tables this returns five unchecked
     * states.
     */
    public boolean[] initCheckboxStateValue(ArrayList<HashMap<String, String>> data) {
		boolean[] checkBoxState = new boolean[data.size()];

	    // pour l'instant, aucune data n'est selectionnée par défaut.
		
	    return checkBoxState;
    }
}
// ***********************************************************************************************//
// ***********************************************************************************************//
