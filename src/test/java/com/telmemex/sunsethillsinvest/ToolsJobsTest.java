/*
 * Covers the tools screen and the screens reached only from it or only by an intent: the language
 * switch, the table editor, the support login and three activities that no view starts. Each test
 * begins with launch() and walks from activity to activity with next(), or starts one directly
 * with start(). Several steps finish off the main flow, so the tests poll with waitFor until a
 * session value, an adapter or a toast shows the step is done, and only then assert.
 */
package com.telmemex.sunsethillsinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telmemex.sunsethillsinvest.activity.LoginActivity;
import com.telmemex.sunsethillsinvest.activity.SplashScreenActivity;
import com.telmemex.sunsethillsinvest.activity.main.DefaultActivity;
import com.telmemex.sunsethillsinvest.activity.main.DummyActivity;
import com.telmemex.sunsethillsinvest.activity.main.MenuActivity;
import com.telmemex.sunsethillsinvest.activity.main.SupportActivity;
import com.telmemex.sunsethillsinvest.activity.main.SyncActivity;
import com.telmemex.sunsethillsinvest.activity.main.ToolsActivity;
import com.telmemex.sunsethillsinvest.ui.TArrayAdapter;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.io.File;

import org.junit.Test;
import org.project.trunks.mobile.activity.gest_data.GestDataActivity;
import org.project.trunks.mobile.activity.gest_data.GestDataTableActivity;
import org.project.trunks.mobile.activity.gest_data.GestDataTableEditItemActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Tools, the support account, and the screens only an intent starts. */
public class ToolsJobsTest extends AppTestBase {

    @Test
    public void a9LanguageRelabelsTheScreenUnderneath() throws Throwable {
        DefaultActivity home = launch();
        // The radio fills the second category list, in English at first.
        click(home, R.id.radio2);
        assertEquals("Town house", items(home.findViewById(R.id.AC_CATEGORY2)).get(2));
        click(home, R.id.menu_imageTools);
        ToolsActivity tools = next(home, ToolsActivity.class);
        Spinner languages = tools.findViewById(R.id.SPINNER_CODLAN);
        languages.setSelection(2); // English, Español, Français
        // The language change does not take effect at once, so the test waits for the session to
        // report FR before reading labels.
        waitFor(() -> UserSession.getInstance().getCodlan().equals("FR"));
        // The home screen under the tools screen is relabelled too, without being reopened.
        assertEquals("Maison de ville", items(home.findViewById(R.id.AC_CATEGORY2)).get(2));
        AutoCompleteTextView categories = home.findViewById(R.id.AC_CATEGORY2);
        categories.setText("ville");
        TArrayAdapter<?> french = (TArrayAdapter<?>) categories.getAdapter();
        // Typing filters the adapter off the main flow, and the filter indexes stay null until the
        // filter has run; the click below needs those indexes.
        waitFor(() -> french.getFilterIndexes() != null);
        // Position 0 is a position in the filtered list, and the selection must map it back to the
        // category it shows, whose code is "22".
        categories.getOnItemClickListener().onItemClick(null, categories, 0, 0);
        // The chosen code is kept in a private field, which is read by reflection.
        assertEquals("22", field(DefaultActivity.class, "SELECTED_CATEGORY2").get(home));
        // Index 0 is English, and switching back restores the English labels.
        languages.setSelection(0);
        waitFor(() -> UserSession.getInstance().getCodlan().equals("EN"));
        assertEquals("Town house", items(home.findViewById(R.id.AC_CATEGORY2)).get(2));
    }

    @Test
    public void a9DataEditorEditsAndDeletesACity() throws Throwable {
        DefaultActivity home = launch();
        click(home, R.id.menu_imageTools);
        ToolsActivity tools = next(home, ToolsActivity.class);
        click(tools, R.id.menu_btn_gest_data);
        GestDataActivity gest = next(tools, GestDataActivity.class);
        ListView tables = gest.findViewById(R.id.mainlistview);
        // Row 0 of the table list is CITY, and its count text includes the 4 rows.
        View cities = tables.getAdapter().getView(0, null, tables);
        assertEquals("CITY", ((TextView) cities.findViewById(R.id.TABLE_NAME)).getText().toString());
        assertTrue(((TextView) cities.findViewById(R.id.COUNT)).getText().toString().contains("4"));
        tables.performItemClick(cities, 0, 0);
        GestDataTableActivity table = next(gest, GestDataTableActivity.class);
        ListView rowsView = table.findViewById(R.id.mainlistview);
        // The table's rows load off the main flow, so the test waits for all four before searching
        // them.
        waitFor(() -> rowsView.getAdapter() != null && rowsView.getAdapter().getCount() == 4);
        int essaouira = 0;
        // The city with ID_CITY "3" is looked up rather than assumed at a fixed position, because
        // the row order is not pinned.
        while (!"3".equals(((java.util.Map<?, ?>) rowsView.getAdapter().getItem(essaouira)).get("ID_CITY")))
            essaouira++;
        // The row is selected first, and then its edit button is clicked on a freshly built view
        // of that row.
        rowsView.performItemClick(rowsView.getAdapter().getView(essaouira, null, rowsView), essaouira, 0);
        rowsView.getAdapter().getView(essaouira, null, rowsView).findViewById(R.id.btn_edit_item).performClick();
        // Edit fields carry their column name as tag, so the NAME field is found by tag.
        GestDataTableEditItemActivity edit = next(table, GestDataTableEditItemActivity.class);
        ((TextView) edit.getWindow().getDecorView().findViewWithTag("NAME")).setText("Mogador");
        click(edit, R.id.btn_save);
        assertEquals(edit.getString(R.string.msg_form_ok_update), ShadowToast.getTextOfLatestToast());
        // The save reached the local CITY table, not only the form.
        assertEquals("Mogador", rows("CITY", "ID_CITY = 3").get(0).get("NAME"));
        // Delete asks for confirmation, and the dialog's positive button confirms it.
        rowsView.getAdapter().getView(essaouira, null, rowsView).findViewById(R.id.btn_delete_item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete finishes off the main flow, so the test waits for its toast.
        waitFor(() -> edit.getString(R.string.msg_form_ok_delete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows("CITY", "ID_CITY = 3").size());
        // Only the deleted row is gone, so four cities become three.
        assertEquals(3, rows("CITY", null).size());
    }

    /** The support login copies the local database into LOG_FOLDER. */
    @Test
    public void a10SupportAccountCopiesTheDatabase() throws Throwable {
        File folder = new File(org.project.trunks.connection.ApplicationProperties.getProperty("LOG_FOLDER"));
        long start = System.currentTimeMillis() - 2000; // file times may be rounded to the second
        DefaultActivity home = launch();
        click(home, R.id.lbl_connect);
        LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.txt_username, "support");
        type(login, R.id.txt_password, "support");
        click(login, R.id.btn_connect);
        SupportActivity support = next(login, SupportActivity.class);
        // The support screen finishes itself once the copy is done.
        waitFor(support::isFinishing);
        assertEquals(support.getString(R.string.sync_msg_support_ok), ShadowToast.getTextOfLatestToast());
        // Only copies with the db_immo_ prefix made since start count, so older copies left in the
        // folder are ignored.
        File[] copies = folder.listFiles(f -> f.getName().startsWith("db_immo_") && f.lastModified() >= start);
        assertEquals(1, copies.length);
        // The copy has the same length as the app's db_immo.db.
        assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("db_immo.db").length(), copies[0].length());
        // The copy made by this test is removed.
        copies[0].delete();
    }

    /** Nothing in the app starts these: an intent does. */
    @Test
    public void a11SyncMenuAndDummyStartedByIntent() throws Throwable {
        DefaultActivity home = launch();
        signIn(home, R.id.lbl_connect, "demo", "demo");
        // CITY and HASH_DATA are emptied before the sync, so the count below shows the reference
        // data loaded again.
        execSQL("DELETE FROM CITY");
        execSQL("DELETE FROM HASH_DATA");
        // The ClassName extra names the activity the sync was started for, and the sync ends on
        // the home screen.
        SyncActivity sync = start(new Intent(home, SyncActivity.class).putExtra("ClassName", SplashScreenActivity.class.getName()));
        next(sync, DefaultActivity.class);
        assertEquals(4, rows("CITY", null).size()); // the reference data again, through loadREF

        MenuActivity menu = start(new Intent(home, MenuActivity.class));
        click(menu, R.id.menu_btn_ws1);
        // The web-service reply greets the signed-in demo user by name.
        expectAlert("WSProject: hello Demo User");

        DummyActivity dummy = start(new Intent(home, DummyActivity.class));
        // The static counter cpt stays one ahead of the value the screen shows: a screen showing
        // "4" leaves cpt at 5.
        assertEquals(String.valueOf(DummyActivity.cpt - 1), text(dummy, R.id.txtDisplayedTab));
    }
}
