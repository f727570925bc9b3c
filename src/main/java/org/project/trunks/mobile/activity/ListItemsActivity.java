/*
 * Shows a list of rows from a data source, read either from a SOAP web service or from the local
 * SQLite database, and lets the user search, open, create and delete rows. onCreate reads the list
 * and form properties from the intent bundle and calls loadData. loadData picks the server or
 * local path and hands the rows, as maps of field id to value, to setListViewData, which binds
 * them to the ListView. Search, delete and the return from a form all rebuild the filter state
 * held in fields and then call loadData again. The server path stores the fetched SimpleList in
 * list, which later delete and search calls read.
 */
package org.project.trunks.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.R;
import org.project.trunks.mobile.SimpleField;
import org.project.trunks.mobile.SimpleList;
import org.project.trunks.mobile.SimpleRow;
import org.project.trunks.mobile.activity.data.FormItemProperties;
import org.project.trunks.mobile.activity.data.ListItemsProperties;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.sqlite.GenericDBManager;
import org.project.trunks.mobile.sqlite.SQLiteConnectionManager;
import org.project.trunks.mobile.sqlite.SQLiteManager;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.GenericListAdapter;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.mobile.webservices.SoapWS;
import org.project.trunks.utilities.StringUtilities;

public class ListItemsActivity extends GenericActivity implements IListViewButtonClickListener {
	/**
	 * Shared by every instance and also used by the static getCustomSearchFieldExpression.
	 */
	static TLogger logger = new TLogger(ListItemsActivity.class);
	
	protected Button btn_newItem					= null;
	protected ListView mainlistview					= null;				// la listview
	protected String activityTitle					= null;
	protected Bundle bundle							= null; 
	/**
	 * Last SimpleList returned by the web service; set only on the server path and read by
	 * deleteItem and search.
	 */
	protected SimpleList list						= null; 
	protected String NAMESPACE						= null;
	protected String URL							= null;
	protected ListItemsProperties listItemsProperties;
	protected FormItemProperties formItemProperties;
	/**
	 * Ids of the primary-key fields of the server list, passed to the form activity as
	 * LIST_PK_FIELD_ID.
	 */
	protected ArrayList<String> lPkFieldId;

	//-- search
	protected Set<String> search_metadata_fields 	= null; 
	/**
	 * Text typed in the SEARCH_KEYWORD box; sent as-is to the server on the server path.
	 */
	protected String search_keyword 				= "";
	/**
	 * Local filter built by search or onActivityResult; while it is null, loadData falls back to
	 * getCompleteWhereClause.
	 */
	protected String searchCompleteWhereClause		= null;
	/**
	 * Base filter that getCompleteWhereClause starts from; nothing in this class sets it.
	 */
	protected String whereClause 					= null;
	/**
	 * SQL concat of the searchable columns, built on the first non-empty search and reused
	 * afterwards.
	 */
	protected String sListColumnsConcat 			= "";
	/**
	 * Joins the tokens of fieldExpression_concat; also sent to the server as
	 * SEARCH_EXPRESSION_SEPARATOR.
	 */
	protected String fieldExpression_separator  	= ";";
	/**
	 * Server form of the column concat, for example "'#';NAME;'#'" with the ";" separator.
	 */
	protected String fieldExpression_concat			= "";
	
	/**
	 * Primary key value returned by a form; reset to null on every activity result and sent as
	 * VAL_PK.
	 */
	protected String valPk 							= null;
	protected String valFk 							= null;
	

	
	/**
	 * Split out so that onCreate reaches GenericActivity.onCreate through an overridable step.
	 */
	public void onCreate_parent(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		try {

			// Must run before setContentView and before any findViewById call below.
			onCreate_parent(savedInstanceState);
			logger.i("<<<< "  + "ListItemsActivity...");

			bundle = getIntent().getExtras();
			if(bundle == null) {
				// Thrown here, so it ends in the Throwable handler, which logs it and shows an
				// alert.
				throw new Exception("Bundle is null");
			}
			
			// Fills listItemsProperties and formItemProperties; everything below depends on them.
			gestBundle();

			NAMESPACE = ApplicationProperties.getProperty("WS_WEBFORM_NAMESPACE");
			URL = SoapWS.getWS_DEFAULT_URL() + "WSWebForm?WSDL";

			// The layout comes from the properties, so the views looked up below may be missing;
			// each lookup is null-checked except mainlistview.
			setContentView(listItemsProperties.getActivity_layout());
			
			if(findViewById(R.id.activityTitle) != null) {
				((TextView)findViewById(R.id.activityTitle)).setText(listItemsProperties.getList_label());
			}
			
			btn_newItem = (Button)findViewById(R.id.btn_new_item);

			if(btn_newItem != null) {
				// The new-item button stays hidden when no form is configured or the form does not
				// allow creation.
				if(formItemProperties == null || !formItemProperties.hasNewItem()) {
					btn_newItem.setVisibility(View.INVISIBLE);
				}
			}
			
			mainlistview = (ListView)findViewById(R.id.mainlistview);
			
			LinearLayout ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
			if(ll_filter != null) {
				if(!listItemsProperties.hasSearch()) {
					ll_filter.setVisibility(View.GONE);
				}
			}

			// Must be set before loadData, because getCompleteWhereClause and the server VAL_FK
			// parameter both read it.
			valFk = listItemsProperties.getValFk();
			
			loadData();

			//-- events on list item
			if(formItemProperties != null) {
				// Rows are only clickable when a form is configured to open them.
				mainlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

						try {

							// The adapter items are the maps built by loadData, so the cast
							// matches what setListViewData bound.
							HashMap<String, String> hmData = (HashMap<String, String>)mainlistview.getItemAtPosition(position);


							//-- set current row in userSession and open form
							MobileUserSessionManager.getUserSession().setNr_row(position);
							// The form reads its current row from the session under the form's
							// data source, with the position in nr_row.
							MobileUserSessionManager.getUserSession().setHsFieldCurrentRow(formItemProperties.getDataSource(), hmData);

							//-- open form	
							Intent intent = new Intent(ListItemsActivity.this, formItemProperties.getIntentClassForm());

							Bundle extras = new Bundle();
							extras.putSerializable("LIST_ITEMS_PROPERTIES", listItemsProperties);
							extras.putSerializable("FORM_ITEM_PROPERTIES", formItemProperties);
							extras.putSerializable("LIST_PK_FIELD_ID", lPkFieldId);
							intent.putExtras(extras);

							// Request code 0; the form's return triggers onActivityResult, which
							// reloads the list.
							startActivityForResult(intent, 0);
						}catch (Throwable e) {
							logger.e("<<<< " + "ListItemsActivity.onCreate" + " - ERROR", e);
							AlertManager.show(ListItemsActivity.this, "Erreur", e.getMessage());
						}

					}
				});
			}

		}catch (RuntimeException re) {
			// A RuntimeException caused by a TimeoutException is swallowed with no log, and any
			// other RuntimeException is only logged; only non-runtime throwables reach the user as
			// an alert.
			if(!(re.getCause() instanceof TimeoutException)) {
				logger.e("<<<< " + getClass().getName() + ".onCreate" + " - RuntimeException", re);
			}
		}catch (Throwable e) {
			logger.e("<<<< " + "ListItemsActivity.onCreate" + " - ERROR", e);
			AlertManager.show(ListItemsActivity.this, "Erreur", e.getMessage());
		}
	}



	/**
	 * Subclasses can override this to read more extras, since the bundle field is already set when
	 * it runs.
	 */
	protected void gestBundle() {
		listItemsProperties = (ListItemsProperties)bundle.getSerializable("LIST_ITEMS_PROPERTIES");
		formItemProperties = (FormItemProperties)bundle.getSerializable("FORM_ITEM_PROPERTIES");
	}
	
	protected void loadData() {
		logger.i("<<<< " + "ListItemsActivity.loadData");
		
		try {
			
			ArrayList<HashMap<String, String>> listItems = null;
			// The server path filters with the keyword and field expression, and the local path
			// with the SQL where clause.
			if(listItemsProperties.isServerSide()) {
				listItems = getServerListData(fieldExpression_concat, search_keyword);
			} else {
				GenericDBManager dbm = SQLiteConnectionManager.getManager(getActivityContext());
				// Passes searchCompleteWhereClause to StringUtilities.getEString together with the
				// base clause from getCompleteWhereClause.
				listItems = dbm.selectData(listItemsProperties.getDataSource(), null, StringUtilities.getEString(searchCompleteWhereClause, getCompleteWhereClause()));
			}
			
			setListViewData(listItems);
			
		}catch (Throwable e) {
			logger.e("<<<< " + "ListItemsActivity.loadData" + " - ERROR", e);
			AlertManager.show(ListItemsActivity.this, "Erreur", e.getMessage());
		}
		
	}
	
	/**
	 * Calls the web service, replaces list and lPkFieldId, and flattens each row into a map of
	 * field id to value, keeping row order.
	 */
	protected ArrayList<HashMap<String, String>> getServerListData(String search_list_expression_concat, String search_keyword) throws Throwable {
		
		String METHOD_NAME = "getList_zippedAndBase64encoded";

		//-- build request
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// add parameters
		request.addProperty("id_list", listItemsProperties.getDataSource());
		// User id and login identify the caller to the service alongside the list id.
		request.addProperty("id_user", MobileUserSessionManager.getUserSession().getId_user());
		request.addProperty("login", MobileUserSessionManager.getUserSession().getLogin());

		SimpleRow params = new SimpleRow(
				new SimpleField("SEARCH_LIST_EXPRESSION_CONCAT", search_list_expression_concat),
				new SimpleField("SEARCH_EXPRESSION_SEPARATOR", fieldExpression_separator),
				new SimpleField("SEARCH_KEYWORD", search_keyword),
				new SimpleField("VAL_PK", StringUtilities.getNString(valPk)),
				new SimpleField("VAL_FK", StringUtilities.getNString(valFk))
				);
		// The session adds its own custom fields to the same params row before it is serialized.
		MobileUserSessionManager.getUserSession().addCustomParams(params);
		request.addSoapObject(params.toSoapObject("params"));

		//-- call WS
		list = (SimpleList)new SoapWS().invokeMethodForObject(request, URL, METHOD_NAME);
		// Throws a NullPointerException here if the service returns no list, before lPkFieldId is
		// rebuilt.
		logger.d("<<<< " + "ListItemsActivity.onCreate" + " - list.size = " + list.getRows().size());

		//-- gestion des clefs
		lPkFieldId = new ArrayList<String>();
		// Key ids come from the base row, which describes the fields, not from any data row.
		for (SimpleField baseField : list.getBaseRow().getListFields()) {
			if(baseField.isPrimaryKey()) {
				lPkFieldId.add(baseField.getId());
			}
		}

		ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> hmFields;
		for (SimpleRow row : list.getRows()) {
			hmFields = new HashMap<String, String>();
			for (SimpleField field : row.getListFields()) {
				// A duplicate field id within a row keeps only its last value.
				hmFields.put(field.getId(), field.getValue());
			}
			
			listItems.add(hmFields);
		}
		
		return listItems;
	}
	

	/**
	 * The container layout stays 0 unless the list is in delete mode or the activity is a
	 * ListSelectItemActivity; delete mode takes precedence for the layout, but both button
	 * listeners can be attached.
	 */
	protected void setListViewData(ArrayList<HashMap<String, String>> listItems) {
		
		int itemLayoutContainer = 0;
		if(listItemsProperties.isDeleteItem()) {
			itemLayoutContainer = R.layout.list_items_container_item;
			// In both button modes the session is given the items and properties before they are
			// bound.
			MobileUserSessionManager.getUserSession().gestListItemsDataAccess(listItemsProperties, listItems);
		}else if(this instanceof ListSelectItemActivity) {
			itemLayoutContainer = R.layout.list_select_item_container_item;
			MobileUserSessionManager.getUserSession().gestListItemsDataAccess(listItemsProperties, listItems);
		}
		GenericListAdapter adapter = new GenericListAdapter(this, listItemsProperties.getItem_layout(), itemLayoutContainer, listItems);
		
		if(listItemsProperties.isDeleteItem()) {
			// Button clicks on a row come back to this activity through onClickListViewButton.
			adapter.addButtonClickListener(R.id.btn_delete_item, this); // manage delete button click
		}
		if(this instanceof ListSelectItemActivity) {
			adapter.addButtonClickListener(R.id.btn_select_item, this); // manage select button click
		}
		
		mainlistview.setAdapter(adapter);

	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			
		logger.d("<<<< ListItemsActivity.onActivityResult" + " >>>>");

		super.onActivityResult(requestCode, resultCode, data);
		
		try {

			// Cleared first, so a non-select subclass or a result with no data never keeps an old
			// key.
			valPk = null;
			if(this instanceof ListSelectItemActivity) {
				if(data != null) {
					valPk = data.getStringExtra("VAL_PK");
					logger.d("<<<< ListItemsActivity.onActivityResult" + " - valPK = '" + valPk + "'");
					
					// After a form returns a key, the list narrows to that row; the filter stays
					// in place for later loads until search replaces it.
					searchCompleteWhereClause = buildWhereClausePK(valPk);
				}

			}
			
			loadData();

			// When the returned key matches exactly one row, it is selected at once with a null
			// view, so selectItem overrides must accept a null view.
			if(this instanceof ListSelectItemActivity && valPk != null) {
				if(mainlistview.getAdapter().getCount() == 1) {
					selectItem(null, 0);
				}
			}
			
		}catch (Throwable e) {
			logger.e("<<<< " + "ListItemsActivity.onActivityResult" + " - ERROR", e);
			AlertManager.show(ListItemsActivity.this, "Erreur.onActivityResult", e.getMessage());
		}
	}

	/**
	 * Opens the form for a new row; session row -1 with a null current row tells the form there is
	 * nothing to edit.
	 */
	public void newItem(View v){
		try {
			logger.d("ListItemsActivity.newItem...");

			MobileUserSessionManager.getUserSession().setNr_row(-1); // no currentRow
			MobileUserSessionManager.getUserSession().setHsFieldCurrentRow(formItemProperties.getDataSource(), null);

			Intent intent = new Intent(ListItemsActivity.this, formItemProperties.getIntentClassForm());

			Bundle extras = new Bundle();
			extras.putSerializable("LIST_ITEMS_PROPERTIES", listItemsProperties);
			extras.putSerializable("FORM_ITEM_PROPERTIES", formItemProperties);
			extras.putSerializable("LIST_PK_FIELD_ID", lPkFieldId);

			intent.putExtras(extras);

			startActivityForResult(intent, 0);
		}catch (Throwable e) {
			logger.e("<<<< GenericActivity(" + getClass().getName() + ").opentSelectItemActivity - ERROR", e);
			// The alert uses getParent(), unlike the handlers that pass this activity.
			AlertManager.show(getParent(), "Erreur", e.getMessage());
		}
	}



	//------------------------------------------------------
	//------------------------------------------------------
	//-- Gestion du click sur bouton supprimer ou autre
	//------------------------------------------------------
	//------------------------------------------------------
	@Override
	public void onClickListViewButton(final View view, final int position) {
		
		// Row buttons carry their action in the view tag, compared without regard to case.
		String tag = StringUtilities.getNString((String)view.getTag());
		logger.d("<<<< ListItemsActivity.onClickListViewButton(" + view + ") - position = " + position + " - tag = '" + tag + "'");
		
		if(tag.equalsIgnoreCase("DELETE")) {
			deleteItem(view, position);
		}else if(tag.equalsIgnoreCase("SELECT")) {
			selectItem(view, position);
		}
		
	}

	/**
	 * Hook for ListSelectItemActivity; the base class ignores SELECT clicks.
	 */
	public void selectItem(View view, int position) {
		// Do nothing here. 
	}

	public void deleteItem(final View view, final int position) {
		logger.d("<<<< ListItemsActivity.deleteItem(" + view + ") - position = " + position);
		
		//-- a disabled delete button is flagged with the value "1" under this tag key
		if(StringUtilities.getNString((String)view.getTag(R.drawable.btn_delete_disabled)).equals("1")) {
			logger.v("<<<< ListItemsActivity.deleteItem(" + view + ") -> disabled");
			return;
		}
		
		// Read before the dialog opens, so the callback works on the row as it was when clicked.
		final HashMap<String, String> itemToTreat = (HashMap<String, String>)mainlistview.getItemAtPosition(position);

		// The message shows a 1-based row number: position 0 shows "1".
		String msgConfirm = StringUtilities.replaceParametersInExpression(getString(R.string.msg_confirm_delete2), new String[]{(position+1) + ""});

		new AlertDialog.Builder(getActivityContext())
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(getString(R.string.msg_confirm_title))
        .setMessage(msgConfirm)
        .setPositiveButton(getString(R.string.msg_confirm_oui), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	try {

            		// The server path works from list, so it depends on the adapter items keeping
            		// the row order of list.rows.
            		if(listItemsProperties.isServerSide()) {
                		// get selected row
                		int nr_row = position;
                		SimpleRow rowToDelete = list.getRows().get(nr_row);
                		
    					//-- WS ----
            			String METHOD_NAME = "deleteRow";

            			//-- build request
            			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            			// add parameters
            			request.addProperty("id_list", list.getId());
            			request.addProperty("login", MobileUserSessionManager.getUserSession().getLogin());
            			request.addSoapObject(rowToDelete.toSoapObject("simpleRow"));
            			// isDetail is false because this list is not a detail list.
            			request.addProperty("isDetail", new Boolean(false));

            			SoapPrimitive sp = new SoapWS().invokeMethodPrimitive(request, URL, METHOD_NAME);
            			logger.d("<<<< " + "ListItemsActivity.deleteRow" + " - res = " + sp);
            			
                		// activityManager comes from GenericActivity and gets the deleted row
                		// after the service call returns.
                		activityManager.postDeleteItem(rowToDelete);


            		} else {
            			
						GenericDBManager dm = SQLiteConnectionManager.getManager(ListItemsActivity.this);

						String baseTable = null;
	            		// A view's rows are deleted from its base table; a data source with no
	            		// view metadata, or an empty base table, is used as the table itself.
	            		if(SQLiteManager.getHmViewMetadata().get(listItemsProperties.getDataSource()) != null) {
	            			baseTable = SQLiteManager.getHmViewMetadata().get(listItemsProperties.getDataSource()).getBaseTable();
	            		}
	            		if(StringUtilities.getNString(baseTable).equals("")) {
	            			baseTable = listItemsProperties.getDataSource();
	            		}

						HashMap<String, GenericDBManager.ColumnMetadata> hmColsMeta = dm.getColumnsMetadata(baseTable);
						
						String whereClausePK = "";
						// Every primary-key column is matched with the clicked row's value, e.g.
						// keys ID and CODE on a row with 5 and O'Hara give "ID = '5' AND CODE =
						// 'O''Hara'", in the order the metadata map returns them.
						for (GenericDBManager.ColumnMetadata columnMetadata : hmColsMeta.values()) {
							if(columnMetadata.isPk()) {
								if(!whereClausePK.equals("")) {
									whereClausePK += " AND ";
								}
								whereClausePK += columnMetadata.getName() + " = " + toSqlLiteral(itemToTreat.get(columnMetadata.getName()));
							}
						}
						
						
						// An empty clause, from a table without key columns, would match every
						// row, so no delete is made.
						if(whereClausePK.equals("")) {
							throw new Exception("Table [" + baseTable + "] has no primary key column !");
						}
						dm.delete(baseTable, whereClausePK);

            		}

            		// Reloads with the current filter, so positions and the server list match the
            		// data after the delete.
            		loadData();

					new ToastManager().showSuccessToast(ListItemsActivity.this, R.string.msg_form_ok_delete);
					
            	}catch (Throwable e) {
            		logger.e("<<<< " + "ListItemsActivity.deleteItem" + " - ERROR", e);

            		String msgerror = getString(R.string.msg_error_occurred) + e.getMessage();
            		
            		// Error messages that contain "constraint failed" are replaced with a message
            		// about dependent data.
            		if(StringUtilities.getNString(e.getMessage()).contains("constraint failed")) {
            			msgerror = getString(R.string.msg_error_constraint_delete);
            		}

					new ToastManager().showErrorToast(ListItemsActivity.this, msgerror);

				}
            }
        })
        .setNegativeButton(getString(R.string.msg_confirm_non), null)
        .show();		
		
	}

	
	/**
	 * Builds a where clause that compares every primary-key column of the base table with the same
	 * single value, e.g. "ID = '42'"; it returns an empty string when the table has no key column.
	 */
	protected String buildWhereClausePK(String pkValue) throws Throwable {

		GenericDBManager dm = SQLiteConnectionManager.getManager(this);

		String baseTable = null;
		if(SQLiteManager.getHmViewMetadata().get(listItemsProperties.getDataSource()) != null) {
			baseTable = SQLiteManager.getHmViewMetadata().get(listItemsProperties.getDataSource()).getBaseTable();
		}
		if(StringUtilities.getNString(baseTable).equals("")) {
			baseTable = listItemsProperties.getDataSource();
		}

		HashMap<String, GenericDBManager.ColumnMetadata> hmColsMeta = dm.getColumnsMetadata(baseTable);

		String whereClausePK = "";
		for (GenericDBManager.ColumnMetadata columnMetadata : hmColsMeta.values()) {
			if(columnMetadata.isPk()) {
				if(!whereClausePK.equals("")) {
					whereClausePK += " AND ";
				}
				whereClausePK += columnMetadata.getName() + " = " + toSqlLiteral(pkValue);
			}
		}
		
		return whereClausePK;

	}

	/**
	 * Quotes a value as a SQL string and doubles inner quotes, so O'Hara gives 'O''Hara';
	 * String.valueOf turns null into the text null, giving 'null'.
	 */
	private static String toSqlLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	
	
	
	
	

	// ----------------------------------------------------------------------
	// ----------------------------------------------------------------------
	// ----------------------------------------------------------------------
	// gestion de la recherche
	// ----------------------------------------------------------------------
	// ----------------------------------------------------------------------
	// ----------------------------------------------------------------------
	public void search(View v){
		try {
			logger.d("ListSelectItemActivity.search...");
			
			
			// The local manager is opened on both paths, though only the local column metadata
			// read uses it.
			GenericDBManager dbm = SQLiteConnectionManager.getManager(this);

			String supplWhereClause = "";

			search_keyword = ((EditText)findViewById(R.id.SEARCH_KEYWORD)).getText().toString();
			// An empty keyword leaves the extra filter empty, so the search falls back to the base
			// clause.
			if(!search_keyword.equals("")) {

				// The column set and both concat expressions are built once; later searches reuse
				// them with a new keyword.
				if(sListColumnsConcat.equals("")) {
					
					if(listItemsProperties.isServerSide()) {
						
						search_metadata_fields = new HashSet<String>();
						for (SimpleField field : list.getBaseRow().getListFields()) {
							// On the server path only visible fields of the base row are
							// searchable, with ids upper-cased.
							if(field.isVisible()) {
								search_metadata_fields.add(field.getId().toUpperCase());
							}
						}
						
					}else {
						HashMap<String, GenericDBManager.ColumnMetadata> hmColsMeta = dbm.getColumnsMetadata(getDataSource());
						search_metadata_fields = hmColsMeta.keySet();
					}
					
					//-- concat field values to build the list expression
					LinearLayout ll_item = (LinearLayout)getLayoutInflater().inflate(getItemLayout(), null);
					// Only columns that have a view in the item layout are searchable; HashSet
					// order decides the concat order.
					for (String col : search_metadata_fields) {
						logger.d("ListSelectItemActivity.search - build 'sListColumnsConcat' - col = '" + col + "'");

						
						View fieldView = ActivityUtilities.findViewById(ll_item, col);
						if(fieldView != null) {
							if(!sListColumnsConcat.equals("")) {
								sListColumnsConcat += "||";
							}
							// Each column is wrapped in '#' and nulls become '', e.g. NAME and
							// CITY give "'#' || coalesce(NAME, '') || '#'||'#' || coalesce(CITY,
							// '') || '#'".
							sListColumnsConcat += "'#' || coalesce(" + col + ", '') || '#'";

							if(!fieldExpression_concat.equals("")) {
								fieldExpression_concat += fieldExpression_separator;
							}
							fieldExpression_concat += "'#'" + fieldExpression_separator + col + fieldExpression_separator + "'#'";
							
						}

					}
					
				}
				
				//-- manage custom field expression
				supplWhereClause = getCustomSearchFieldExpression(search_keyword, search_metadata_fields, null);

				if(StringUtilities.getNString(supplWhereClause).equals("")) {
					// Quotes in the keyword are doubled, e.g. O'Hara becomes like '%O''Hara%'.
					supplWhereClause = "(" + sListColumnsConcat + ") like '%" + search_keyword.replaceAll("'", "''") + "%'";
				}
				
			}

			String completeWhereClause = getCompleteWhereClause();

			// An empty base clause keeps only the search clause, an empty search keeps only the
			// base clause, and otherwise they are joined with AND.
			if(StringUtilities.getNString(completeWhereClause).equals("")) {
				searchCompleteWhereClause = supplWhereClause;
			} else if(supplWhereClause.equals("")) {
				searchCompleteWhereClause = completeWhereClause;
			} else {
				searchCompleteWhereClause = completeWhereClause + " AND " + supplWhereClause;
			}

			
			loadData();

		}catch (Throwable e) {
			logger.e("<<<< "  + "ListSelectItemActivity.search" + " - ERROR", e);
			AlertManager.show(getParent(), "Erreur", e.getMessage());
		}

	}

	/**
	 * Parses a keyword of the form field!=value or field=value into a condition on one searchable
	 * column, or returns null. When params is non-null, the value is added to it and a ?
	 * placeholder is used instead of a quoted literal.
	 */
	public static String getCustomSearchFieldExpression(String search_keyword, Set<String> search_metadata_fields, ArrayList<String> params) {
		String supplWhereClause = null;
		
		String regexp = "(.*)(!=)(.*)"; // field != 'value'
		// != is tried first, because the = pattern would also match "A!=B" and treat "A!" as the
		// field.
		if(!search_keyword.matches(regexp)) {
			regexp = "(.*)(=)(.*)"; // field = 'value'
		}
		if(!search_keyword.matches(regexp)) {
			regexp = null;
		}
		
		if(regexp != null) {
			Pattern pattern = Pattern.compile(regexp);
			Matcher matcher = pattern.matcher(search_keyword);
			if(matcher.find()) {
				String group = matcher.group(0);
				// The field is upper-cased but not trimmed, so "CITY = Paris" gives "CITY " and
				// only matches a set entry that is exactly equal.
				String field = pattern.matcher(group).replaceFirst("$1").toUpperCase();
				String operator = pattern.matcher(group).replaceFirst("$2");
				// The greedy first group takes up to the last operator, so "A=B=C" gives field
				// "A=B" and value "C".
				String value = pattern.matcher(group).replaceFirst("$3");

				logger.d("GestDataTableActivity.search - custom search => " + field + " " + operator + " '" + value + "'");

				// A field outside the searchable set gives null, and the caller then falls back to
				// the LIKE search.
				if(search_metadata_fields.contains(field)) {
					// The text null, in any case, maps to "is null" for = and "is not null" for
					// !=, e.g. CITY=null gives "CITY is null".
					if(value.equalsIgnoreCase("null")) {
						if(operator.equals("=")) {
							supplWhereClause = field + " is null";
						}else {
							supplWhereClause = field + " is not null";
						}
					}else {
						if(params != null) {
							supplWhereClause = field + " " + operator + " ?";
							
							params.add(value);
							
						}else {
							supplWhereClause = field + " " + operator + " '" + value.replaceAll("'", "''") + "'";
						}
					}
				}

			}
		}

		return supplWhereClause;
	}

	/**
	 * Adds the foreign-key filter to whereClause, e.g. "ACTIVE = 1" with FK field PARENT_ID and
	 * valFk 7 gives "ACTIVE = 1 AND PARENT_ID = '7'".
	 */
	protected String getCompleteWhereClause() throws Exception {
		String completeWhereClause = StringUtilities.getNString(whereClause);
		
		if(!StringUtilities.getNString(valFk).equals("")) {
			if(!completeWhereClause.equals("")) {
				completeWhereClause += " AND ";
			}
			SQLiteManager.ViewMetadata viewMetadata = SQLiteManager.getHmViewMetadata().get(getDataSource());
			// A foreign-key value needs view metadata for the data source, since the FK column
			// name comes from it.
			if(viewMetadata == null) {
				throw new Exception("DataSource [" + getDataSource() + "] has no ViewMetadata object defined !");
			}
			completeWhereClause += viewMetadata.getFkField() + " = " + toSqlLiteral(valFk);

			logger.d("<<<< ListItemsActivity.getCompleteWhereClause : '" + completeWhereClause + "'");
		}

		return completeWhereClause;
	}
	
	/**
	 * Overridable accessor used by search and getCompleteWhereClause in place of the properties.
	 */
	protected String getDataSource() {
		return listItemsProperties.getDataSource();
	}
	/**
	 * Item layout used both by the adapter and by search to find which columns are shown.
	 */
	protected int getItemLayout() {
		return listItemsProperties.getItem_layout();
	}

	
}
