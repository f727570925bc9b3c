/*
 * Edits one record, or creates one, in a form whose views are found by field name, with data from
 * either a local SQLite view and its base table or a remote SOAP form service. onCreate reads the
 * serialized properties from the intent and picks edit mode when the session holds a current row
 * for the data source. For local forms it also loads column metadata, then calls gestData to fill
 * and watch the views and gestEvent to wire the save button. Edits set hasChanged and enable
 * saving, except while initializationInProgress is true. doSave runs saveItem, which checks
 * mandatory fields, calls the subclass hooks and then either calls saveForm on the service or
 * inserts or updates the base table with audit columns. Subclasses adjust behaviour through
 * customValidations, gestFormItemDataAfterLoad, preSaveItem and postSaveItem.
 */
package org.project.trunks.mobile.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.ksoap2.serialization.SoapObject;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.R;
import org.project.trunks.mobile.SimpleField;
import org.project.trunks.mobile.SimpleForm;
import org.project.trunks.mobile.SimpleLovItem;
import org.project.trunks.mobile.SimpleRow;
import org.project.trunks.mobile.activity.data.FormItemProperties;
import org.project.trunks.mobile.activity.data.ListItemsProperties;
import org.project.trunks.mobile.ksoap.WsUtilities;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.sqlite.GenericDBManager;
import org.project.trunks.mobile.sqlite.SQLiteConnectionManager;
import org.project.trunks.mobile.sqlite.SQLiteManager;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.LOVItemAdapter;
import org.project.trunks.mobile.ui.TEditText;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.mobile.util.ArrayUtilities;
import org.project.trunks.mobile.webservices.SoapWS;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.TRowState;

public class FormItemActivity extends GenericActivity implements AdapterView.OnItemSelectedListener {

	/**
	 * One logger shared by every instance of this activity and its subclasses.
	 */
	static TLogger logger = new TLogger(FormItemActivity.class);

	protected FormItemProperties formItemProperties;
	protected ListItemsProperties listItemsProperties;

	protected SimpleForm form;

	/**
	 * PK field ids passed in the intent; the server-side load path accepts exactly one entry.
	 */
	protected ArrayList<String> lPkFieldId;

	/**
	 * True once the user has edited a field since the last load or save; it drives the back-button
	 * confirmation.
	 */
	protected boolean hasChanged;

	/**
	 * The session's current row for DATA_SOURCE; null means the activity opens in create mode.
	 */
	protected HashMap<String, String> hsFieldCurrentRow = null;

	protected String DATA_SOURCE = null;

	/**
	 * Table that local inserts and updates write to: the view's base table, or DATA_SOURCE itself
	 * when no base table is known.
	 */
	protected String TABLE_NAME = null;

	/**
	 * Primary key value of the item; after a local load with several PK columns it holds the last
	 * one read, and after a save it holds the stored or generated key.
	 */
	protected String valPk = null;

	/**
	 * Filled once in gestData and reused by the local update, so both touch the same row.
	 */
	protected String whereClausePK = "";

	protected ArrayList<String> listFormItemFields;

	/**
	 * Metadata of TABLE_NAME and of DATA_SOURCE; both stay null for server-side forms, and that
	 * null is how gestData and saveItem tell the two modes apart.
	 */
	protected HashMap<String, GenericDBManager.ColumnMetadata> hmColsMetaTABLE_NAME = null;
	protected HashMap<String, GenericDBManager.ColumnMetadata> hmColsMeta = null;

	/**
	 * Values of the loaded item keyed by field id; it stays empty for a new local item.
	 */
	protected HashMap<String, String> hmFormItemData = null;

	protected Button btnSave = null;

	protected boolean isNew = false;

	/**
	 * True only during the first gestData call, so the mandatory-field marker is added to each
	 * label once.
	 */
	protected boolean firstTime = true;

	/** Indicates that initialization process is in progress */
	protected boolean initializationInProgress;

	protected String NAMESPACE = null;

	protected String URL = null;

	/**
	 * Counts selection events per spinner, keyed by the spinner's view id as a string.
	 */
	protected HashMap<String, Integer> hmSpinnerChanged = new HashMap<>();

	public void onCreate(Bundle savedInstanceState) {
		boolean dbmOpened = false;
		GenericDBManager dbm = null;
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle == null) {
				throw new Exception("Bundle is null");
			}

			listItemsProperties = (ListItemsProperties) bundle.getSerializable("LIST_ITEMS_PROPERTIES");

			formItemProperties = (FormItemProperties) bundle.getSerializable("FORM_ITEM_PROPERTIES");

			lPkFieldId = (ArrayList<String>) bundle.getSerializable("LIST_PK_FIELD_ID");

			DATA_SOURCE = formItemProperties.getDataSource();

			super.onCreate(savedInstanceState);

			setContentView(formItemProperties.getActivity_layout());

			logger.i("<<<< FormItemActivity.onCreate...");

			NAMESPACE = ApplicationProperties.getProperty("WS_WEBFORM_NAMESPACE");
			URL = SoapWS.getWS_DEFAULT_URL() + "WSWebForm?WSDL";

			// Edit or create mode depends only on whether the session holds a current row for this
			// data source.
			hsFieldCurrentRow = MobileUserSessionManager.getUserSession().getHsFieldCurrentRow(DATA_SOURCE);
			if (hsFieldCurrentRow != null) {
				isNew = false;
			} else {
				isNew = true;
			}

			logger.i("<<<< FormItemActivity.onCreate - isNew = " + isNew);

			// Local forms load metadata for both the view (to choose fields) and the base table
			// (to know PKs, mandatory columns and audit columns).
			if (!formItemProperties.isServerSide()) {
				GenericDBManager dm = SQLiteConnectionManager.getManager(getActivityContext());
				if (SQLiteManager.getHmViewMetadata().get(DATA_SOURCE) != null) {
					TABLE_NAME = SQLiteManager.getHmViewMetadata().get(DATA_SOURCE).getBaseTable();
				}
				if (StringUtilities.getNString(TABLE_NAME).equals("")) {
					TABLE_NAME = DATA_SOURCE;
				}

				hmColsMeta = dm.getColumnsMetadata(DATA_SOURCE);
				hmColsMetaTABLE_NAME = dm.getColumnsMetadata(TABLE_NAME);
			}

			btnSave = (Button) findViewById(R.id.btn_save);

			// DATA
			gestData();
			// Cleared before events are wired, so a later gestData call from a subclass will not
			// add the mandatory markers again.
			firstTime = false;

			// EVENTS
			gestEvent();

			// The finally block also disables save and clears hasChanged, so anything the
			// listeners recorded during loading is discarded and the form starts unchanged.
			if (btnSave != null) {
				btnSave.setEnabled(false);
			}
		} catch (RuntimeException re) {
			// A RuntimeException caused by a TimeoutException ends onCreate silently; other
			// RuntimeExceptions are only logged, while any other Throwable is also shown in an
			// alert.
			if (re.getCause() instanceof TimeoutException) {
				return;
			}
			logger.e("<<<< " + this.getClass().getName() + ".onCreate - RuntimeException", re);
		} catch (Throwable ex) {
			logger.e("<<<< FormItemActivity.onCreate - ERROR", ex);
			AlertManager.show(FormItemActivity.this, this.getString(R.string.lbl_msg_error), ex.getMessage());
		} finally {
			if (dbmOpened) {
				dbm.close();
			}
			hasChanged = false;
			if (btnSave != null) {
				btnSave.setEnabled(false);
			}
		}
	}

	/**
	 * Only logs the saved ADRHAB value; nothing is restored into the form from it.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		logger.d("<<<< FormItemActivity.onRestoreInstanceState...");
		String s = savedInstanceState.getString("ADRHAB");
		logger.d("<<<< FormItemActivity.onSaveInstanceState - ADRHAB = '" + s + "'");
	}

	/**
	 * Load data into the UI items
	 */
	protected void gestData() {
		logger.d("<<<< FormItemActivity(" + DATA_SOURCE + ").gestData(" + isNew + ")...");

		try {
			// Set so that setText and setSelection calls below do not count as user edits; the
			// finally block always clears it.
			initializationInProgress = true;
			
			listFormItemFields = new ArrayList<>();
			boolean hasAccessRW = true;
			Set<String> keySet;

			// There are four load paths, edit or create crossed with server-side or local, and
			// each one sets keySet, the field names bound to views below.
			if (!isNew) {
				// On charge l'elt dans le form
				if (formItemProperties.isServerSide()) {
					// The thrown exception ends loading and is shown as an error alert by the
					// catch below.
					if (lPkFieldId.size() != 1) {
						throw new Exception("TODO - G\u00e9rer les PK multiples");
					}

					String pkFieldId = lPkFieldId.get(0);
					logger.d("<<<< FormItemActivity(" + DATA_SOURCE + ").gestData - PK FIELD = '" + pkFieldId + "'");
					valPk = hsFieldCurrentRow.get(pkFieldId);
					logger.d("<<<< FormItemActivity(" + DATA_SOURCE + ").gestData - PK VAL = '" + valPk + "'");

					String METHOD_NAME = "getForm";

					// WS getForm
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					request.addProperty("id_form", formItemProperties.getDataSource());
					request.addProperty("pk", valPk);
					request.addProperty("id_user", MobileUserSessionManager.getUserSession().getId_user());
					request.addProperty("login", MobileUserSessionManager.getUserSession().getLogin());

					SimpleRow params = new SimpleRow();
					MobileUserSessionManager.getUserSession().addCustomParams(params);

					request.addSoapObject(params.toSoapObject("params"));

					SoapWS soapWS = new SoapWS();
					SoapObject soForm = soapWS.invokeMethod(request, URL, METHOD_NAME);
					form = WsUtilities.soapObjectToSimpleForm(soForm);

					hmFormItemData = new HashMap<String, String>();
					for (SimpleField field : form.getRow().getListFields()) {
						hmFormItemData.put(field.getId(), field.getValue());
					}

					logger.w("<<<< FormItemActivity(" + DATA_SOURCE + ") - form.isLoadSuccess() ? " + form.isLoadSuccess());
					// If the server could not load the item, the activity falls back to create
					// mode, so the next save is sent with isNew true.
					if (!form.isLoadSuccess()) {
						isNew = true;
					}
				} else {
					GenericDBManager dm = SQLiteConnectionManager.getManager(getActivityContext());

					// Build where clause for primary keys
					for (GenericDBManager.ColumnMetadata colMeta : hmColsMetaTABLE_NAME.values()) {
						if (colMeta.isPk()) {
							valPk = hsFieldCurrentRow.get(colMeta.getName());

							if (!whereClausePK.equals("")) {
								whereClausePK += " AND ";
							}
							// Quotes in the value are doubled for the SQL literal
							whereClausePK += colMeta.getName() + " = '" + String.valueOf(valPk).replace("'", "''") + "'";
						}
					}

					String[] listColumns = dm.getListColumns(DATA_SOURCE);

					// Reads from the view, not the base table; anything but exactly one matching
					// row aborts the load with an error.
					ArrayList<HashMap<String, String>> lData = dm.selectData(DATA_SOURCE, listColumns, whereClausePK);
					if (lData.size() != 1) {
						throw new Exception("Error when retrieving data.");
					}

					hmFormItemData = lData.get(0);
				}

				// Access Management
				hasAccessRW = MobileUserSessionManager.getUserSession().gestFormItemDataAccess(formItemProperties, hmFormItemData);

				keySet = hmFormItemData.keySet();
			} else {
				// Alimente hmFormItemData vide
				hmFormItemData = new HashMap<String, String>();

				if (formItemProperties.isServerSide()) {
					String METHOD_NAME = "getNewForm";

					// WS getNewForm
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					request.addProperty("id_form", formItemProperties.getDataSource());
					request.addProperty("id_user", MobileUserSessionManager.getUserSession().getId_user());
					request.addProperty("login", MobileUserSessionManager.getUserSession().getLogin());

					SimpleRow params = new SimpleRow();
					MobileUserSessionManager.getUserSession().addCustomParams(params);

					request.addSoapObject(params.toSoapObject("params"));

					SoapWS soapWS = new SoapWS();
					SoapObject soForm = soapWS.invokeMethod(request, URL, METHOD_NAME);
					form = WsUtilities.soapObjectToSimpleForm(soForm);

					for (SimpleField field : form.getRow().getListFields()) {
						hmFormItemData.put(field.getId(), field.getValue());
					}

					keySet = hmFormItemData.keySet();
				} else {
					// New local item: fields come from the view's columns, and with hmFormItemData
					// empty every text field is set to an empty string.
					keySet = hmColsMeta.keySet();
				}
			}

			// Traitements après chargement
			gestFormItemDataAfterLoad();

			for (String fieldName : keySet) {
				logger.d("<<<< FormItemActivity(" + DATA_SOURCE + ").gestData [" + fieldName + "]");

				// On ne traite pas les invisibles
				if (!fieldName.startsWith("__")) {
					boolean isMandatory = false;
					boolean isPrimaryKey = false;

					// In local mode a field that is only in the view and not in the base table
					// counts as neither mandatory nor PK.
					if (hmColsMetaTABLE_NAME != null) {
						GenericDBManager.ColumnMetadata colMeta = hmColsMetaTABLE_NAME.get(fieldName);
						if (colMeta != null) {
							isMandatory = colMeta.isMandatory();
							isPrimaryKey = colMeta.isPk();
						}
					} else {
						SimpleField field = form.getRow().getFieldById(fieldName);
						isMandatory = field.isMandatory();
						isPrimaryKey = field.isPrimaryKey();
					}

					// Ajout annotations données obligatoires
					if (isMandatory && firstTime) {
						TextView tv = (TextView) ActivityUtilities.getViewForField(this, "lbl_" + fieldName);
						if (tv != null) {
							ViewParent viewParent = tv.getParent();
							if (viewParent instanceof LinearLayout) {
								LinearLayout ll = (LinearLayout) viewParent;
								TextView tvStar = (TextView) getLayoutInflater().inflate(R.layout.template_annotation_mandatory, null);
								ll.addView(tvStar, 1);
							}
						}
					}

					// Fields without a view of the same name are skipped and left out of
					// listFormItemFields, so saveItem ignores them.
					View view = ActivityUtilities.getViewForField(this, fieldName);

					if (view instanceof TextView) {
						TextView tv = (TextView) view;
						if (tv != null) {
							if (hmFormItemData != null) {
								tv.setText(StringUtilities.getNString(hmFormItemData.get(fieldName)));
							}
							tv.setTag(fieldName);

							if (tv instanceof EditText) {
								// A new watcher is attached on every gestData call; its events are
								// ignored while initializationInProgress is true.
								tv.addTextChangedListener(new FormItemTextWatcher(FormItemActivity.this, (EditText) tv));
							}

							listFormItemFields.add(fieldName);

							if (!hasAccessRW && (tv instanceof TEditText)) {
								((TEditText) tv).setReadonly();
							}

							// Gestion des modifs possible ou pas.
							if (isPrimaryKey && !this.isNew && (tv instanceof TEditText)) {
								((TEditText) tv).setReadonly();
							}
						}
					} else if (view instanceof Spinner) {
						Spinner sp = (Spinner) view;
						if (sp != null) {
							sp.setTag(fieldName);

							// Only spinners that already have an LOVItemAdapter get the stored
							// value selected; their existing listener is then called by hand with
							// the new position.
							if (!isNew) {
								if (sp.getAdapter() != null) {
									int pos = ArrayUtilities.getIndex(((LOVItemAdapter) sp.getAdapter()).getItems(), hmFormItemData.get(fieldName));
									sp.setSelection(pos);
									
									if (sp.getOnItemSelectedListener() != null) {
										sp.getOnItemSelectedListener().onItemSelected(sp, null, pos, -1);
									}
								}
							}

							// The activity becomes the listener only when none is set;
							// genericOnChangedSpinnerValue ignores each spinner's first selection
							// event.
							if (sp.getOnItemSelectedListener() == null) {
								sp.setOnItemSelectedListener(FormItemActivity.this);
							}

							listFormItemFields.add(fieldName);

							if (!hasAccessRW) {
								sp.setEnabled(false);
								sp.setClickable(false);
							}
						}
					}
				}
			}

			if (!hasAccessRW) {
				this.btnSave.setVisibility(View.GONE);
			}
		} catch (Throwable ex) {
			// A load error is shown in an alert but the activity stays open with whatever was
			// bound so far.
			logger.e("<<<< FormItemActivity(" + DATA_SOURCE + ").loadData - ERROR", ex);
			AlertManager.show(FormItemActivity.this, FormItemActivity.this.getString(R.string.lbl_msg_error), ex.getMessage());
		} finally {
			initializationInProgress = false;
		}
	}

	protected void gestEvent() {
		// Without a save button the form cannot be saved through the UI.
		if (btnSave != null) {
			btnSave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doSave();
				}
			});
		}
	}

	/**
	 * Save item
	 */
	protected void doSave() {
		// A non-empty message from saveItem leaves the mode unchanged; a successful insert
		// switches to edit mode before saveAfterInsert closes the activity.
		try {
			String rc = saveItem();
			if (!StringUtilities.getNString(rc).equals("")) {
				AlertManager.show(FormItemActivity.this, FormItemActivity.this.getString(R.string.lbl_msg_error), rc);
			} else if (isNew) {
				isNew = false;
				saveAfterInsert();
			} else {
				saveAfterUpdate();
			}
		} catch (Throwable e) {
			logger.e("<<<< FormItemActivity [Save].onClick - ERROR", e);
			AlertManager.show(FormItemActivity.this, FormItemActivity.this.getString(R.string.lbl_msg_error), e.getMessage());
		}
	}

	protected void saveAfterInsert() {
		ToastManager tm = new ToastManager();
		tm.showSuccessToast(FormItemActivity.this, R.string.msg_form_ok_add);
		logger.d("<<<< FormItemActivity [Save].onClick - valPk = '" + valPk + "'");
		
		// Returns the stored or generated key to the caller under VAL_PK with RESULT_OK.
		Intent data = new Intent();
		data.putExtra("VAL_PK", valPk);
		setResult(RESULT_OK, data);
		
		finish();
	}

	/**
	 * After an update the activity stays open for further edits.
	 */
	protected void saveAfterUpdate() {
		ToastManager tm = new ToastManager();
		tm.showSuccessToast(FormItemActivity.this, R.string.msg_form_ok_update);
	}

	/**
	 * Saves data
	 * 
	 * @return a String error message if any issue, null otherwise
	 */
	protected String saveItem() throws Throwable {
		String rc = null;

		try {
			logger.d("<<<<< FormItemActivity.saveItem...");

			GenericDBManager dm = SQLiteConnectionManager.getManager(FormItemActivity.this);
			ContentValues values = new ContentValues();

			// Reads each bound field from the screen: text from a TextView, or the value of the
			// selected SimpleLovItem for a Spinner; any other view type aborts the save.
			for (String fieldName : listFormItemFields) {
				View view = ActivityUtilities.getViewForField(FormItemActivity.this, fieldName);
				String value = null;
				if (view instanceof TextView) {
					TextView tx = (TextView) view;
					value = tx.getText().toString();
				} else if (view instanceof Spinner) {
					Spinner sp = (Spinner) view;
					value = ((SimpleLovItem) sp.getSelectedItem()).getValue();
				} else {
					throw new Exception("This component (" + view.toString() + ") is not managed");
				}

				boolean isMandatory = false;
				if (hmColsMetaTABLE_NAME != null) {
					GenericDBManager.ColumnMetadata colMeta = hmColsMetaTABLE_NAME.get(fieldName);
					if (colMeta != null) {
						isMandatory = colMeta.isMandatory();
					}
				} else {
					SimpleField field = form.getRow().getFieldById(fieldName);
					isMandatory = field.isMandatory();
				}

				// Stops at the first empty mandatory field; its label "Name :" becomes "Name"
				// after trimming and stripping the trailing colon, and is put into the message.
				if (isMandatory && value.equals("")) {
					// Get label
					String fieldLabel = fieldName;
					TextView tv = (TextView) ActivityUtilities.getViewForField(this, "lbl_" + fieldName);
					if (tv != null) {
						fieldLabel = tv.getText().toString().trim();
						fieldLabel = StringUtilities.rtrim(fieldLabel, ':').trim();
					}
					rc = StringUtilities.replaceParametersInExpression(getString(R.string.msg_vali_form_value_mandatory), new String[] { fieldLabel });
					return rc;
				}

				// The form gets the raw value, an empty string included, before empty strings
				// become null for the database.
				if (form != null) {
					SimpleField field = form.getRow().getFieldById(fieldName);
					field.setValue(value);
				}

				if (value.equals("")) {
					value = null;
				}

				// Only base-table columns go into values, so view-only columns are dropped; for
				// server-side forms values stays empty.
				if (hmColsMetaTABLE_NAME != null && hmColsMetaTABLE_NAME.containsKey(fieldName)) {
					values.put(fieldName, value);
				}
			}

			// Ici, on peut ajouter une validation customisée
			rc = customValidations();
			if (rc == null) {
				preSaveItem(values);

				if (formItemProperties.isServerSide()) {
					String METHOD_NAME = "saveForm";

					// WS saveForm
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					request.addSoapObject(form.toSoapObject("form"));
					request.addProperty("login", MobileUserSessionManager.getUserSession().getLogin());
					request.addProperty("isNew", new Boolean(isNew));

					SoapWS soapWS = new SoapWS();
					SoapObject soForm = soapWS.invokeMethod(request, URL, METHOD_NAME);
					form = WsUtilities.soapObjectToSimpleForm(soForm);

					// TODO - Take into account all PKs
					String pkFieldName = form.getPk_fields()[0];
					valPk = form.getRow().getFieldById(pkFieldName).getValue();
					logger.d("<<<<< FormItemActivity.saveItem : OK - PK(" + pkFieldName + ") => '" + valPk + "'");

					activityManager.postSaveItem(form);
				} else {
					if (isNew) {
						// Audit data
						if (hmColsMetaTABLE_NAME.get("USRCRE") != null) {
							values.put("USRCRE", MobileUserSessionManager.getUserSession().getLogin());
						}
						if (hmColsMetaTABLE_NAME.get("DATCRE") != null) {
							values.put("DATCRE", DateUtil.completeDateToString(new Date()));
						}

						if (hmColsMetaTABLE_NAME.get("SYNC_STATUS") != null) {
							values.put("SYNC_STATUS", TRowState.NEW);
						}

						// An empty PK column gets a value from getUniqueTime with its first
						// character and last three removed, and that value becomes valPk.
						for (GenericDBManager.ColumnMetadata colMeta : hmColsMetaTABLE_NAME.values()) {
							if (colMeta.isPk()) {
								valPk = (String) values.get(colMeta.getName());
								if (StringUtilities.getNString(valPk).equals("")) {
									valPk = (new DateUtil()).getUniqueTime();

									// On enlève le premier et les 3 derniers
									// caractères
									valPk = valPk.substring(1, valPk.length() - 3);
									values.put(colMeta.getName(), valPk);
								}
							}
						}

						dm.insert(TABLE_NAME, values);
					} else {
						// Audit data
						if (hmColsMetaTABLE_NAME.get("USRMOD") != null) {
							values.put("USRMOD", MobileUserSessionManager.getUserSession().getLogin());
						}
						if (hmColsMetaTABLE_NAME.get("DATMOD") != null) {
							values.put("DATMOD", DateUtil.completeDateToString(new Date()));
						}

						if (hmColsMetaTABLE_NAME.get("SYNC_STATUS") != null) {
							// A row still marked NEW keeps that status on update, so items not yet
							// synced are later sent as inserts.
							if (!StringUtilities.getNString(hmFormItemData.get("SYNC_STATUS")).equalsIgnoreCase(TRowState.NEW)) {
								values.put("SYNC_STATUS", TRowState.MODIFIED);
							}
						}

						dm.update(TABLE_NAME, values, whereClausePK);
					}

					// Called after each local insert or update; server-side saves never reach it.
					dm.updateDataToSendStatus(TABLE_NAME, "R");
				}

				// Clearing the change state disables save until the next edit; postSaveItem runs
				// only after a successful write.
				hasChanged = false;
				btnSave.setEnabled(false);

				postSaveItem(values);
			}
		} catch (Throwable t) {
			logger.e("<<<< FormItemActivity - saveItem error ", t);
			String msgerror = this.getString(R.string.msg_error_occurred) + t.getMessage();
			if (StringUtilities.getNString(t.getMessage()).contains("constraint failed")) {
				if (isNew) {
					msgerror = this.getString(R.string.msg_error_constraint_insert);
				} else {
					msgerror = this.getString(R.string.msg_error_constraint_update);
				}
			}

			rc = msgerror;
		}

		return rc;
	}

	/**
	 * method intended to be overriden
	 * 
	 * @return a String error message if any issue, null otherwise
	 */
	protected String customValidations() {
		// The default accepts every item; a non-null return is shown as the error and cancels the
		// save.
		return null;
	}

	/**
	 * Method intended to be overriden
	 */
	protected void gestFormItemDataAfterLoad() {
	}

	/**
	 * Method intended to be overriden
	 * 
	 * @param contentValues
	 */
	protected void preSaveItem(ContentValues contentValues) {

	}

	/**
	 * Method intended to be overriden
	 * 
	 * @param contentValues
	 */
	protected void postSaveItem(ContentValues contentValues) {

	}

	/**
	 * Sets component as changed
	 * 
	 * @param component
	 * @param newValue
	 */
	protected void setChanged(View component, String newValue) {
		// No change if initialization is in progress
		if (!initializationInProgress) {
			// Every edit outside initialization marks the form dirty and enables save.
			hasChanged = true;
			if (btnSave != null) {
				btnSave.setEnabled(true);
			}
		}
	}

	/**
	 * Intercepts press on back button
	 */
	public void onBackPressed() {
		logger.d("<<<< FormItemActivity.onBackPressed...");
		// Asks for confirmation only with unsaved changes and a visible save button, so read-only
		// forms, whose save button is hidden, close without a prompt.
		if (hasChanged && (btnSave != null) && (btnSave.getVisibility() == View.VISIBLE)) {
			new AlertDialog.Builder(getActivityContext()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.msg_confirm_title_back)).setMessage(getString(R.string.msg_confirm_back)).setPositiveButton(getString(R.string.msg_confirm_back_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Calls the superclass directly so the confirmed back press skips this
					// override's check.
					FormItemActivity.super.onBackPressed();
				}
			}).setNegativeButton(getString(R.string.msg_confirm_back_cancel), null).show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Delegates spinner selections to genericOnChangedSpinnerValue
	 */
	public void onItemSelected(AdapterView<?> adapterView, View component, int idxSel, long l) {
		// The cast holds because this listener is only set on spinners in gestData.
		genericOnChangedSpinnerValue((Spinner) adapterView);
	}

	public void onNothingSelected(AdapterView<?> adapterView) {
		// Do nothing
	}

	/**
	 * Ignores the first selection of each spinner and marks the form as
	 * changed on the following ones, counting them in hmSpinnerChanged
	 * 
	 * @param spinner
	 * @return the number of selections counted for this spinner
	 */
	public int genericOnChangedSpinnerValue(Spinner spinner) {
		logger.d("********* genericOnChangedSpinnerValue ((Spinner)" + spinner.getTag() + ") - position = " + spinner.getSelectedItemPosition() + " / " + hmSpinnerChanged.containsKey("" + spinner.getId()));

		// The first event for a spinner id records 0 without marking a change; each later one
		// marks the form changed and adds one, so the second selection returns 1.
		if (hmSpinnerChanged.containsKey("" + spinner.getId())) {
			setChanged(spinner, "");

			hmSpinnerChanged.put("" + spinner.getId(), hmSpinnerChanged.get("" + spinner.getId()) + 1);
		} else {
			hmSpinnerChanged.put("" + spinner.getId(), new Integer(0));
		}

		return hmSpinnerChanged.get("" + spinner.getId());
	}

	/* Listeners classes */

	/**
	 * TextWatcher which calls setChanged function
	 *
	 */
	public class FormItemTextWatcher implements TextWatcher {

		protected FormItemActivity activity;

		protected EditText editText;

		public FormItemTextWatcher(FormItemActivity activity, EditText editText) {
			super();
			this.activity = activity;
			this.editText = editText;
		}

		/**
		 * Each text change is forwarded, and setChanged decides whether it counts.
		 */
		public void afterTextChanged(Editable s) {
			activity.setChanged(editText, s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Do nothing
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Do nothing
		}
	}

	/*
	 * Methodes utilitaires
	 */

	/**
	 * Initialise le spinner par une requête sur un datasource
	 * 
	 * @param id
	 *            Id du Spinner dans XML
	 * @param dataSource
	 *            Datasource dans la base sqlLite
	 * @param valueField
	 *            Champ pour la value
	 * @param labelField
	 *            Champ pour le libellé
	 * @param whereClause
	 *            Eventuellement, where clause sont utilisé
	 * @param orderByClause
	 *            Eventuellement, orderBy clause sont utilisé
	 * @param dbm
	 *            Le GenericDBM manager déjà instancié
	 */
	protected Spinner setSpinnerLOV(int id, String dataSource, String valueField, String labelField, String whereClause, String orderByClause, GenericDBManager dbm) throws Throwable {
		// gestData preselects only spinners that already have an adapter, so this is meant to run
		// before it; a null dbm makes it fetch a manager itself.
		GenericDBManager manager = dbm == null ? SQLiteConnectionManager.getManager(FormItemActivity.this) : dbm;
		Spinner spinner = (Spinner) findViewById(id);
		ArrayList<SimpleLovItem> items = manager.selectData(dataSource, valueField, labelField, whereClause, orderByClause);
		LOVItemAdapter adapter = new LOVItemAdapter(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		return spinner;
	}

	/**
	 * Create a bundle to call formItem
	 *
	 * @param id_form
	 * @param layout
	 * @param pk_field
	 * @param pk_val
	 * @return the bundle holding the form properties and the PK field list
	 */
	public Bundle createFormBundle(String id_form, int layout, String pk_field, String pk_val) {
		Bundle bundle = new Bundle();

		// Builds a bundle for a server-side form and stores the PK value as the session's current
		// row for id_form, so the form opens in edit mode.
		FormItemProperties formItemProperties = new FormItemProperties(id_form, layout, true);
		formItemProperties.setServerSide(true);

		bundle.putSerializable("FORM_ITEM_PROPERTIES", formItemProperties);

		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(pk_field, pk_val);
		MobileUserSessionManager.getUserSession().setHsFieldCurrentRow(id_form, hm);

		// A single PK field matches the single-PK rule of the server-side load; no
		// LIST_ITEMS_PROPERTIES is added, so the opened activity gets null for
		// listItemsProperties.
		ArrayList<String> lPkFieldId = new ArrayList<String>();
		lPkFieldId.add(pk_field);
		bundle.putSerializable("LIST_PK_FIELD_ID", lPkFieldId);

		return bundle;
	}
}
