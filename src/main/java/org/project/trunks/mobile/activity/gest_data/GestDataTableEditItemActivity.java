/*
 * Builds an edit form for the row held in the session's itemToTreat, with a label and a text field
 * for each column whose key does not start with "__". onCreate lays out the rows while
 * initializationInProgress is true, then wires the save button and leaves it disabled. Each
 * field's watcher calls setChanged, which enables save once the user edits. saveItem checks
 * mandatory columns against the table metadata, turns empty text into null, updates the row by
 * rowid and disables save again. Fields are found again through their tag, which is the column
 * name.
 */
package org.project.trunks.mobile.activity.gest_data;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.GenericStackedActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.sqlite.GenericDBManager;
import org.project.trunks.mobile.sqlite.SQLiteConnectionManager;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.utilities.StringUtilities;

public class GestDataTableEditItemActivity extends GenericStackedActivity
{
    /**
     * The logger is tagged with the list activity's class, so entries from both screens share one
     * tag.
     */
    static TLogger logger = new TLogger(GestDataTableActivity.class);

    /**
     * Same "GEST_DATA" session row the list screen reads; only TABLE_NAME and LABEL are used here.
     */
    HashMap<String, String> hsFieldCurrentRow = null;

    private String TABLE_NAME = null;

    /** Item to treat click (Edit) */
    private HashMap<String, String> itemToTreat = null;

    /** Save button */
    protected Button btnSave = null;

    /** Has changed ? */
    protected boolean hasChanged;

    /** Form initialization in progress ? */
    protected boolean initializationInProgress;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        GenericDBManager dbm = null;
        boolean closeDbm = false;

        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gest_data_table_edit_item_activity);
            logger.i("<<<< GestDataTableEditItemActivity.onCreate...");

            // ==== Get current field item ====
            hsFieldCurrentRow = MobileUserSessionManager.getUserSession().getHsFieldCurrentRow("GEST_DATA");
            // The table name is used both for the header and for the metadata lookup and update in
            // saveItem.
            TABLE_NAME = hsFieldCurrentRow.get("TABLE_NAME");
            final String LABEL = hsFieldCurrentRow.get("LABEL");

            // ==== Data to edit ====
            itemToTreat = MobileUserSessionManager.getUserSession().getItemToTreat();
            btnSave = (Button) findViewById(R.id.btn_save);

            final TextView tv = (TextView) findViewById(R.id.lbl_TABLE_NAME);
            tv.setText(TABLE_NAME + " ");

            final TextView tv1 = (TextView) findViewById(R.id.lbl_LABEL);
            tv1.setText(LABEL);

            // While true, setChanged ignores text changes, so building the form cannot enable
            // save.
            initializationInProgress = true;

            final TableLayout table = (TableLayout) findViewById(R.id.maintable);

            final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
            // Margins are set once and shared by every row added below.
            layoutParams.setMargins(2, 2, 2, 2);

            TextView labelTextView = null;
            EditText valText = null;
            TableRow tr = null;
            String value = null;

            // ==== Display Data To Edit ====
            for (final String fieldName : itemToTreat.keySet())
            {
                // Internal field, ignore
                if (fieldName.startsWith("__"))
                {
                    // Keys starting with "__", such as __ROWID__, are internal and get no field;
                    // saveItem skips the same keys, so both loops cover identical columns.
                    continue;
                }

                // Each field starts with the row's current value for that column.
                value = StringUtilities.getNString(itemToTreat.get(fieldName));

                // ================================
                // Label
                // ================================
                labelTextView = createTextView(fieldName);

                // ================================
                // Zone text
                // ================================
                valText = createEditText(fieldName, value);

                // Creation de la ligne
                tr = new TableRow(this);
                tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                // Ajout des zones text
                tr.addView(labelTextView);
                tr.addView(valText);

                // Ajout de la ligne
                table.addView(tr, layoutParams);
            }

            // Cleared once all fields exist, so from here on any text change marks the form
            // changed.
            initializationInProgress = false;

            // ==== GestEvent ====
            gestEvent();

            // Save starts disabled; only a user edit through setChanged enables it.
            btnSave.setEnabled(false);
        }
        catch (final RuntimeException re)
        {
            // A RuntimeException caused by a TimeoutException is ignored silently
            if (!(re.getCause() instanceof TimeoutException))
            {
                // Other RuntimeExceptions are logged without an alert, unlike the Throwable branch
                // below.
                logger.e("<<<< " + getClass().getName() + ".onCreate - RuntimeException", re);
            }
        }
        catch (final Throwable ex)
        {
            logger.e("<<<< GestDataTableEditItemActivity.onCreate - ERROR", ex);
            AlertManager.show(this, "Erreur", ex.getMessage());
        }
        finally
        {
            if (closeDbm)
            {
                dbm.close();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        logger.d("<<<< GestDataTableActivity.onBackPressed...");
        // super.onBackPressed is not called; closing is left to the base class.
        this.closeLastActivity();
    }

    protected TextView createTextView(final String fieldName)
    {
        final TextView text = (TextView) getLayoutInflater().inflate(R.layout.template_form_label, null);

        if (MobileUserSessionManager.getUserSession().isTablet())
        {
            // setMaxWidth takes pixels: 250 on tablets, 150 otherwise.
            text.setMaxWidth(250);
        }
        else
        {
            text.setMaxWidth(150);
        }

        // Set label
        text.setText(fieldName + " : ");

        // The "lbl" prefix keeps the label's tag distinct from the field's tag, which is the bare
        // column name that saveItem looks up.
        text.setTag("lbl" + fieldName);

        return text;
    }

    protected EditText createEditText(final String fieldName, final String value)
    {
        final EditText textField = (EditText) getLayoutInflater().inflate(R.layout.template_form_textfield, null);

        if (MobileUserSessionManager.getUserSession().isTablet())
        {
            // Field width in pixels: 450 on tablets, 250 otherwise.
            textField.setMaxWidth(450);
        }
        else
        {
            textField.setMaxWidth(250);
        }

        textField.setText(value);
        textField.setTag(fieldName);
        // The watcher is added after setText, so the initial value is not reported as a change.
        textField.addTextChangedListener(new GestDataTableEditItemEditTextWatcher(GestDataTableEditItemActivity.this, textField));

        return textField;
    }

    protected void gestEvent()
    {
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                try
                {
                    // A non-empty return is a validation message; null or empty means the update
                    // ran.
                    final String rc = saveItem();

                    if (!StringUtilities.getNString(rc).equals(""))
                    {
                        AlertManager.show(GestDataTableEditItemActivity.this, "Erreur", rc);
                    }
                    else
                    {
                        new ToastManager().showSuccessToast(GestDataTableEditItemActivity.this, R.string.msg_form_ok_update);
                    }
                }
                catch (final Throwable e)
                {
                    logger.e("<<<< GenericListActivity [Save].onClick - ERROR", e);
                    AlertManager.show(GestDataTableEditItemActivity.this, "Erreur", e.getMessage());
                }
            }
        });

    }

    /**
     * Column metadata is re-read on every save; the method returns null on success or the message
     * for the first empty mandatory column.
     */
    protected String saveItem() throws Throwable
    {
        logger.d("<<<<< GestDataTableEditItemActivity.saveItem...");
        final String rc = null;

        final GenericDBManager dm = SQLiteConnectionManager.getManager(GestDataTableEditItemActivity.this);
        final HashMap<String, GenericDBManager.ColumnMetadata> hmColsMeta = dm.getColumnsMetadata(TABLE_NAME);

        final ContentValues values = new ContentValues();

        // ==== Get Values ====
        for (final String fieldName : itemToTreat.keySet())
        {
            // Internal field, ignore
            if (fieldName.startsWith("__"))
            {
                continue;
            }

            // The field is looked up by column name, the tag createEditText gave it.
            final TextView tx = (TextView) ActivityUtilities.getViewForField(this, fieldName);
            String value = tx.getText().toString();
            // Every non-internal key needs a metadata entry; a missing one makes the next line
            // throw, and the save handler reports it as an error.
            final GenericDBManager.ColumnMetadata colMeta = hmColsMeta.get(fieldName);

            // Mandatory
            if (colMeta.isMandatory() && value.equals(""))
            {
                final String s = StringUtilities.replaceParametersInExpression(getString(R.string.msg_vali_form_value_mandatory), new String[] { fieldName });
                // The first empty mandatory column stops the save with nothing written; an empty
                // NAME column puts "NAME" into the message.
                return s;
            }

            if (value.equals(""))
            {
                // Empty text is stored as SQL NULL rather than an empty string.
                value = null;
            }

            values.put(fieldName, value);
        }

        // Every non-internal column is written whether changed or not, matched on the rowid kept
        // under __ROWID__.
        dm.update(TABLE_NAME, values, "rowid = '" + itemToTreat.get("__ROWID__") + "'");

        hasChanged = false;
        // Save is disabled again until the next edit; a failed validation returns earlier and
        // leaves it enabled.
        btnSave.setEnabled(false);

        return rc;
    }

    protected void setChanged(final EditText editText, final String newValue)
    {
        // Changes fired while the form is being built are ignored; afterwards the first change
        // enables save.
        if (!initializationInProgress)
        {
            hasChanged = true;
            btnSave.setEnabled(true);
        }
    }

    public class GestDataTableEditItemEditTextWatcher implements TextWatcher
    {

        protected GestDataTableEditItemActivity activity;
        protected EditText editText;

        public GestDataTableEditItemEditTextWatcher(final GestDataTableEditItemActivity activity, final EditText editText)
        {
            super();
            this.activity = activity;
            this.editText = editText;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
         * int, int, int)
         */
        @Override
        public void beforeTextChanged(final CharSequence text, final int start, final int count, final int after)
        {
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.text.TextWatcher#afterTextChanged(android.text.Editable)
         */
        @Override
        public void afterTextChanged(final Editable s)
        {
            // Every edit of any length, including one that restores the original text, counts as a
            // change.
            activity.setChanged(editText, s.toString());
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
         * int, int)
         */
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
        {
        }
    }
}
