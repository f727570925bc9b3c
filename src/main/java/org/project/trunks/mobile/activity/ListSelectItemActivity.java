package org.project.trunks.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.HashMap;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.user.MobileUserSession;

/**
 * <P>Alimentation d'un champs depuis une liste d'items.<br>
 * Il faut passer dans le bundle chargé en paramètre de cette activité, les valeurs suivantes :<br>
 * -    SELECT_CODE : code de séléction (code qui va etre retourné à l'activité appelante).<br> 
 * -    WIDTH : largeur de la fenetre qui va recevoir la liste items.<br> 
 * -    HEIGHT : hauteur de la fenetre qui va recevoir la liste items.<br> 
 * </p>
 * 
 */
public class ListSelectItemActivity extends ListItemsActivity {

	static TLogger logger = new TLogger(GenericListActivity.class) ;
	
	protected int select_code ;
	
	protected MobileUserSession userSession = null ; 
	// ..................................................................... //
	
	/**
	 * Constructeur.
	 */
	public ListSelectItemActivity() {
		super();
		hasActionBar = false ;
	}

	// ..................................................................... //
	
	/**
	 * onCreate.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        // récup largeur et hauteur si spécifiées dans le bundle de l'activité appelante.
    	if (bundle != null) {
			// A missing key reads as 0, so an absent WIDTH or HEIGHT and an explicit 0 both fall
			// back to the dimension resources below.
			int WIDTH = bundle.getInt("WIDTH") ;
	    	int HEIGHT = bundle.getInt("HEIGHT") ;
	    	if (WIDTH == 0)
	    		WIDTH = getActivityContext().getResources().getDimensionPixelSize(R.dimen.list_select_item_activity_width);
	    	if (HEIGHT == 0)
	    		HEIGHT = getActivityContext().getResources().getDimensionPixelSize(R.dimen.list_select_item_activity_height);
	    	// Only reached with a bundle; if both values are still 0 after the fallback, the
	    	// window keeps its default size.
	    	if (WIDTH != 0 || HEIGHT != 0) {
	    		WindowManager.LayoutParams params = getWindow().getAttributes();
	    		// A dimension that stayed 0 becomes MATCH_PARENT, so setting only one size still
	    		// fills the screen along the other axis.
	    		if (HEIGHT == 0)
	        		params.height = ViewGroup.LayoutParams.MATCH_PARENT ;
	    		else
	        		params.height = HEIGHT ;
	    		if (WIDTH == 0)
	        		params.width = ViewGroup.LayoutParams.MATCH_PARENT ;
	    		else
	        		params.width = WIDTH ;
	    		logger.v("<<<< ListSelectItemActivity.onCreate - WIDTH = " + WIDTH);
	    		logger.v("<<<< ListSelectItemActivity.onCreate - HEIGHT = " + HEIGHT);
	    		// Attributes are read, changed and written back; changing the returned object
	    		// alone is not relied on to resize the window.
	    		getWindow().setAttributes(params);
	    	}
    	}
    }
	
	/**
	 * Récupération du bundle contenant les données du formulaire en cours.
	 */
	protected void gestBundle() {
		super.gestBundle();
		// A missing SELECT_CODE gives 0, which is then echoed back to the caller unchanged.
		select_code = bundle.getInt("SELECT_CODE");
		// Runs after super.gestBundle(), so this value replaces any whereClause the parent set
		// from the same bundle.
		whereClause = bundle.getString("WHERE_CLAUSE");
	}	

	// ..................................................................... //
	// ..................................................................... //

	/**
  	 * ListSelectItemActivity.selectItem
  	 * @param view
  	 * @param position
  	 */
  	public void selectItem(View view, int position) {
  		try {
  			logger.v("<<<< ListSelectItemActivity.selectItem(" + position + ")");
  			// The adapter rows are HashMap<String, String>; another row type makes this cast
  			// throw, which the catch below turns into an alert.
  			HashMap<String, String> hmData = (HashMap<String, String>) mainlistview.getItemAtPosition(position);
  			// Retour à l'activité appelante
  			Intent intent = new Intent();
  			intent.putExtra("SELECT_CODE", select_code);
  			// The row index travels as a String, so callers must read NR_ROW with getStringExtra.
  			intent.putExtra("NR_ROW", "" + position);
  			intent.putExtra("HM_SELECTION", hmData);
  			setResult(RESULT_OK, intent);
  			// Result is set before finish() so the caller gets RESULT_OK with this intent; an
  			// error leaves the activity open.
  			finish();
  		} catch (Throwable e) {
			logger.e("<<<< ListSelectItemActivity.selectItem - ERROR", e);
			AlertManager.show(this, "Erreur", e.getMessage());
  		} 
   	}

}
// ***********************************************************************************************//
// ***********************************************************************************************//
