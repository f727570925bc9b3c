/*
 * Loads one list from the SOAP WSWebForm service, using the ID_LIST intent extra, and builds an
 * editable table from it. Each row gets a number, one input per visible field (an EditText or a
 * Spinner, chosen by fieldkind) and a delete button; a footer row holds empty inputs and an add
 * button. Each input is tagged with its field id plus "@@" and the row index, or "@@ADD" in the
 * footer, which is how saveList and insertRow find it again through
 * ActivityUtilities.getViewForField. Edits go through setChanged, which enables Save unless
 * initList is still building the table. After a successful save, insert or delete, recreateCustom
 * restarts the activity so the table is reloaded from the service.
 */
package org.project.trunks.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.R;
import org.project.trunks.mobile.SimpleField;
import org.project.trunks.mobile.SimpleList;
import org.project.trunks.mobile.SimpleLovItem;
import org.project.trunks.mobile.SimpleRow;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.LOVItemAdapter;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.user.MobileUserSession;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.mobile.util.ArrayUtilities;
import org.project.trunks.mobile.webservices.SoapWS;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.TRowState;

public class GenericListActivity extends GenericActivity {

	static TLogger logger = new TLogger(GenericListActivity.class);
	
	protected MobileUserSession userSession = null;
	protected Bundle bundle = null;
	/**
	 * True only while initList runs, so that values the code writes into inputs do not count as
	 * user edits.
	 */
	protected boolean initializationInProgress;
	/**
	 * Set by setChanged on the first user edit and never cleared here; saveList calls the service
	 * only when it is true.
	 */
	protected boolean hasChanged;
	protected Button	btnSave		= null;
	protected ListView mainlistview = null;
	
	protected String NAMESPACE = null;
	protected String URL = null;
	
	protected String ID_LIST = null;
	/**
	 * List definition and rows from the service; getBaseRow describes each column and getRows
	 * holds the data rows, indexed as in the table.
	 */
	protected SimpleList list = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.generic_list);
			logger.i("<<<< GenericListActivity.onCreate..."); 
			this.userSession = MobileUserSessionManager.getUserSession(); 
	        NAMESPACE		= ApplicationProperties.getProperty("WS_WEBFORM_NAMESPACE"); 
			URL				= SoapWS.getWS_DEFAULT_URL() + "WSWebForm?WSDL";
			bundle = getIntent().getExtras();
			btnSave = (Button) findViewById(R.id.btn_save);
			// Without extras no list is loaded and the table stays empty, but the Save button is
			// still wired and left disabled.
			if (bundle != null) {
				initList();
			}

			gestEvent();
			
			// Save starts disabled even after a load; only setChanged enables it.
			btnSave.setEnabled(false);
		} catch (RuntimeException re) {
			// A RuntimeException caused by a TimeoutException is dropped silently; any other
			// RuntimeException is logged but not shown, while other throwables are logged and
			// shown in an alert.
			if (!(re.getCause() instanceof TimeoutException))
				logger.e("<<<< " + this.getClass().getName() + ".onCreate - RuntimeException",re);
		} catch (Throwable e) {
			logger.e("<<<< GenericListActivity.onCreate - ERROR",e); 
			AlertManager.show(this, "Erreur", e.getMessage());
		}
	}
	
	
	
	protected void initList() throws Throwable {
		
		// The finally block resets this flag whether the build succeeds or throws.
		initializationInProgress = true;
		try {
			ID_LIST = bundle.getString("ID_LIST");
			logger.d("<<<< GenericListActivity.onCreate - ID_LIST = " + ID_LIST);
		
			// Invoque le Web Service
			String METHOD_NAME = "getList_zippedAndBase64encoded";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("id_list", ID_LIST);
			request.addProperty("id_user", userSession.getId_user());
			request.addProperty("login", userSession.getLogin()); 
			SimpleRow params = new SimpleRow();
			userSession.addCustomParams(params);
			request.addSoapObject(params.toSoapObject("params"));
			
			SoapWS ws = new SoapWS();		
			// Blocking SOAP call made on the calling thread; the result is cast straight to
			// SimpleList.
			list = (SimpleList) ws.invokeMethodForObject(request,URL,METHOD_NAME);
			logger.d("<<<< GenericListActivity.onCreate - list.size = " + list.getRows().size());
			
			TextView title = (TextView) findViewById(R.id.list_label);
			if (title != null) {
				title.setText(list.getLabel());
			}
			
			TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
			TableLayout table_footerAdd = (TableLayout) findViewById(R.id.tableLayout_add);
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
				    TableRow.LayoutParams.FILL_PARENT,
				    TableRow.LayoutParams.FILL_PARENT);
			layoutParams.setMargins(2, 2, 2, 2);
			TableRow trAdd = new TableRow(this);
			for (int i = 0; i < list.getRows().size(); i++) {
				// Pour chaque row
				TableRow tr = new TableRow(this);
				
				LinearLayout linearLayout_row  = new LinearLayout(this);
				linearLayout_row.setOrientation(LinearLayout.HORIZONTAL);
				SimpleRow row = list.getRows().get(i);
				// Stores the row's table index, which saveList uses to rebuild the tags of its
				// inputs.
				row.setNrRow(i);
				
				// NRROW
				TextView tv = createTextView(new SimpleField("", ""+(i+1)), "");
				tv.setMinWidth(30);
				tv.setGravity(Gravity.RIGHT);
				
				linearLayout_row.addView(tv);
				
				for (SimpleField field : row.getListFields()) {
					// Display settings come from the base row field with the same id, while the
					// value comes from this row.
					SimpleField baseField = list.getBaseRow().getFieldById(field.getId());
					
					if (baseField.isVisible()) {
						if (baseField.getFieldkind().equals("TEXTFIELD")) {
							EditText textField = createEditText(baseField,"@@"+i);
							// This setText fires the watcher added in createEditText, but
							// setChanged ignores it because initializationInProgress is still
							// true.
							textField.setText(field.getValue());
							linearLayout_row.addView(textField);
						} else if (baseField.getFieldkind().equals("SELECT")) {
							Spinner spinner = createSpinner(baseField,"@@"+i);
							// The spinner starts on the adapter item that holds the row's current
							// value.
							int pos = ArrayUtilities.getIndex(((LOVItemAdapter) spinner.getAdapter()).getItems(), field.getValue());
							spinner.setSelection(pos);
							linearLayout_row.addView(spinner);
						}
					}
				}
				// On ajoute le bouton Supprimer en fin
				ImageButton btnDel = new ImageButton(this);
				btnDel.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
				btnDel.setBackgroundResource(R.drawable.button_gradient);
				btnDel.setImageResource(R.drawable.btn_delete);
				// The tag is the row index; deleteRow parses it back to pick the row out of
				// list.getRows().
				btnDel.setTag(i);
				btnDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String rc = deleteRow(String.valueOf(v.getTag()), list, false);
						if (! StringUtilities.getNString(rc).equals(""))
							AlertManager.show(GenericListActivity.this, "Erreur", rc);
					}
				});				
				linearLayout_row.addView(btnDel);
				
				tr.addView(linearLayout_row);
				table.addView(tr, layoutParams);
			}
			
			//// ROW ADD
			if (table_footerAdd != null) {
				LinearLayout linearLayout_add  = new LinearLayout(this);
				linearLayout_add.setOrientation(LinearLayout.HORIZONTAL);
				TextView tv = createTextView(new SimpleField("", " "), "");
				tv.setMinWidth(30);	
				linearLayout_add.addView(tv);
				// Footer inputs come from the base row, so they start with its values, and their
				// "@@ADD" tag keeps them apart from data rows.
				for (SimpleField field : list.getBaseRow().getListFields()) {
					SimpleField baseField = list.getBaseRow().getFieldById(field.getId());
	
					if (baseField.isVisible()) {
						String cntxt="@@ADD";
						if (baseField.getFieldkind().equals("TEXTFIELD")) {
							EditText textField = createEditText(baseField, cntxt);
							linearLayout_add.addView(textField);
						} else if (baseField.getFieldkind().equals("SELECT")) {
							Spinner spinner = createSpinner(baseField, cntxt);
							linearLayout_add.addView(spinner);
						}
					}
				}
	
				// On ajoute le bouton Add en fin
				ImageButton btnAdd = new ImageButton(this);
				btnAdd.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
				btnAdd.setBackgroundResource(R.drawable.button_gradient);
				btnAdd.setImageResource(R.drawable.btn_add);
				btnAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String rc = insertRow();
						if (! StringUtilities.getNString(rc).equals(""))
							AlertManager.show(GenericListActivity.this, "Erreur", rc);
					}
				});
				linearLayout_add.addView(btnAdd);
				trAdd.addView(linearLayout_add);
				table_footerAdd.addView(trAdd, layoutParams);
			}
		} catch (Throwable e) {
			logger.e("<<<< GenericListActivity.initList - ERROR : " + e.getMessage());
			throw e;
		} finally {
			initializationInProgress = false;
		}
	}
	
	protected void gestEvent() {
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String rc = saveList();
					if (! StringUtilities.getNString(rc).equals(""))
						AlertManager.show(GenericListActivity.this, "Erreur", rc);
				} catch (Throwable e) {
					logger.e("<<<< GenericListActivity [Save].onClick - ERROR",e);
					AlertManager.show(GenericListActivity.this, "Erreur", e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Returns "" on success or when nothing is sent, otherwise a message for the caller to show.
	 * Each visible input's value is copied into its SimpleField, and a row becomes MODIFIED when
	 * any value differs from its initial value. A blank mandatory text field stops the save with a
	 * message naming the field and the 1-based row number; values already copied into earlier rows
	 * stay changed in memory.
	 */
	protected String saveList() {
        
		try {
			if (hasChanged) {
				
				// Invoque le Web Service
				String METHOD_NAME = "saveList";
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				request.addProperty("id_list", ID_LIST);
				request.addProperty("login", MobileUserSessionManager.getUserSession().getLogin());
				
		        SimpleList listToSave = new SimpleList();
		        listToSave.setId(ID_LIST);

		        for (SimpleRow row : list.getRows()) {

					// On lit les donnees de chaque champ
		        	for (int j = 0; j < row.getListFields().size(); j++) {
			        	SimpleField baseField = list.getBaseRow().getListFields().get(j);
			        	SimpleField field = row.getListFields().get(j);
			        	logger.d("<<<<< GenericListActivity.saveList - Field : " + baseField.getId());
		        		if (baseField.isVisible() && baseField.getFieldkind().equals("TEXTFIELD")) {
		    	        	// Rebuilds the tag given in initList, e.g. field id "NAME" on row
		    	        	// index 2 gives "NAME@@2".
		    	        	EditText txt = (EditText) ActivityUtilities.getViewForField(this,baseField.getId()+"@@"+row.getNrRow());
		    	        	if (txt != null) {
		    	        		String val = txt.getText().toString();
			    	        	logger.v("<<<<< GenericListActivity.saveList - value : '" + val + "'");
			    	        	if (baseField.isMandatory() && val.equals("")) {
			    	        		return "La valeur du champ ["+ baseField.getLabel() + "] de la ligne " + (row.getNrRow()+1) +" est obligatoire.";
			    	        	}
			    	        	field.setValue(val);
			    	        	if (!field.getValue().equals(field.getInitialValue()))
			    	        		row.setRowState(TRowState.MODIFIED);
		    	        	} else {
		    	        		logger.w("<<<<< GenericListActivity.saveList - TextField for field["+baseField.getId()+"@@ADD] not found");
		    	        	}
		        		} else if (baseField.isVisible() && baseField.getFieldkind().equals("SELECT")) {
		        			Spinner spinner = (Spinner) ActivityUtilities.getViewForField(this,baseField.getId()+"@@"+row.getNrRow());
		        			if (spinner != null && spinner.getSelectedItem() != null) {
		        				field.setValue(((SimpleLovItem) spinner.getSelectedItem()).getValue());
		        				if (!field.getValue().equals(field.getInitialValue()))
		        					row.setRowState(TRowState.MODIFIED);
		        			}
		        		}
		        	}
		        	
	        		// Only MODIFIED rows are sent, so untouched rows are not written back.
	        		if (row.getRowState().equals(TRowState.MODIFIED))
		        		listToSave.getRows().add(row);
		        }
		        
		        logger.d("<<<<< GenericListActivity.saveList - Number of rows to save : " + listToSave.getRows().size()); 
		        // With no modified rows the service is not called, no reload happens and "" is
		        // returned, so the click seems to do nothing.
		        if (listToSave.getRows().size() > 0) {
					request.addSoapObject(listToSave.toSoapObject("simpleList"));
					SoapWS ws = new SoapWS();		
					SoapPrimitive sp = (SoapPrimitive) ws.invokeMethodPrimitive(request,URL,METHOD_NAME);
					logger.d("<<<< GenericListActivity.saveList - res = " + sp);
					// Reload happens only after the call returns without an exception.
					recreateCustom();
					new ToastManager().showSuccessToast(this, R.string.msg_form_ok_update);
		        }
			}
		} catch(Throwable e) {
			logger.e("<<<< GenericListActivity.saveList - ERROR",e);
			// Any failure, including a service error, becomes a message string for gestEvent to
			// show, instead of being thrown.
			return "Une erreur g\u00e9n\u00e9rale est survenue..." + e.getMessage();
		}
        return "";
    } 
	
	/**
	 * Reads the footer inputs, sends them as one new row to the insertRow service and reloads on
	 * success; returns "" or an error message. Every TEXTFIELD and SELECT base field is looked up,
	 * visible or not; fields with no footer view are skipped, and a blank mandatory text field
	 * stops the insert before any call is made.
	 */
	protected String insertRow() {
        
		try {
			// Invoque le Web Service
			String METHOD_NAME = "insertRow";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("id_list", ID_LIST);
			request.addProperty("login", MobileUserSessionManager.getUserSession().getLogin());
			
			List<SimpleField> listFields = new ArrayList<SimpleField>();
        	
			// On lit les donnees de chaque champ
        	for (SimpleField baseField : list.getBaseRow().getListFields()) {
	        	logger.d("<<<<< GenericListActivity.insertRow - Field : " + baseField.getId());
        		// Text fields give their text, select fields their chosen value.
        		if (baseField.getFieldkind().equals("TEXTFIELD")) {
    	        	EditText txt = (EditText) ActivityUtilities.getViewForField(this,baseField.getId()+"@@ADD");
    	        	if (txt != null) {
    	        		String val = txt.getText().toString();
	    	        	logger.v("<<<<< GenericListActivity.insertRow - value : '" + val + "'");
	    	        	if (baseField.isMandatory() && val.equals("")) {
	    	        		return "La valeur du champ ["+ baseField.getLabel() + "] est obligatoire.";
	    	        	}
	    	        	listFields.add(new SimpleField(baseField.getId(), val));
    	        	} else {
    	        		logger.w("<<<<< GenericListActivity.insertRow - TextField for field["+baseField.getId()+"@@ADD] not found");
    	        	}
        		} else if (baseField.getFieldkind().equals("SELECT")) {
        			Spinner spinner = (Spinner) ActivityUtilities.getViewForField(this,baseField.getId()+"@@ADD");
        			// A missing spinner, or one with nothing selected, leaves its field out of the
        			// row without a warning.
        			if (spinner != null && spinner.getSelectedItem() != null)
        				listFields.add(new SimpleField(baseField.getId(), ((SimpleLovItem) spinner.getSelectedItem()).getValue()));
        		}
	        }	        
	        request.addSoapObject(new SimpleRow(listFields).toSoapObject("simpleRow"));
	        // Rows inserted from this screen are always sent with isDetail false.
	        request.addProperty("isDetail", new Boolean(false));
			
	        SoapWS ws = new SoapWS();		
			SoapPrimitive sp = (SoapPrimitive) ws.invokeMethodPrimitive(request,URL,METHOD_NAME);
			logger.d("<<<< GenericListActivity.insertRow - res = " + sp);
			recreateCustom();
	        new ToastManager().showSuccessToast(this, R.string.msg_form_ok_add);
		} catch(Throwable e) {
			logger.e("<<<< GenericListActivity.insertRow - ERROR",e);
			return getString(R.string.msg_error_occurred) + e.getMessage();
		}
        return "";
    } 
	
	/**
	 * Shows a confirmation dialog and returns "" as soon as it is shown; the returned message
	 * covers only failures in building the dialog. The service call runs later in the Yes handler,
	 * which shows its own errors in an alert; No just closes the dialog.
	 */
	protected String deleteRow(String sNr_row, final SimpleList listToManage, final boolean isDetail) {

		try {
			new AlertDialog.Builder(getActivityContext())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getString(R.string.msg_confirm_title))
			.setMessage(getString(R.string.msg_confirm_delete))
			.setPositiveButton(getString(R.string.msg_confirm_oui), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						try {
							// Invoque le Web Service
							String METHOD_NAME = "deleteRow";
							SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
							request.addProperty("id_list", listToManage.getId());
							request.addProperty("login", MobileUserSessionManager.getUserSession().getLogin());
							// Reverses the String.valueOf applied to the button's Integer tag, so
							// it yields the row index again.
							int nr_row = Integer.parseInt(sNr_row);
			    			logger.d("<<<< GenericListActivity.deleteRow - nr_row = " + nr_row); 
							// Sends the row's in-memory SimpleRow, including any values that
							// saveList has already copied into it.
							request.addSoapObject(((SimpleRow) listToManage.getRows().get(nr_row)).toSoapObject("simpleRow"));
							request.addProperty("isDetail", new Boolean(isDetail));
							
							SoapWS ws = new SoapWS();		
							SoapPrimitive sp = (SoapPrimitive) ws.invokeMethodPrimitive(request,URL,METHOD_NAME);
							logger.d("<<<< GenericListActivity.deleteRow - res = " + sp);		
							// The reload discards any unsaved edits in the other rows.
							recreateCustom();
					        new ToastManager().showSuccessToast(GenericListActivity.this, R.string.msg_form_ok_delete);
				            Toast.makeText(GenericListActivity.this, "Suppression", Toast.LENGTH_SHORT).show();
				            
						} catch(Throwable e) {
							logger.e("<<<< GenericListActivity.deleteRow - ERROR",e);
							AlertManager.show(GenericListActivity.this, "Erreur", e.getMessage());
						}
					}
				})
			.setNegativeButton(getString(R.string.msg_confirm_non),null)
			.show();
		} catch(Throwable e) {
			logger.e("<<<< GenericListActivity.deleteRow - ERROR",e);
			return getString(R.string.msg_error_occurred) + e.getMessage();
		}
        return "";
    } 
	
	protected TextView createTextView(SimpleField baseField, String cntxt) {
		TextView text = (TextView) getLayoutInflater().inflate(R.layout.template_list_label, null);
		// A width is applied only when it is set and not "0"; "120" becomes setWidth(120), a width
		// in pixels.
		if (!StringUtilities.getNString(baseField.getWidth()).equals("") && !baseField.getWidth().equals("0")) text.setWidth(Integer.parseInt(baseField.getWidth()));
		text.setText(baseField.getValue());
		text.setTag(baseField.getId() + cntxt);
		return text;
	}
	
	protected EditText createEditText(SimpleField baseField, String cntxt) {
		EditText textField = (EditText) getLayoutInflater().inflate(R.layout.template_list_textfield, null);
		if (!StringUtilities.getNString(baseField.getWidth()).equals("") && !baseField.getWidth().equals("0")) textField.setWidth(Integer.parseInt(baseField.getWidth()));
		textField.setText(baseField.getValue());
		textField.setTag(baseField.getId() + cntxt);
		// Footer inputs get no watcher, so typing in the add row never enables Save.
		if (!cntxt.equals("@@ADD"))
			textField.addTextChangedListener(new GenericListEditTextWatcher(this,textField));
		textField.setSingleLine();
		return textField;
	}
	
	protected Spinner createSpinner(SimpleField baseField, String cntxt) {
		Spinner spinner = (Spinner) getLayoutInflater().inflate(R.layout.template_list_select, null);
		// The adapter gets its own copy of the base field's value list.
		ArrayList<SimpleLovItem> items =  new ArrayList<SimpleLovItem>(baseField.getValues());
		LOVItemAdapter adapter = new LOVItemAdapter(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setTag(baseField.getId() + cntxt);
		if (!cntxt.equals("@@ADD")) {
			// The first selection is the row's own value; another one is the user's and enables Save.
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// Position shown before this callback, or INVALID_POSITION until the first one
				// arrives.
				int shown = AdapterView.INVALID_POSITION;
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (shown != AdapterView.INVALID_POSITION && position != shown)
						setChanged(parent, "");
					shown = position;
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		return spinner;
	}
	
	/**
	 * newValue is used only for logging, and spinners pass "". Calls made while initList is
	 * building the table are ignored.
	 */
	protected void setChanged(View editText, String newValue) {
		if (!initializationInProgress) {
			logger.d("<<<<< GenericListActivity.setChanged - Field(" + editText.getTag() + ").newValue = '" + newValue + "'");
			hasChanged = true;
			btnSave.setEnabled(true);
		}
	}
	
	/**
	 * Restarts this activity with its starting intent and the same extras, then finishes this one,
	 * so onCreate runs initList again with fresh server data.
	 */
	protected void recreateCustom() {
		Intent starterIntent = getIntent();
		starterIntent.putExtras(bundle);
		startActivityForResult(starterIntent,0);
		finish();
	}
	
	/**
	 * Reports every edit through afterTextChanged to setChanged, including text set by code; the
	 * other two callbacks do nothing.
	 */
	public class GenericListEditTextWatcher implements TextWatcher {
		protected EditText editText;
		protected GenericListActivity activity;
	
		public GenericListEditTextWatcher(GenericListActivity activity, EditText editText) {
			this.activity = activity;
			this.editText = editText;
		}
		@Override
		public void afterTextChanged(Editable s) {
			activity.setChanged(editText, s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
