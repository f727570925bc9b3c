/*
 * Lists the rows of the table or view named in the session's "GEST_DATA" row. Edit and delete
 * buttons appear only when sqlite_master reports the object as a table. onCreate reads the session
 * row and calls loadData, which shows a waiting dialog and runs SpecificAsyncTask. That task
 * queries in the background, then binds the adapter and header labels on the UI thread. search
 * stores a where clause and parameters in fields that the next task reads, and editItem and
 * deleteItem act on rows by rowid and lead back to a reload.
 */
package org.project.trunks.mobile.activity.gest_data;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.GenericStackedActivity;
import org.project.trunks.mobile.activity.GenericTabActivity;
import org.project.trunks.mobile.activity.IListViewButtonClickListener;
import org.project.trunks.mobile.activity.ListItemsActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.sqlite.GenericDBManager;
import org.project.trunks.mobile.sqlite.SQLiteConnectionManager;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.ListViewPostAction;
import org.project.trunks.mobile.ui.TableItemAdapter;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.utilities.StringUtilities;

public class GestDataTableActivity extends GenericStackedActivity implements IListViewButtonClickListener
{
    static TLogger logger = new TLogger(GestDataTableActivity.class);

    /**
     * Session map for the managed table; TABLE_NAME, LABEL and COUNT are read from it, and its
     * COUNT entry is rewritten after each delete so the header shows the new value.
     */
    HashMap<String, String> hsFieldCurrentRow = null;

    /**
     * Assigned only in onCreate and concatenated directly into SQL by the background task, search
     * and delete.
     */
    private String TABLE_NAME = null;

    /** ListView reference */
    private ListView mainlistview = null;

    /**
     * Extras of the launching intent; null when it had none, in which case editItem forwards no
     * context values.
     */
    private Bundle activityBundle;

    /** Item to treat click (Edit, Delete) */
    private HashMap<String, String> itemToTreat = null;

    /** metadata fields */
    protected Set<String> search_metadata_fields = null;

    /** Keyword to filter data */
    protected String search_keyword = "";

    /** SQL where clause of the current search */
    protected String searchCompleteWhereClause = null;

    /** Strict search param */
    protected String[] searchParams = null;

    /** Search in complete item */
    protected String sListColumnsConcat = "";

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gest_data_table_activity);
            logger.i("<<<< GestDataTableActivity.onCreate...");
            progressDialogTitle = getString(R.string.msg_progress_dialog_title);
            progressDialogMessage = getString(R.string.msg_progress_msg_data);
            activityBundle = getIntent().getExtras();

            // ==== Get current field item ====
            hsFieldCurrentRow = MobileUserSessionManager.getUserSession().getHsFieldCurrentRow("GEST_DATA");
            // TABLE_NAME is fixed for the activity's life; every later load, search and delete
            // works on this one object.
            TABLE_NAME = hsFieldCurrentRow.get("TABLE_NAME");

            mainlistview = (ListView) findViewById(R.id.mainlistview);
            // Tapping a row body, as opposed to its buttons, only records the row's position and
            // data in the session; it opens no screen.
            mainlistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                /*
                 * (non-Javadoc)
                 *
                 * @see android.widget.AdapterView.OnItemClickListener#
                 * onItemClick(android.widget.AdapterView, android.view.View,
                 * int, long)
                 */
                @Override
                public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id)
                {
                    try
                    {
                        logger.d("<<<< GestDataTableActivity.onCreate - onItemClick - position = " + position);
                        MobileUserSessionManager.getUserSession().setNr_row(position);
                        // The adapter items are HashMaps of column name to string value, so the
                        // unchecked cast matches what TableItemAdapter receives.
                        MobileUserSessionManager.getUserSession().setItemToTreat((HashMap<String, String>) mainlistview.getItemAtPosition(position));
                    }
                    catch (final Exception ex)
                    {
                        logger.e("<<<< GestDataTableActivity.onCreate - onItemClick - ERROR", ex);
                        AlertManager.show(v.getContext(), "Erreur", ex.getMessage());
                    }
                }
            });

            // Loading is asynchronous, so onCreate returns before the list is filled.
            loadData();
        }
        catch (final RuntimeException re)
        {
            // A RuntimeException caused by a TimeoutException is ignored silently
            if (!(re.getCause() instanceof TimeoutException))
            {
                // Other RuntimeExceptions are logged but, unlike the Throwable branch below, show
                // no alert.
                logger.e("<<<< " + getClass().getName() + ".onCreate - RuntimeException", re);
            }
        }
        catch (final Throwable ex)
        {
            logger.e("<<<< GestDataTableActivity.onCreate - ERROR", ex);
            AlertManager.show(this, "Erreur", ex.getMessage());
        }
    }

    /**
     * Shows the progress dialog and reloads the data in background
     */
    private void loadData() throws Throwable
    {
        // Each call starts a new task and nothing cancels one already running, so overlapping
        // loads can occur and the last to finish sets the adapter.
        MobileUserSessionManager.getUserSession().showProgressDialogWaiting(this);

        final SpecificAsyncTask asyncTask = new SpecificAsyncTask();
        asyncTask.execute();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        logger.d("<<<< GestDataTableActivity.onActivityResult >>>>");
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            // Any returning child activity triggers a reload whatever its requestCode or
            // resultCode, so changes saved in the edit screen show up in the list.
            loadData();
        }
        catch (final Throwable e)
        {
            logger.e("<<<< GestDataTableActivity.onActivityResult - ERROR", e);
            AlertManager.show(this, "Erreur.onActivityResult", e.getMessage());
        }
    }

    @Override
    public void onBackPressed()
    {
        logger.d("<<<< GestDataTableActivity.onBackPressed...");
        // super.onBackPressed is not called; closing this stacked screen is left to
        // closeLastActivity of the base class.
        this.closeLastActivity();
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    private class SpecificAsyncTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Built in doInBackground and read in onPostExecute; stays null if loading fails, which
         * leaves the list with no adapter.
         */
        private TableItemAdapter adapter = null;

        /**
         * Operation in background thread
         */
        @Override
        protected Void doInBackground(final Void... params)
        {
            logger.i("<<<< SpecificAsyncTask.doInBackground...");
            GenericDBManager dbm = null;
            String objectType = null;

            try
            {
                // A connection is opened for this task only and closed in the finally block,
                // whether or not the query succeeds.
                dbm = SQLiteConnectionManager.getManager(getActivityContext());
                dbm.open();

                // ==== Get Data ====
                logger.d("<<<< GestDataTableActivity.onCreate - TABLE_NAME = '" + TABLE_NAME + "'");

                // Object Type
                objectType = dbm.selectSingleValue("select type from sqlite_master where name = '" + TABLE_NAME + "'");

                // searchCompleteWhereClause and searchParams come from the last search; both are
                // null before any search, so all rows are selected.
                final ArrayList<HashMap<String, String>> listItem = dbm.selectData(TABLE_NAME, null, searchCompleteWhereClause, null, searchParams);

                logger.d("<<<< GestDataTableActivity.onCreate - [" + TABLE_NAME + "].count = " + listItem.size());

                // ============================
                // Set the adapter on the data
                // ============================
                if (StringUtilities.getNString(objectType).equalsIgnoreCase("table"))
                {
                    adapter = new TableItemAdapter(getActivityContext(), R.layout.gest_data_table_item, listItem);
                    // The activity itself is the listener; button clicks come back to
                    // onClickListViewButton with the row position.
                    adapter.addButtonClickListener(R.id.btn_edit_item, GestDataTableActivity.this);
                    adapter.addButtonClickListener(R.id.btn_delete_item, GestDataTableActivity.this);
                }
                else
                {
                    // Read-only layout for objects which are not tables
                    adapter = new TableItemAdapter(getActivityContext(), R.layout.gest_data_table_item_ro, listItem);
                }
            }
            catch (final Throwable e)
            {
                // Logged only. onPostExecute still runs, with adapter left null.
                logger.e("<<<< SpecificAsyncTask.doInBackground - ERROR", e);
            }
            finally
            {
                if (dbm != null)
                {
                    dbm.close();
                }
            }

            return null;
        }

        /**
         * Operation in UI Thread
         */
        @Override
        protected void onPostExecute(final Void result)
        {
            // COUNT is the stored session value, not the size of listItem; deleteItem decrements
            // it before reloading.
            final String LABEL = hsFieldCurrentRow.get("LABEL");
            final String COUNT = hsFieldCurrentRow.get("COUNT");
            final TextView tv = (TextView) findViewById(R.id.lbl_TABLE_NAME);
            tv.setText(TABLE_NAME + " ");

            final TextView tv1 = (TextView) findViewById(R.id.lbl_LABEL);
            tv1.setText(LABEL);

            final TextView tv2 = (TextView) findViewById(R.id.lbl_COUNT);
            tv2.setText(COUNT);

            final TextView tv3 = (TextView) findViewById(R.id.lbl_FILTER_COUNT);

            // The filter-count label is optional in the layout, hence the null check.
            if (tv3 != null)
            {
                // The filtered count shows only when a keyword is set and loading succeeded; for
                // example keyword "abc" matching 3 rows shows " (3)".
                if (search_keyword.equals("") || adapter == null)
                {
                    tv3.setText("");
                }
                else
                {
                    tv3.setText(" (" + adapter.getItems().size() + ")");
                }
            }

            // After a failed load the adapter is null, which empties the list.
            mainlistview.setAdapter(adapter);

            // Queued with post so it runs on the UI thread after the adapter has been set.
            mainlistview.post(new ListViewPostAction(GestDataTableActivity.this));
        }
    }

    /**
     * Click with data for standard TABLE attached
     */
    @Override
    public void onClickListViewButton(final View view, final int position)
    {
        // Buttons are told apart by their view tag, compared ignoring case; a tag other than EDIT
        // or DELETE does nothing.
        String tag = StringUtilities.getNString((String) view.getTag());
        logger.d("<<<< GestDataTableActivity.onClickListViewButton(" + view + ") - position = " + position + " - tag = '" + tag + "'");

        if (tag.equalsIgnoreCase("EDIT"))
        {
            editItem(view, position);
        }
        else if (tag.equalsIgnoreCase("DELETE"))
        {
            deleteItem(view, position);
        }
    }

    /**
     * Edit a row
     *
     * @param view
     *            button, text...
     * @param position
     *            position row
     */
    public void editItem(final View view, final int position)
    {
        logger.d("<<<< GestDataTableActivity.editItem(" + view + ") - position = " + position);

        // The row is kept in a field and in the session; the edit activity reads it from the
        // session, not from the bundle.
        itemToTreat = (HashMap<String, String>) mainlistview.getItemAtPosition(position);
        MobileUserSessionManager.getUserSession().setItemToTreat(itemToTreat);

        final Bundle bundle = new Bundle();
        // Only the two context keys are passed on; an absent activityBundle yields an empty
        // bundle.
        if (activityBundle != null)
        {
            final String cntxt = StringUtilities.getNString(activityBundle.getString("__CONTEXT__"));
            final String cntxtnr = StringUtilities.getNString(activityBundle.getString("__CONTEXTNR__"));
            bundle.putString("__CONTEXT__", cntxt);
            bundle.putString("__CONTEXTNR__", cntxtnr);
        }

        final GenericTabActivity mainActivity = MobileUserSessionManager.getUserSession().getMainActivity();
        // Without a main tab activity the edit screen is started for a result, so onActivityResult
        // reloads on return; otherwise it replaces the current tab's content.
        if (mainActivity == null)
        {
            final Intent myIntent = new Intent(getActivityContext(), GestDataTableEditItemActivity.class);
            myIntent.putExtras(bundle);
            this.startActivityForResult(myIntent, 0);
        }
        else
        {
            mainActivity.changeActivityInTabCURRENT(GestDataTableEditItemActivity.class, R.string.main_tab_gest_data, false, bundle);
        }
    }

    /**
     * Delete a row
     *
     * @param view
     *            button, text...
     * @param position
     *            position row
     */
    public void deleteItem(final View view, final int position)
    {
        logger.d("<<<< GestDataTableActivity.deleteItem(" + view + ") - position = " + position);
        itemToTreat = (HashMap<String, String>) mainlistview.getItemAtPosition(position);
        // The confirmation text takes the row's internal __NUM_LIGNE__ value as its single
        // parameter.
        final String msgConfirm = StringUtilities.replaceParametersInExpression(getString(R.string.msg_confirm_delete2), new String[] { itemToTreat.get("__NUM_LIGNE__") });

        // Nothing is deleted until the user confirms; the negative button only closes the dialog.
        new AlertDialog.Builder(getActivityContext()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.msg_confirm_title)).setMessage(msgConfirm)

        .setPositiveButton(getString(R.string.msg_confirm_oui), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                try
                {
                    final GenericDBManager dm = SQLiteConnectionManager.getManager(GestDataTableActivity.this);
                    // Rows are addressed by SQLite rowid, held under the internal key __ROWID__
                    // that the edit form also uses.
                    dm.delete(TABLE_NAME, " rowid = '" + itemToTreat.get("__ROWID__") + "'");
                    // COUNT is stored wrapped in parentheses: " (12)" trims to "(12)", strips to
                    // "12", and " (11)" is written back. A value that is not an integer after
                    // stripping throws here, after the row was deleted, and shows the error toast.
                    final String sCount = hsFieldCurrentRow.get("COUNT").trim().replaceAll(Pattern.quote("("), "").replaceAll(Pattern.quote(")"), "");
                    hsFieldCurrentRow.put("COUNT", " (" + (Integer.parseInt(sCount) - 1) + ")");

                    // Reloading after the count update lets onPostExecute display the decremented
                    // count.
                    loadData();

                    // The toast appears while the reload is still running in the background.
                    new ToastManager().showSuccessToast(GestDataTableActivity.this, R.string.msg_form_ok_delete);

                }
                catch (final Throwable e)
                {
                    logger.e("<<<< GestDataTableActivity.deleteItem - ERROR", e);
                    new ToastManager().showErrorToast(GestDataTableActivity.this, getString(R.string.msg_error_occurred) + e.getMessage());
                }
            }
        }).setNegativeButton(getString(R.string.msg_confirm_non), null).show();
    }

    /**
     * Search (call on SEARCH Button "onClick")
     *
     * @param v
     *            button Reference
     */
    public void search(final View v)
    {
        try
        {
            logger.d("GestDataTableActivity.search...");
            final GenericDBManager dbm = SQLiteConnectionManager.getManager(GestDataTableActivity.this);

            // Reset first so an empty keyword clears any earlier filter and the reload returns all
            // rows.
            searchParams = null;
            String supplWhereClause = "";
            search_keyword = ((android.widget.EditText) findViewById(R.id.SEARCH_KEYWORD)).getText().toString();

            if (!search_keyword.equals(""))
            {
                // The concatenated-columns expression is built once and reused by every later
                // search in this activity.
                if (sListColumnsConcat.equals(""))
                {
                    // ==========================================
                    // Build expression to search in all text fields
                    // ==========================================
                    final HashMap<String, GenericDBManager.ColumnMetadata> hmColsMeta = dbm.getColumnsMetadata(TABLE_NAME);

                    // Set only on the first non-empty search, so search_metadata_fields is null
                    // until then.
                    search_metadata_fields = hmColsMeta.keySet();

                    final LinearLayout layout1 = (LinearLayout) getLayoutInflater().inflate(R.layout.gest_data_table_item, null);

                    for (final String col : search_metadata_fields)
                    {
                        logger.d("GestDataTableActivity.search - build 'sListColumnsConcat' - col = '" + col + "'");

                        if (!sListColumnsConcat.equals(""))
                        {
                            sListColumnsConcat += "||";
                        }

                        // Each column becomes '#' || coalesce(col, '') || '#', so nulls add empty
                        // text and values stay delimited; columns A and B give '#' || coalesce(A,
                        // '') || '#'||'#' || coalesce(B, '') || '#'.
                        sListColumnsConcat += "'#' || coalesce(" + col + ", '') || '#'";
                    }
                }

                final ArrayList<String> lParams = new ArrayList<>();
                // The helper returns a clause and may add bind values to lParams; an empty clause
                // means no custom expression applies.
                supplWhereClause = ListItemsActivity.getCustomSearchFieldExpression(search_keyword, search_metadata_fields, lParams);

                searchParams = lParams.toArray(new String[0]);

                // Fallback: search the keyword in all columns concatenated
                if (StringUtilities.getNString(supplWhereClause).equals(""))
                {
                    // Fallback LIKE over the concatenation with single quotes doubled, so keyword
                    // O'Neil becomes '%O''Neil%'; searchParams keeps whatever lParams held.
                    supplWhereClause = "(" + sListColumnsConcat + ") like '%" + search_keyword.replaceAll("'", "''") + "%'";
                }
            }

            // Empty for no filter, otherwise the built clause; the background task reads it on the
            // next load.
            searchCompleteWhereClause = supplWhereClause;

            // ==== Reload the data ====
            loadData();
        }
        catch (final Throwable e)
        {
            logger.e("<<<< ListSelectItemActivity.search - ERROR", e);
            // The error alert is shown on the parent activity's context.
            AlertManager.show(this.getParent(), "Erreur", e.getMessage());
        }
    }
}
