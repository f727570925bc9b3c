package com.telmemex.sunsethillsinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.project.trunks.mobile.activity.gest_data.GestDataActivity;
import org.project.trunks.mobile.activity.gest_data.GestDataTableActivity;
import org.project.trunks.mobile.activity.gest_data.GestDataTableEditItemActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tools (A9), the support account (A10), and the screens only an intent starts (A11). */
public class ToolsJobsTest extends AppTestBase {

    @Test
    public void a9LanguageRelabelsTheScreenUnderneath() throws Throwable {
        DefaultActivity home = launch();
        click(home, R.id.radio2);
        assertEquals("Town house", items(home.findViewById(R.id.AC_CATEGORY2)).get(2));
        click(home, R.id.menu_imageTools);
        ToolsActivity tools = next(home, ToolsActivity.class);
        Spinner languages = tools.findViewById(R.id.SPINNER_CODLAN);
        languages.setSelection(2); // English, Español, Français
        waitFor(() -> UserSession.getInstance().getCodlan().equals("FR"));
        assertEquals("Maison de ville", items(home.findViewById(R.id.AC_CATEGORY2)).get(2));
    }

    @Test
    public void a9DataEditorListsTheLocalTablesAndSavesARow() throws Throwable {
        DefaultActivity home = launch();
        click(home, R.id.menu_imageTools);
        ToolsActivity tools = next(home, ToolsActivity.class);
        click(tools, R.id.menu_btn_gest_data);
        GestDataActivity gest = next(tools, GestDataActivity.class);
        ListView tables = gest.findViewById(R.id.mainlistview);
        View categories = tables.getAdapter().getView(1, null, tables);
        assertEquals("CATEGORY", ((TextView) categories.findViewById(R.id.TABLE_NAME)).getText().toString());
        assertTrue(((TextView) categories.findViewById(R.id.COUNT)).getText().toString().contains("11"));
        tables.performItemClick(categories, 1, 1);
        GestDataTableActivity table = next(gest, GestDataTableActivity.class);
        ListView rowsView = table.findViewById(R.id.mainlistview);
        waitFor(() -> rowsView.getAdapter() != null && rowsView.getAdapter().getCount() == 11);
        int townHouse = 0;
        while (!"22".equals(((java.util.Map<?, ?>) rowsView.getAdapter().getItem(townHouse)).get("CODE")))
            townHouse++;
        rowsView.getAdapter().getView(townHouse, null, rowsView).findViewById(R.id.btn_edit_item).performClick();
        GestDataTableEditItemActivity edit = next(table, GestDataTableEditItemActivity.class);
        ((TextView) edit.getWindow().getDecorView().findViewWithTag("LABEL_EN")).setText("Terraced house");
        click(edit, R.id.btn_save);
        assertEquals(edit.getString(R.string.msg_form_ok_update), ShadowToast.getTextOfLatestToast());
        assertEquals("Terraced house", rows("CATEGORY", "CODE = '22'").get(0).get("LABEL_EN"));
        click(home, R.id.radio2);
        assertEquals("Terraced house", items(home.findViewById(R.id.AC_CATEGORY2)).get(2));
    }

    /** The support login copies the local database into LOG_FOLDER. */
    @Test
    public void a10SupportAccountCopiesTheDatabase() throws Throwable {
        File folder = Files.createTempDirectory("log").toFile();
        setting("LOG_FOLDER", folder.getPath());
        DefaultActivity home = launch();
        click(home, R.id.lbl_connect);
        LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.txt_username, "support");
        type(login, R.id.txt_password, "support");
        click(login, R.id.btn_connect);
        SupportActivity support = next(login, SupportActivity.class);
        waitFor(support::isFinishing);
        assertEquals(support.getString(R.string.sync_msg_support_ok), ShadowToast.getTextOfLatestToast());
        File[] copies = folder.listFiles();
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName().startsWith("db_immo_"));
        assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("db_immo.db").length(), copies[0].length());
    }

    /** Nothing in the app starts these: an intent does. */
    @Test
    public void a11SyncMenuAndDummyStartedByIntent() throws Throwable {
        DefaultActivity home = launch();
        signIn(home, R.id.lbl_connect, "demo", "demo");
        execSQL("DELETE FROM CITY");
        execSQL("DELETE FROM HASH_DATA");
        SyncActivity sync = start(new Intent(home, SyncActivity.class).putExtra("ClassName", SplashScreenActivity.class.getName()));
        next(sync, DefaultActivity.class);
        assertEquals(4, rows("CITY", null).size()); // the reference data again, through loadREF

        MenuActivity menu = start(new Intent(home, MenuActivity.class));
        click(menu, R.id.menu_btn_ws1);
        expectAlert("WSProject: hello Demo User");

        DummyActivity dummy = start(new Intent(home, DummyActivity.class));
        assertEquals(String.valueOf(DummyActivity.cpt - 1), text(dummy, R.id.txtDisplayedTab));
    }
}
