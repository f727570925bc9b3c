/*
 * Shows a master list in one spinner and, under it, a table of the detail rows linked to the
 * selected master entry, all fetched from a SOAP web form service. A second spinner offers values
 * to link, and an add button links them. onCreate reads the endpoint and the intent extras, then
 * initRelationList loads the detail source list into spinnerDetail and the master list into
 * spinnerList. It also wires spinnerList's selection to loadDetail. loadDetail does nothing while
 * initializationInProgress is set; otherwise it records the chosen key and rebuilds the table with
 * one row and one delete button per detail row. onClick sends an insertRow request pairing the
 * keys selected in the two spinners and then calls recreateCustom.
 */
package org.project.trunks.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.R;
import org.project.trunks.mobile.SimpleField;
import org.project.trunks.mobile.SimpleList;
import org.project.trunks.mobile.SimpleLovItem;
import org.project.trunks.mobile.SimpleRow;
import org.project.trunks.mobile.data.LOVItem;
import org.project.trunks.mobile.ksoap.WsUtilities;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.LOVItemAdapter;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.util.ArrayUtilities;
import org.project.trunks.mobile.webservices.SoapWS;
import org.project.trunks.utilities.StringUtilities;

/**
 * Relies on inherited state not declared here (list, bundle, userSession, NAMESPACE, URL, logger,
 * initializationInProgress) and on inherited helpers createTextView, deleteRow and recreateCustom.
 */
public class GenericRelationListActivity extends GenericListActivity implements View.OnClickListener{

	/**
	 * List id sent as id_list to both getDetail and insertRow.
	 */
	protected String ID_DETAIL= null;
	/**
	 * List id whose rows fill spinnerDetail.
	 */
	protected String ID_DETAIL_SOURCE= null;
	/**
	 * Master key of the last selection; read from the extras in onCreate to reselect spinnerList,
	 * and updated by loadDetail.
	 */
	protected String currentId= null;
	/**
	 * Primary key field id of the detail source list; insertRow sends it as the field id for the
	 * value picked in spinnerDetail.
	 */
	protected String pkFieldId= null;
	/**
	 * Field of the master list whose label is shown before spinnerList.
	 */
	protected String masterFieldId= null;
	/**
	 * Primary key field id of the master list, used as the foreign key field in getDetail and
	 * insertRow.
	 */
	protected String fkFieldId= null;
	/**
	 * Field of the detail source list whose label is shown before spinnerDetail.
	 */
	protected String masterFieldId_DS= null;
	protected SimpleList listDetail= null;

	/**
	 * Holds the master list entries; each selection drives loadDetail.
	 */
	protected Spinner spinnerList= null; 
	/**
	 * Holds the detail source entries; only read when adding a row.
	 */
	protected Spinner spinnerDetail= null; 

	/**
	 * Builds the screen, then loads both lists only when the intent carries extras. A
	 * RuntimeException caused by a TimeoutException is dropped without logging or alert. Other
	 * RuntimeExceptions are only logged, and any other Throwable is logged and shown in an alert.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.generic_relation_list);
            logger.i("<<<< GenericRelationListActivity.onCreate...");

            userSession= MobileUserSessionManager.getUserSession();

            NAMESPACE = ApplicationProperties.getProperty("WS_WEBFORM_NAMESPACE");
            // The service address is the default web service URL followed by "WSWebForm?WSDL", and
            // every request in this class goes to it.
            URL = SoapWS.getWS_DEFAULT_URL() + "WSWebForm?WSDL";

            Intent i = this.getIntent();
            bundle = i.getExtras();

            spinnerList = (Spinner) findViewById(R.id.list_spinner);
            spinnerDetail = (Spinner) findViewById(R.id.detail_spinner);
            
            // Without extras nothing is loaded, and both spinners stay without adapters.
            if (bundle != null ) {
            	initRelationList();
            	this.currentId= StringUtilities.getNString(bundle.getString("currentId"));
            	// Restores the last master entry: a non-empty currentId is looked up among the
            	// adapter items to find its position, otherwise the first entry is selected.
            	// initRelationList has already cleared initializationInProgress, so a selection
            	// event from here can reach loadDetail.
            	if( spinnerList.getAdapter().getCount() > 0 )
            		if( !this.currentId.equals("")){
            			int pos= ArrayUtilities.getIndex(((LOVItemAdapter)spinnerList.getAdapter()).getItems(), this.currentId);
            			spinnerList.setSelection(pos);
            		}
            		else spinnerList.setSelection(0);
            }
            
            // Clicks on the add button go to this class's onClick.
            ImageButton btn_add= (ImageButton)findViewById(R.id.btn_add);
            btn_add.setOnClickListener(this);


        } catch( RuntimeException re) {
            // Errors whose cause is a timeout are swallowed silently.
            if( !( re.getCause() instanceof TimeoutException)) {
                logger.e("<<<< " + this.getClass().getName() + ".onCreate - RuntimeException", re);
            }
        } catch (Throwable e) {
            logger.e("<<<< GenericListActivity.onCreate - ERROR", e);
            AlertManager.show(this, "Erreur", e.getMessage());
        }	        	        
	}

	/**
	 * Makes two getList_zippedAndBase64encoded calls, one for the detail source and one for the
	 * master list, then fills labels and spinners from them. Any failure is logged and rethrown to
	 * onCreate.
	 */
	protected void initRelationList() throws Throwable{
		// Keeps loadDetail inert while adapters are being set; the finally block clears the flag
		// even when a call fails.
		this.initializationInProgress= true;
		try{
			ID_LIST = bundle.getString("ID_LIST");
			logger.d("<<<< GenericRelationListActivity.initRelation - ID_LIST = " + ID_LIST);
			ID_DETAIL = bundle.getString("ID_DETAIL");
			logger.d("<<<< GenericRelationListActivity.initRelation - ID_DETAIL = " + ID_DETAIL);
			ID_DETAIL_SOURCE = bundle.getString("ID_DETAIL_SOURCE");			
			logger.d("<<<< GenericRelationListActivity.initRelation - ID_DETAIL_SOURCE = " + ID_DETAIL_SOURCE);
			
			// (Detail source) User value for popup selection
            String METHOD_NAME = "getList_zippedAndBase64encoded";

            // Each list request carries the list id, the user id, the login, and the session's
            // custom parameters wrapped as a "params" object.
            SoapObject request_DS = new SoapObject(NAMESPACE, METHOD_NAME);
            request_DS.addProperty("id_list", ID_DETAIL_SOURCE);
            request_DS.addProperty("id_user", userSession.getId_user());
            request_DS.addProperty("login", userSession.getLogin());
            
            SimpleRow params_DS= new SimpleRow();
            userSession.addCustomParams(params_DS);
            // add optional params
            request_DS.addSoapObject(params_DS.toSoapObject("params"));
            
            
    		SoapWS soapWS_DS= new SoapWS();	            

    		// The service result is cast directly to SimpleList.
    		SimpleList list_DS = (SimpleList) soapWS_DS.invokeMethodForObject(request_DS, URL, METHOD_NAME);	       
    		
    		logger.d("<<<< GenericListActivity.onCreate - (detail source) list_DS.count = " + list_DS.getRows().size());
    		
    		this.pkFieldId= list_DS.getPkFieldId();
    		this.masterFieldId_DS= list_DS.getMasterFieldId();
    		// The master field is found in the base row by id, and its label becomes the
    		// spinnerDetail caption, e.g. "Name : ".
    		SimpleField masterField_DS= list_DS.getBaseRow().getFieldById(this.masterFieldId_DS);
            TextView tv= (TextView)findViewById(R.id.detail_label);			
            tv.setText(masterField_DS.getLabel() + " : ");
    		ArrayList<SimpleLovItem> items= LOVItem.loadValuesFromList(list_DS);
    		LOVItemAdapter adapter = new LOVItemAdapter(this,android.R.layout.simple_spinner_item, items);
    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		this.spinnerDetail.setAdapter(adapter);			            
			
            // initialize the list value
            METHOD_NAME = "getList_zippedAndBase64encoded";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("id_list", ID_LIST);
            request.addProperty("id_user", userSession.getId_user());
            request.addProperty("login", userSession.getLogin());
            
            SimpleRow params= new SimpleRow();
            userSession.addCustomParams(params);
            // add optional params
            request.addSoapObject(params.toSoapObject("params"));

    		SoapWS soapWS= new SoapWS();	            

    		list = (SimpleList) soapWS.invokeMethodForObject(request, URL, METHOD_NAME);	       
    		
    		logger.d("<<<< GenericListActivity.onCreate - list.size = " + list.getRows().size());

            tv= (TextView)findViewById(R.id.relation_list_label);			
            tv.setText(list.getLabel());
    		
    		
            // The master list's primary key is what detail rows reference, so it is kept as the
            // foreign key field.
            this.fkFieldId= list.getPkFieldId();
            this.masterFieldId= list.getMasterFieldId();
    		SimpleField masterField= list.getBaseRow().getFieldById(this.masterFieldId);
            tv= (TextView)findViewById(R.id.list_label);			
            tv.setText(masterField.getLabel() + " : ");
            items= LOVItem.loadValuesFromList(list);
    		adapter = new LOVItemAdapter(this,android.R.layout.simple_spinner_item, items);
    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		this.spinnerList.setAdapter(adapter);

    		// On each selection the selected LOVItem's value is passed as the foreign key value to
    		// loadDetail.
    		this.spinnerList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		    @Override
    		    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    		        LOVItem li= (LOVItem)adapterView.getAdapter().getItem(position);
    		        loadDetail(fkFieldId, li.getValue());
    		    }
    		    @Override
    		    public void onNothingSelected(AdapterView<?> adapterView) {
    		    }
    		});	                			

			
		}catch(Throwable e){			
			logger.e("<<<< GenericListActivity.initList - ERROR : " + e.getMessage());
			// Rethrown so onCreate reports it.
			throw e;
		}finally{
			this.initializationInProgress= false;
		}
	}

	
	/**
	 * Fetches the detail rows whose fk_fieldId equals fk_value through getDetail and redraws the
	 * table; errors are logged and shown in an alert instead of propagating.
	 */
	protected void loadDetail(String fk_fieldId, String fk_value){
		try{
			if( !this.initializationInProgress ){
				this.currentId= fk_value;
				// Stores the key back into the same bundle that onCreate reads currentId from.
				bundle.putString("currentId", this.currentId);

				logger.d("<<<< GenericRelationListActivity.loadDetail(" + fk_value + ")...");

				// call remote service
				String METHOD_NAME = "getDetail";
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				request.addProperty("id_list", this.ID_DETAIL);
				request.addProperty("fk_fieldId", fk_fieldId);
				request.addProperty("fk_value", fk_value);
				request.addProperty("id_user", userSession.getId_user());

				SoapWS soapWS= new SoapWS();	            
				// getDetail returns a raw SoapObject, which WsUtilities converts into a
				// SimpleList.
				SoapObject soDetail = (SoapObject)soapWS.invokeMethod(request, URL, METHOD_NAME);

				SimpleList detail= WsUtilities.soapObjectToSimpleList(soDetail);
				logger.d("<<<< GenericRelationListActivity.loadDetail - detail.count = " + detail.getRows().size());

				TextView txt= (TextView)findViewById(R.id.relation_list_label);
				// The heading label set during initialization is replaced by the detail list's own
				// label.
				txt.setText(detail.getLabel());

				TableLayout table= (TableLayout)findViewById(R.id.tableLayout);
				// The table is emptied before rows are added, so each selection shows only the
				// rows for the new key.
				table.removeAllViews();
				for(int k=0; k < table.getChildCount(); k++){ 
					final View vChild = table.getChildAt(k); 
					table.removeView(vChild); 
				}            	            

				// layout params for each table row
				TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
				// One LayoutParams instance with 2-pixel margins is shared by every table row.
				layoutParams.setMargins(2, 2, 2, 2);            	
				// add one table row per detail row
				for (int i = 0; i < detail.getRows().size(); i++) {            			
					// first create the table row
					TableRow tr = new TableRow(this);

					LinearLayout linearLayout_row = new LinearLayout(this);
					linearLayout_row.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout_row.setGravity(Gravity.CENTER_VERTICAL);

					SimpleRow row= (SimpleRow)detail.getRows().get(i);
					// Each row is numbered with its 0-based position before display.
					row.setNrRow(i);

					// The first cell is a 1-based counter: the row at index 0 shows "1", the row
					// at index 4 shows "5".
					TextView tv= this.createTextView(new SimpleField("", "" + (i+1)), "");
					tv.setMinWidth(30);
					tv.setGravity(Gravity.RIGHT);
					linearLayout_row.addView(tv);

					// Only fields whose definition in the base row, matched by field id, has the
					// kind "LABEL" get a cell; other fields are not shown.
					for(SimpleField field: row.getListFields()){
						// Search the kind of field                                   
						if( detail.getBaseRow().getFieldById(field.getId()).getFieldkind().equals("LABEL") ){
							tv= this.createTextView(field, "");
							tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							tv.setMinWidth(100);
							tv.setMaxWidth(250);
							tv.setText(field.getValue());
							linearLayout_row.addView(tv);
						}
					}

					// Delete button of the row
					ImageButton btnDel= new ImageButton(this);
					TableRow.LayoutParams layoutParamsImageButton = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
					btnDel.setLayoutParams(layoutParamsImageButton);
					btnDel.setBackgroundResource(R.drawable.button_gradient);
					btnDel.setImageResource(R.drawable.btn_delete);
					// The tag holds the row's index. On click, deleteRow receives it as a string,
					// so the third row passes "2". A non-empty return value is treated as an error
					// message and shown in an alert.
					btnDel.setTag(i);
					btnDel.setOnClickListener(new View.OnClickListener() {	            				
						@Override
						public void onClick(View v) {
							String rc= deleteRow(String.valueOf(v.getTag()), detail, true);
							if( !StringUtilities.getNString(rc).equals("") )
								AlertManager.show(GenericRelationListActivity.this, "Erreur", rc);
						}
					});
					linearLayout_row.addView(btnDel);

					tr.addView(linearLayout_row);
					// add the row to the table
					table.addView(tr,layoutParams);
				}
			}

		}catch (Throwable e) {
			// Failures are shown to the user rather than rethrown.
			logger.e("<<<< GenericRelationListActivity.loadDetail - ERROR : " + e.getMessage());
			AlertManager.show(this, "Erreur", e.getMessage());
		}

	}
	
	/**
	 * Handles only the add button. It builds one SimpleRow from the key selected in spinnerList,
	 * used as the foreign key, and the key selected in spinnerDetail, used as the primary key,
	 * then sends it with the login to insertRow.
	 */
	@Override
	public void onClick(View view) {
		try{
			// add button : insert a new detail row
			if(view.getId() == R.id.btn_add) {
   					String METHOD_NAME = "insertRow";

   					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					request.addProperty("id_list", this.ID_DETAIL);
					// login of the session for control
					request.addProperty("login", userSession.getLogin());
					LOVItem liPK= (LOVItem)spinnerDetail.getSelectedItem();					
					// The detail key uses pkFieldId from the detail source list.
					SimpleField pkField= new SimpleField(this.pkFieldId, liPK.getValue());
					LOVItem liFK= (LOVItem)spinnerList.getSelectedItem();
					// The master key uses fkFieldId, which is the master list's primary key field.
					SimpleField fkField= new SimpleField(this.fkFieldId, liFK.getValue());
					SimpleRow row4Add= new SimpleRow(fkField, pkField);
					request.addSoapObject(row4Add.toSoapObject("simpleRow"));

					// The isDetail flag is sent as true with every insert from this screen.
					request.addProperty("isDetail", new Boolean(true));
					
   					SoapWS soapWS= new SoapWS();	            
	   				// The returned primitive is only logged.
	   				SoapPrimitive sp = (SoapPrimitive)soapWS.invokeMethodPrimitive(request, URL, METHOD_NAME);
					
					logger.d("<<<< GenericRelationListActivity.insertRow - res = " + sp);
		            
		            // recreateCustom runs and the success toast appears only if insertRow did not
		            // throw.
		            this.recreateCustom();
		            
		            ToastManager toast = new ToastManager();
		            toast.showSuccessToast(this, R.string.msg_form_ok_add);
			}

		}catch (Throwable e) {
			logger.e("<<<< GenericRelationListActivity.onClick - ERROR : " + e.getMessage());
			AlertManager.show(this, "Erreur", e.getMessage());
		}
	}
	
}
