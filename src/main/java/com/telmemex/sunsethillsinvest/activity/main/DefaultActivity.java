/*
 * Builds a search screen with a category radio group, autocomplete pickers for city, place,
 * sub-category, budget and bedroom count, and a strip of latest articles read from the local
 * database. Most pickers keep two shared values: the selected code (SELECTED_*) and the label
 * shown (ac_*_current_value). An item click sets both, and leaving the field with no code selected
 * empties its text. Choosing a category reloads the sub-category and budget lists, and choosing a
 * city reloads the places. search copies the selections into UserSession and starts a background
 * load, and onResume reads them back to restore the form.
 */
package com.telmemex.sunsethillsinvest.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.activity.LoginActivity;
import com.telmemex.sunsethillsinvest.connection.ProjectDBManager;
import com.telmemex.sunsethillsinvest.task.LoadDataServiceTask;
import com.telmemex.sunsethillsinvest.ui.TArrayAdapter;
import com.telmemex.sunsethillsinvest.ui.UIManager;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.mobile.SimpleLovItem;
import org.project.trunks.mobile.activity.GenericActivityWithList;
import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.mobile.util.ArrayUtilities;
import org.project.trunks.mobile.util.ICallbackListener;
import org.project.trunks.utilities.StringUtilities;

public class DefaultActivity extends GenericActivityWithList {
	static TLogger logger = new TLogger(DefaultActivity.class);

	TextView LBL_BUDGET_SUFFIX;
	TextView lblLAST_ARTICLES = null;
	TextView lblMORE_ITEMS = null;
	Button btnSEARCH = null;
	RadioGroup rbgTR = null;
	RadioButton rbTR1 = null;
	RadioButton rbTR2 = null;
	RadioButton rbTR3 = null;
	RadioButton rbTR4 = null;
	
	AutoCompleteTextView tvAC_CATEGORY2;
	AutoCompleteTextView tvAC_CITY;
	AutoCompleteTextView tvAC_PLACE;
	AutoCompleteTextView tvAC_BUDGET;
	AutoCompleteTextView tvAC_NB_BEDROOMS;
	
	/**
	 * Each criterion is held as the code sent to the search. For most criteria the label currently
	 * shown in its field is held beside it. An empty string means nothing is selected.
	 */
	String SELECTED_CATEGORY = "";
	String SELECTED_CATEGORY2 = "";
	String ac_categ2_current_value = "";
	ArrayList<SimpleLovItem> lovCATEGORY2 = new ArrayList<SimpleLovItem>();

	String SELECTED_CITY = "";
	String ac_city_current_value ="";
	/**
	 * Filled in onCreate from the CITY table in ID_CITY order, and never reloaded afterwards.
	 */
	ArrayList<SimpleLovItem> lovCITY = null;

	String SELECTED_PLACE = "";
	/**
	 * Replaced after each city click. It starts as an empty list, so onResume can read its size
	 * before any city has been picked.
	 */
	ArrayList<SimpleLovItem> lovPLACE = new ArrayList<SimpleLovItem>();

	String SELECTED_BUDGET = "";
	String ac_budget_current_value = ""; 
	/**
	 * Null until a category radio button is checked, which loads the budgets for that category.
	 */
	ArrayList<SimpleLovItem> lovBUDGET = null;
	
	String SELECTED_NB_BEDROOMS = "";
	String ac_nbbd_current_value = ""; 
	/**
	 * Set in onCreate to five fixed entries.
	 */
	ArrayList<SimpleLovItem> lovNB_BEDROOMS = null;
	
	/**
	 * Wires every picker and then loads the latest articles. The whole setup sits in one try
	 * block, so a failure anywhere shows an error alert and skips the remaining steps, including
	 * fonts and keyboard hiding.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    try {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.default_activity);
		logger.i("<<<< DefaultActivity.onCreate...");
		// Marks the session active before any list is loaded.
		UserSession.getInstance().setSessionActive(true);
		btnSEARCH = (Button)findViewById(R.id.BTN_SEARCH);
		rbgTR = (RadioGroup)findViewById(R.id.rbgTR);
		rbTR1 = (RadioButton)findViewById(R.id.radio1);
		rbTR2 = (RadioButton)findViewById(R.id.radio2);
		rbTR3 = (RadioButton)findViewById(R.id.radio3);
		rbTR4 = (RadioButton)findViewById(R.id.radio4);
		tvAC_PLACE = (AutoCompleteTextView)findViewById(R.id.AC_PLACE);
		tvAC_CITY = (AutoCompleteTextView)findViewById(R.id.AC_CITY);
		tvAC_CATEGORY2 = (AutoCompleteTextView)findViewById(R.id.AC_CATEGORY2);
		tvAC_BUDGET = (AutoCompleteTextView)findViewById(R.id.AC_BUDGET);
		tvAC_NB_BEDROOMS = (AutoCompleteTextView)findViewById(R.id.AC_NB_BEDROOMS);
		LBL_BUDGET_SUFFIX = (TextView) findViewById(R.id.LBL_BUDGET_SUFFIX);
		lblLAST_ARTICLES = (TextView)findViewById(R.id.LBL_LAST_ARTICLES);
		lblMORE_ITEMS = (TextView)findViewById(R.id.LBL_MORE_ITEMS);
		
		// A threshold of 1 starts suggestions after the first typed character.
		tvAC_PLACE.setThreshold(1);
		tvAC_PLACE.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {  
				logger.i("<<<< DefaultActivity.AutoCompleteTextView.onItemClick... pos = " + pos);
				// The place adapter holds plain names, and the PLACE query uses NAME for both
				// value and label, so the item string itself is the stored place.
				SELECTED_PLACE = (String)parent.getAdapter().getItem(pos);
				logger.i("<<<< DefaultActivity.AutoCompleteTextView.onItemClick... SELECTED_PLACE => " + SELECTED_PLACE);
			}
		});
		
		tvAC_PLACE.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, final int start, final int before, final int count) {
				if (!ac_city_current_value.equals(s)) {
					SELECTED_PLACE = "";
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		//when the user will not select an item from dropdown list the text is cleared
		tvAC_PLACE.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if(!b && SELECTED_PLACE.equals("")) {
					tvAC_PLACE.setText("");                              
				}
			}
		});      

		// listCities keeps the query order, so an unfiltered dropdown position is also an index
		// into lovItems3.
		final ArrayList<SimpleLovItem> lovItems3 = new ProjectDBManager(this).selectData("CITY", "ID_CITY", "NAME", "", "ID_CITY ASC");
		lovCITY = lovItems3;

		String[] listCities = new String[lovItems3.size()];
		int i = 0;
		for (i = 0; i < lovItems3.size(); i++) {
			listCities[i] = lovItems3.get(i).getLabel();
		}
		final TArrayAdapter<String> adapterCateg3 = new TArrayAdapter<String>(this, R.layout.template_autocomplete_textview, listCities);
		adapterCateg3.setActivity(this);
		tvAC_CITY.setThreshold(1);
		tvAC_CITY.setAdapter(adapterCateg3);
		tvAC_CITY.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {  
				try {
					logger.i("<<<< DefaultActivity.AutoCompleteTextView(CITY).onItemClick... pos = " + pos);
					// When the adapter has filtered the list, pos counts only the shown entries,
					// so it is mapped back through the filter indexes. For example, if the shown
					// entries are base items 3 and 7, clicking pos 1 picks lovItems3.get(7).
					Integer basePos = pos;
					if (adapterCateg3.getFilterIndexes() != null) {
						basePos = adapterCateg3.getFilterIndexes().get(pos);
					}
					SimpleLovItem lovItem = lovItems3.get(basePos);
					logger.i("<<<< DefaultActivity.AutoCompleteTextView.onItemClick... val => " + lovItem.getValue());
					SELECTED_CITY = lovItem.getValue();
					// Storing the label lets the text watcher tell the picked text apart from
					// later typing.
					ac_city_current_value = lovItem.getLabel();
					
					// A new city invalidates any previous place, so the place value and its text
					// are both cleared before the places are reloaded.
					SELECTED_PLACE = "";
					tvAC_PLACE.setText("");

					// Places are filtered by the city code, with NAME as both value and label, and
					// sorted by name.
					final ArrayList<SimpleLovItem> lovItemsPlaces = new ProjectDBManager(DefaultActivity.this).selectData("PLACE", "NAME", "NAME", "FK_CITY = " + SELECTED_CITY , "NAME ASC");
					
					lovPLACE = lovItemsPlaces;
					logger.i("<<<< DefaultActivity.AutoCompleteTextView.onItemClick... lovPLACE.size() = " + lovPLACE.size());
					// With exactly one place the place row is hidden and SELECTED_PLACE stays
					// empty. With zero, two or more places the row is shown and gets a fresh
					// adapter.
					if (lovPLACE.size() == 1) {
						findViewById(R.id.LL_PLACE).setVisibility(View.GONE);
					}
					else {
						findViewById(R.id.LL_PLACE).setVisibility(View.VISIBLE);
						String[] listPLACES = new String[lovPLACE.size()];
						for (int i = 0; i < lovPLACE.size(); i++) {
							listPLACES[i] = lovPLACE.get(i).getLabel();
						}
						final TArrayAdapter<String> adapterCategPLACE = new TArrayAdapter<String>(DefaultActivity.this, R.layout.template_autocomplete_textview, listPLACES);
						tvAC_PLACE.setAdapter(adapterCategPLACE);
					}
				}
				catch(Throwable e) {
					// Errors from the query or the list building are logged and alerted, and
					// SELECTED_CITY keeps the value set above.
					logger.e("<<<< DefaultActivity.AutoCompleteTextView(CITY).onItemClick - ERROR", e);                    
					AlertManager.show(DefaultActivity.this, getString(R.string.lbl_msg_error), e.getMessage());
				}
			}
		});

		tvAC_CITY.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, final int start, final int before, final int count) {
				// Any text change that is not equal to the stored label drops the selected city.
				// The code therefore survives only while the shown text is the picked label.
				if (!ac_city_current_value.equals(s)) {
					SELECTED_CITY = "";
					ac_city_current_value = "";
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		//when the user will not select an item from dropdown list the text is cleared
		tvAC_CITY.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// When focus leaves with no city picked, the free text is wiped, so the field
				// never shows a value that search would not send.
				if(!b && SELECTED_CITY.equals("")) {
					tvAC_CITY.setText("");                              
				}
			}
		});        

		// Radio buttons groups
		rbgTR.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				try {
					// Each radio button's tag is its category code. onResume maps a saved code n
					// back to child n - 1, so a code of "3" checks the third child.
					RadioButton rb = (RadioButton) findViewById(checkedId);
					SELECTED_CATEGORY = (String)rb.getTag();
					// Sub-category and budget both depend on the category, so their text, codes
					// and labels are reset before their lists are reloaded.
					tvAC_CATEGORY2.setText("");
					SELECTED_CATEGORY2 = "";
					ac_categ2_current_value = "";
					tvAC_BUDGET.setText("");
					SELECTED_BUDGET = "";
					ac_budget_current_value = "";
					
					// Sub-categories are the rows whose PARENT_CODE is the chosen category,
					// labelled from the LABEL_ column for the session language.
					ArrayList<SimpleLovItem> lovItems = new ProjectDBManager(DefaultActivity.this).selectData("CATEGORY", "CODE", "LABEL_" + UserSession.getInstance().getCodlan(), "PARENT_CODE = " + SELECTED_CATEGORY, "CODE ASC");

					lovCATEGORY2 = lovItems;
					
					String[] listCategories = new String[lovItems.size()];
					for (int i = 0; i < lovItems.size(); i++) {
						listCategories[i] = lovItems.get(i).getLabel();
					}
					final TArrayAdapter<String> adapterCateg = new TArrayAdapter<String>(DefaultActivity.this, R.layout.template_autocomplete_textview, listCategories);
					adapterCateg.setActivity(DefaultActivity.this);
					tvAC_CATEGORY2.setThreshold(1);
					tvAC_CATEGORY2.setAdapter(adapterCateg);
					// These listeners are set again on every category change. The click handler
					// reads the adapter and lovCATEGORY2 at click time rather than the ones built
					// here.
					tvAC_CATEGORY2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {  
							logger.i("<<<< DefaultActivity.AutoCompleteTextView.onItemClick... pos = " + pos);
							Integer basePos = pos;
							@SuppressWarnings("unchecked")
							TArrayAdapter<String> currentAdapter = (TArrayAdapter<String>) tvAC_CATEGORY2.getAdapter();
							if (currentAdapter.getFilterIndexes() != null) {
								basePos = currentAdapter.getFilterIndexes().get(pos);
							}
							// The current adapter and lovCATEGORY2 are read at click time, so positions
							// match the adapter in use. lovItemsBudgets is the list captured when the
							// budget adapter was built.
							SimpleLovItem lovItem = lovCATEGORY2.get(basePos);
							logger.i("<<<< DefaultActivity.AutoCompleteTextView.onItemClick... val => " + lovItem.getValue());
							SELECTED_CATEGORY2 = lovItem.getValue();
							ac_categ2_current_value = lovItem.getLabel();
						}
					});

					tvAC_CATEGORY2.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						@Override
						public void onTextChanged(CharSequence s, final int start, final int before, final int count) {
							// Clears the sub-category code whenever the text stops matching the
							// picked label.
							if (!ac_categ2_current_value.equals(s)) {
								SELECTED_CATEGORY2 = "";
								ac_categ2_current_value = "";
							}
						}
						@Override
						public void afterTextChanged(Editable s) {}
					});
					
					//when the user will not select an item from dropdown list the text is cleared
					tvAC_CATEGORY2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View view, boolean b) {
							if(!b && SELECTED_CATEGORY2.equals("")) {
								tvAC_CATEGORY2.setText("");                              
							}
						}
					});      

					// Budgets are the PRICE rows for the chosen category, ordered by ID. The click
					// handler below indexes the lovItemsBudgets captured here, together with
					// adapterBudgets.
					final ArrayList<SimpleLovItem> lovItemsBudgets = new ProjectDBManager(DefaultActivity.this).selectData("PRICE", "ID", "LABEL", "FK_CAT = " + SELECTED_CATEGORY, "ID ASC");
					
					lovBUDGET = lovItemsBudgets;
					
					String[] listBudgets = new String[lovItemsBudgets.size()];
					for (int i = 0; i < lovItemsBudgets.size(); i++) {
						listBudgets[i] = lovItemsBudgets.get(i).getLabel();
					}
					final TArrayAdapter<String> adapterBudgets = new TArrayAdapter<String>(DefaultActivity.this, R.layout.template_autocomplete_textview, listBudgets);
					adapterBudgets.setActivity(DefaultActivity.this);
					tvAC_BUDGET.setThreshold(1);
					tvAC_BUDGET.setAdapter(adapterBudgets);
					tvAC_BUDGET.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {  
							logger.i("<<<< DefaultActivity.AutoCompleteTextView.onItemClick... pos = " + pos);
							Integer basePos = pos;
							// Uses the same mapping from filtered position to base position as the
							// city picker.
							if (adapterBudgets.getFilterIndexes() != null) {
								basePos = adapterBudgets.getFilterIndexes().get(pos);
							}
							SimpleLovItem lovItem = lovItemsBudgets.get(basePos);
							logger.i("<<<< DefaultActivity.AutoCompleteTextView.onItemClick... val => " + lovItem.getValue());
							SELECTED_BUDGET = lovItem.getValue();
							ac_budget_current_value = lovItem.getLabel();
						}
					});

					tvAC_BUDGET.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						@Override
						public void onTextChanged(CharSequence s, final int start, final int before, final int count) {
							if (!ac_budget_current_value.equals(s)) {
								SELECTED_BUDGET = "";
								ac_budget_current_value = "";
							}
						}
						@Override
						public void afterTextChanged(Editable s) {}
					});
					
					//when the user will not select an item from dropdown list the text is cleared
					tvAC_BUDGET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View view, boolean b) {
							if(!b && SELECTED_BUDGET.equals("")) {
								tvAC_BUDGET.setText("");                              
							}
						}
					});
					
					// The suffix text comes from a string resource named after the category. For
					// example, category "2" reads default_lbl_budget2.
					LBL_BUDGET_SUFFIX.setText(ActivityUtilities.getString(DefaultActivity.this, "default_lbl_budget" + SELECTED_CATEGORY));
				}
				catch(Throwable e) {
					// A failed reload is logged and alerted, and the fields cleared before the
					// failure stay cleared.
					logger.e("<<<< DefaultActivity.rbg.onCheckedChanged - ERROR", e);                    
					AlertManager.show(DefaultActivity.this, getString(R.string.lbl_msg_error), e.getMessage());
				}
			}
		});

		// Bedroom counts are fixed: codes "1" to "4" show their own number, and code "5" is shown
		// as "> 4".
		ArrayList<SimpleLovItem> lovItemsNbBR = new ArrayList<SimpleLovItem>();
		lovItemsNbBR.add(new SimpleLovItem("1", "1"));
		lovItemsNbBR.add(new SimpleLovItem("2", "2"));
		lovItemsNbBR.add(new SimpleLovItem("3", "3"));
		lovItemsNbBR.add(new SimpleLovItem("4", "4"));
		lovItemsNbBR.add(new SimpleLovItem("5", "> 4"));

		lovNB_BEDROOMS = lovItemsNbBR;
		
		String[] listNB_BEDROOMS = new String[lovItemsNbBR.size()];
		for (i = 0; i < lovItemsNbBR.size(); i++) {
			listNB_BEDROOMS[i] = lovItemsNbBR.get(i).getLabel();
		}
		final TArrayAdapter<String> adapterNbBR = new TArrayAdapter<String>(DefaultActivity.this, R.layout.template_autocomplete_textview, listNB_BEDROOMS);
		adapterNbBR.setActivity(DefaultActivity.this);
		tvAC_NB_BEDROOMS.setThreshold(1);
		tvAC_NB_BEDROOMS.setAdapter(adapterNbBR);
		tvAC_NB_BEDROOMS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {  
				logger.i("<<<< DefaultActivity.AutoCompleteTextView.onItemClick... pos = " + pos);
				Integer basePos = pos;
				// Maps the filtered position back to the base list, as the city picker does.
				if (adapterNbBR.getFilterIndexes() != null) {
					basePos = adapterNbBR.getFilterIndexes().get(pos);
				}
				SimpleLovItem lovItem = lovItemsNbBR.get(basePos);
				logger.i("<<<< DefaultActivity.AutoCompleteTextView.onItemClick... val => " + lovItem.getValue());
				SELECTED_NB_BEDROOMS = lovItem.getValue();
				ac_nbbd_current_value = lovItem.getLabel();
			}
		});

		tvAC_NB_BEDROOMS.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, final int start, final int before, final int count) {
				if (!ac_nbbd_current_value.equals(s)) {
					SELECTED_NB_BEDROOMS = "";
					ac_nbbd_current_value = "";
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		//when the user will not select an item from dropdown list the text is cleared
		tvAC_NB_BEDROOMS.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if(!b && SELECTED_NB_BEDROOMS.equals("")) {
					tvAC_NB_BEDROOMS.setText("");                              
				}
			}
		});

		// Load last articles
		loadLastArticles();
		UIManager.setTypeface(this, tvAC_CITY);
		UIManager.setTypeface(this, tvAC_PLACE);
		UIManager.setTypeface(this, tvAC_CATEGORY2);
		UIManager.setTypeface(this, tvAC_BUDGET);
		UIManager.setTypeface(this, tvAC_NB_BEDROOMS);
		UIManager.setTypeface(this, btnSEARCH);
		hideVirtualKeyboard();
    }
    catch(Throwable e) {
    	logger.e("<<<< DefaultActivity.onCreate - ERROR", e);                    
       	AlertManager.show(this, getString(R.string.lbl_msg_error), e.getMessage());
    }
	}
	
	/**
	 * Rebuilds the sub-category adapter for the current category, reading labels in the current
	 * session language, and does nothing while no category is selected. Unlike the radio-group
	 * handler, it keeps the typed text and the selected sub-category and registers no listeners.
	 */
	protected void gestCategories() {
	    try {
		String selectedCateg1Val = StringUtilities.getNString(SELECTED_CATEGORY);
		if (!selectedCateg1Val.equals("")) {
			ProjectDBManager dbManager = new ProjectDBManager(this);
			ArrayList<SimpleLovItem> lovItems2 = dbManager.selectData("CATEGORY", "CODE", "LABEL_" + UserSession.getInstance().getCodlan(), "PARENT_CODE = " + SELECTED_CATEGORY , "CODE ASC");

			lovCATEGORY2 = lovItems2;
			
			String[] listCategories2 = new String[lovItems2.size()];
			for (int i = 0; i < lovItems2.size(); i++) {
				listCategories2[i] = lovItems2.get(i).getLabel();
			}
			final TArrayAdapter<String> adapterCateg2 = new TArrayAdapter<String>(this, R.layout.template_autocomplete_textview, listCategories2);
			adapterCateg2.setActivity(this);
			tvAC_CATEGORY2.setThreshold(1);
			tvAC_CATEGORY2.setAdapter(adapterCateg2);
		}
	    }
	    catch(Throwable e) {
		logger.e("<<<< DefaultActivity.gestCategories - ERROR", e);
		AlertManager.show(this, getString(R.string.lbl_msg_error), e.getMessage());
	    }
	}
	
	/**
	 * Restores the saved sub-category code and highlights its position in lovCATEGORY2. This sets
	 * only the dropdown's list selection and does not put the label into the field.
	 * SELECTED_CATEGORY2 is overwritten even when the saved code is empty.
	 */
	protected void gestCategoriesUserValues() {
		SELECTED_CATEGORY2 = UserSession.getInstance().getSEARCH_CATEG2();
		if (!SELECTED_CATEGORY2.equals("")) {
			tvAC_CATEGORY2.setListSelection(ArrayUtilities.getIndex(lovCATEGORY2, SELECTED_CATEGORY2));
		}
	}

	/**
	 * Rebuilds the latest-articles strip from the V_ARTICLE rows. The rows become the inherited
	 * list field and are shared through UserSession. The container is then emptied, one row view
	 * is inflated per article, and a final row is appended for more items. Each row view and its
	 * photo are tagged with the row index.
	 */
	public void loadLastArticles() {
		logger.d("<<<< DefaultActivity.loadLastArticles...");

		try {
			String dataSource = "V_ARTICLE";

			list = new ProjectDBManager(this).selectData(dataSource, null, null);

			UserSession.getInstance().setListItems(list);
			
			LinearLayout ll_main = (LinearLayout)findViewById(R.id.LL_LAST_ARTICLES);
			ll_main.removeAllViews();

			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> row = list.get(i);
			    LinearLayout ll_item = (LinearLayout) getLayoutInflater().inflate(R.layout.template_last_article, null);
			    ll_main.addView(ll_item);
			    ll_item.setTag(i);

			    ImageView PHOTO = (ImageView)ActivityUtilities.findViewById(ll_item, R.id.IMG_LAST_ARTICLE);		
				// Photos are fetched from the web app base URL joined with the row's PHOTO path.
				// When no bitmap comes back, the default_place drawable is shown instead.
				Bitmap bm = UIManager.loadBitmapFromURL(UserSession.getInstance().getWebappURL() + row.get("PHOTO"), getActivityContext(), true);

				if (bm != null) {
					PHOTO.setImageBitmap(bm);
				}
				else {
					PHOTO.setImageDrawable(DefaultApplication.getContext().getResources().getDrawable(R.drawable.default_place));
				}
				PHOTO.setTag(i);

			    TextView tvItem = (TextView)ActivityUtilities.findViewById(ll_item, R.id.LBL_LAST_ARTICLE);
			    tvItem.setText(StringUtilities.getNString(row.get("LABEL")));
			    
			    TextView tvPRICE = (TextView)ActivityUtilities.findViewById(ll_item, R.id.LBL_PRICE);
			    // The price suffix is the string resource for the article's FK_CAT1. For example,
			    // FK_CAT1 "1" reads default_lbl_budget1, from the same resource family as the
			    // budget field label.
			    tvPRICE.setText(StringUtilities.formatNumber("", "", row.get("PRICE"), 0) + " " + ActivityUtilities.getString(this, "default_lbl_budget" + row.get("FK_CAT1")));
			}
			
			// Add one more row to give access to more items
		    LinearLayout ll_item = (LinearLayout) getLayoutInflater().inflate(R.layout.template_more_items, null);
		    ll_main.addView(ll_item);
		}
		catch(Throwable e) {
			// A failure part-way leaves the rows that were already added in place.
			logger.e("<<<< DefaultActivity.loadLastArticles - ERROR", e);                    
           	AlertManager.show(this, getString(R.string.lbl_msg_error), e.getMessage());
		}
	}

	/**
	 * The more-items action runs the same search as the search button, using the current
	 * selections.
	 */
	public void doMoreItems(final View v) {
		search(v);
	}

	/**
	 * View Place details
	 * */
	public void openPlace(View v) {
		// The tag set in loadLastArticles is the article's index in list, so list must still be
		// the one those views were built from.
		Integer nrRow = (Integer)v.getTag();
		logger.d("<<<< DefaultActivity.openPlace - nrRow = " + nrRow);
		
		HashMap<String, String> row = list.get(nrRow);
		UserSession.getInstance().setHmItem(row);
		// The waiting dialog is shown before the place screen is started with request code 0.
		UserSession.getInstance().showProgressDialogWaiting(this);
		
		Intent myIntent = new Intent(this, PlaceActivity.class);
		startActivityForResult(myIntent, 0);
	}

	/**
	 * open Drow down list categories 2
	 * */
	public void openDrowdownCategories2(View v) { 
		// Resetting the filter indexes to null makes the click handlers use the clicked position
		// directly as the base-list index. Nothing happens while the field has no adapter, as
		// before any category has been chosen.
		hideVirtualKeyboard();
		TArrayAdapter adapter;
		adapter = (TArrayAdapter) tvAC_CATEGORY2.getAdapter();
		if (adapter != null) {
			adapter.setFilterIndexes(null);
			tvAC_CATEGORY2.showDropDown();
		}
	}
	
	/**
	 * open Drow down list cities
	 * */
	public void openDrowdownCities(View v) { 
		// Resets the filter indexes and shows the dropdown, as for sub-categories, but for the
		// city list set in onCreate.
		hideVirtualKeyboard();
		TArrayAdapter adapter;
		adapter = (TArrayAdapter) tvAC_CITY.getAdapter();
		if (adapter != null) {
			adapter.setFilterIndexes(null);
			tvAC_CITY.showDropDown();
		}
	}
	
	/**
	 * open Drow down list places
	 * */
	public void openDrowdownPlaces(View v) { 
		// The place adapter exists only after a city has been clicked that does not have exactly
		// one place.
		hideVirtualKeyboard();
		TArrayAdapter adapter;
		adapter = (TArrayAdapter) tvAC_PLACE.getAdapter();
		if (adapter != null) {
			adapter.setFilterIndexes(null);
			tvAC_PLACE.showDropDown();
		}
	}
	
	/**
	 * open Drow down list budgets
	 * */
	public void openDrowdownBudgets(View v) { 
		// The budget adapter exists only after a category has been chosen.
		hideVirtualKeyboard();
		TArrayAdapter adapter;
		adapter = (TArrayAdapter) tvAC_BUDGET.getAdapter();
		if (adapter != null) {
			adapter.setFilterIndexes(null);
			tvAC_BUDGET.showDropDown();
		}
	}
	
	/**
	 * open Drow down list NbBedrooms
	 * */
	public void openDrowdownNbBedrooms(View v) { 
		// Resets the filter indexes and shows the dropdown for the fixed bedroom list set in
		// onCreate.
		hideVirtualKeyboard();
		TArrayAdapter adapter;
		adapter = (TArrayAdapter) tvAC_NB_BEDROOMS.getAdapter();
		if (adapter != null) {
			adapter.setFilterIndexes(null);
			tvAC_NB_BEDROOMS.showDropDown();
		}
	}
	
	/**
	 * Restores the search criteria saved in the User session and,
	 * after a back navigation, reloads the last articles in background
	 * */
	@Override
	protected void onResume() {

		// The back flag is captured before super.onResume runs, and it is used at the end to
		// decide on a background reload.
		boolean svg_backPressed = MobileUserSessionManager.getUserSession().isBackPressed();
		logger.d("<<<<< DefaultActivity.onResume - starts (backPressed ? " + svg_backPressed + ")...");
		super.onResume();
		logger.d("<<<<< DefaultActivity.onResume...");
		
		// Restoring runs in a fixed order: sub-category, then city and place, then category (which
		// reloads the dependent lists), then bedrooms.
		gestCategoriesUserValues();
		
		// The saved city is only highlighted in its list, not loaded as text. lovPLACE is filled only
		// after a city is clicked, so it can still be empty here.
		SELECTED_CITY = UserSession.getInstance().getSEARCH_CITY();
		if (!SELECTED_CITY.equals("")) {
			tvAC_CITY.setListSelection(ArrayUtilities.getIndex(lovCITY, SELECTED_CITY));
			
			SELECTED_PLACE = UserSession.getInstance().getSEARCH_PLACE();
			if (!SELECTED_PLACE.equals("")) { 
				tvAC_PLACE.setListSelection(ArrayUtilities.getIndex(lovPLACE, SELECTED_PLACE));
			}
			logger.d("<<<<< DefaultActivity.onResume - lovPLACE.size = " + lovPLACE.size());
		}
		else {
			// Without a saved city, the place row is hidden.
			findViewById(R.id.LL_PLACE).setVisibility(View.GONE);
		}
		
		SELECTED_CATEGORY = UserSession.getInstance().getSEARCH_CATEG();
		if (!SELECTED_CATEGORY.equals("")) {
			try {
				((RadioButton)rbgTR.getChildAt(Integer.parseInt(SELECTED_CATEGORY) - 1)).setChecked(true);
				SELECTED_CATEGORY2 = UserSession.getInstance().getSEARCH_CATEG2();
				if (!SELECTED_CATEGORY2.equals("")) {
					tvAC_CATEGORY2.setListSelection(ArrayUtilities.getIndex(lovCATEGORY2, SELECTED_CATEGORY2));
				}
				SELECTED_BUDGET = UserSession.getInstance().getSEARCH_BUDGET();
				if (!SELECTED_BUDGET.equals("")) {
					tvAC_BUDGET.setListSelection(ArrayUtilities.getIndex(lovBUDGET, SELECTED_BUDGET));
				}
			}
			catch(Throwable e) {
				logger.e("**** onResume - manage radio buttons ", e);
			}
		}

		SELECTED_NB_BEDROOMS = UserSession.getInstance().getSEARCH_NB_BEDROOMS();
		if (!SELECTED_NB_BEDROOMS.equals("")) {
			tvAC_NB_BEDROOMS.setListSelection(ArrayUtilities.getIndex(lovNB_BEDROOMS, SELECTED_NB_BEDROOMS));
		}
		
		// The latest articles are refreshed only after a back navigation. The C_REF task runs
		// without a waiting dialog, and its callback rebuilds the strip.
		if (svg_backPressed) {
			// Get data from the server in background
			try {
				final LoadDataServiceTask dataTask = new LoadDataServiceTask(this, "C_REF", null, new ICallbackListener() {
					@Override
					public void callback(Object... objects) {
						loadLastArticles();
					}
				});
				dataTask.setDisplayWaitingDialog(false);
				dataTask.execute();
			}
			catch(Throwable e) {
		    	logger.e("<<<< DefaultActivity.loadLastArticles[LoadDataServiceTask-C_REF] - ERROR", e);                    
		       	AlertManager.show(this, getString(R.string.lbl_msg_error), e.getMessage());
			}
		}
	}

	/**
	 * Place search (async)
	 * */

	public void search(final View v) {
		// Saves every current selection into UserSession, where onResume reads them back. It then
		// resets MAX_ID to empty, clears the stored LAST_ARTICLES hash, and starts the C_DATA load
		// with PlacesActivity as its target.
		UserSession.getInstance().setMAX_ID("");
		UserSession.getInstance().setSEARCH_CITY(SELECTED_CITY);
		UserSession.getInstance().setSEARCH_PLACE(SELECTED_PLACE);
		UserSession.getInstance().setSEARCH_CATEG(SELECTED_CATEGORY);
		UserSession.getInstance().setSEARCH_CATEG2(SELECTED_CATEGORY2);
		UserSession.getInstance().setSEARCH_BUDGET(SELECTED_BUDGET);
		UserSession.getInstance().setSEARCH_NB_BEDROOMS(SELECTED_NB_BEDROOMS);
		UserSession.getInstance().setSessionActive(true);
		
		//Clear last articles hash
		try {
			// A failure to clear the hash is only logged, and the search still starts.
			new ProjectDBManager(this).setHashDataInformation("LAST_ARTICLES", "");
		} catch (Throwable e) {
			logger.e("<<<< DefaultActivity [setHashDataInformation] - ERROR", e);
		}		
		final LoadDataServiceTask dataTask = new LoadDataServiceTask(this, "C_DATA", PlacesActivity.class, null);
		dataTask.execute();
	}

	/**
	 * open menu links
	 * */
	public void openMenuLink(final View v) {
		// Both pages get the session language as the codlan query parameter, and any other view id
		// does nothing.
		switch (v.getId()) {
		case R.id.MENU_WHO:
			openURL(UserSession.getInstance().getWebappURL() + "__who.jsp?codlan=" + UserSession.getInstance().getCodlan());
			break;
		case R.id.MENU_CONTACT:
			openURL(UserSession.getInstance().getWebappURL() + "__contact.jsp?codlan=" + UserSession.getInstance().getCodlan());
			break;
		}
	}

	/**
	 * open Login activity
	 */
	public void connect(View v) {
		// Records this class as the caller before the login screen is started with request code
		// 10.
		UserSession.getInstance().setCallerActivityClass(this.getClass()); 
		Intent myIntent = new Intent(this, LoginActivity.class);
		startActivityForResult(myIntent, 10);
	}

	/**
	 * The override does not call super, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/*******
	 * Translate labels
	 * ********/
	public void updateAfterChangeLocale() {
		// Re-applies every fixed label, hint and menu text in the current locale. It then rebuilds
		// the sub-category list so its labels follow the new language, and re-highlights the saved
		// sub-category.
		super.updateAfterChangeLocale();
		
		TextView tv = (TextView)this.findViewById(R.id.lbl_connect);
		if (tv != null) {
			tv.setText(R.string.login_btn_connect);
		}
		lblLAST_ARTICLES.setText(R.string.default_lbl_last_articles);

		// The view is looked up again and null-checked instead of reusing the field from onCreate,
		// so a missing view is skipped rather than touched.
		lblMORE_ITEMS = (TextView)findViewById(R.id.LBL_MORE_ITEMS);
		if (lblMORE_ITEMS != null) {
			lblMORE_ITEMS.setText(R.string.default_lbl_more_items);
		}
		btnSEARCH.setText(R.string.default_btn_search);
		
		rbTR1.setText(R.string.default_lbl_t1);
		rbTR2.setText(R.string.default_lbl_t2);
		rbTR3.setText(R.string.default_lbl_t3);
		rbTR4.setText(R.string.default_lbl_t4);
		
		tvAC_CITY.setHint(R.string.default_hint_location);
		tvAC_PLACE.setHint(R.string.default_hint_place);
		tvAC_CATEGORY2.setHint(R.string.default_hint_cat2);
		tvAC_BUDGET.setHint(R.string.default_hint_budget);
		tvAC_NB_BEDROOMS.setHint(R.string.default_hint_nb_bedrooms);
		
		// The budget suffix needs a category, so with none selected the old text stays.
		if (!SELECTED_CATEGORY.equals("")) {
			LBL_BUDGET_SUFFIX.setText(ActivityUtilities.getString(this, "default_lbl_budget" + SELECTED_CATEGORY));
		}
		
		tv = (TextView)this.findViewById(R.id.MENU_WHO);
		tv.setText(R.string.default_menu_who);
		
		tv = (TextView)this.findViewById(R.id.MENU_CONTACT);
		tv.setText(R.string.default_menu_contact);
		
		gestCategories();
		
		if (tvAC_CATEGORY2 != null) {
			// The old list selection is cleared before the saved sub-category is highlighted again
			// in the rebuilt list.
			tvAC_CATEGORY2.clearListSelection();
		}
		gestCategoriesUserValues();
	}
}
