package com.telmemex.sunsethillsinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.telmemex.sunsethillsinvest.activity.LoginActivity;
import com.telmemex.sunsethillsinvest.activity.main.DefaultActivity;
import com.telmemex.sunsethillsinvest.activity.main.PlaceActivity;
import com.telmemex.sunsethillsinvest.activity.main.ProfileActivity;
import com.telmemex.sunsethillsinvest.activity.main.RegistrationActivity;
import com.telmemex.sunsethillsinvest.activity.main.ToolsActivity;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login online and offline, registration, profile, disconnect from Tools. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void a6LoginChecksTheFieldsRefusesAWrongPasswordThenLoadsTheFavourites() throws Throwable {
        // launch idles three seconds of looper time for the splash delay, then expects the home
        // screen.
        DefaultActivity home = launch();
        click(home, R.id.lbl_connect);
        LoginActivity login = next(home, LoginActivity.class);
        // With both fields empty, the login check fails first and shows the no-login alert.
        click(login, R.id.btn_connect);
        expectAlert(login.getString(R.string.login_msg_error_no_login));
        type(login, R.id.txt_username, "demo");
        type(login, R.id.txt_password, "wrong");
        click(login, R.id.btn_connect);
        // The expected text is a literal, not a string resource like the field check above, so it
        // is matched word for word.
        expectAlert("Invalid login or password");
        // refused, the user can still browse
        ((LinearLayout) home.findViewById(R.id.LL_LAST_ARTICLES)).getChildAt(0).performClick();
        // next looks at what home started, so this checks that browsing still works while the
        // login screen stays open behind it.
        next(home, PlaceActivity.class);
        // The login screen object is still alive and keeps "demo" as the user name, so only the
        // password is typed again.
        type(login, R.id.txt_password, "demo");
        click(login, R.id.btn_connect);
        // waitFor polls for up to 20 seconds and fails with the alert on screen if the login never
        // closes.
        waitFor(login::isFinishing);
        // A null where returns every row, and row 0 is taken as the only signed-in user.
        HashMap<String, String> user = rows("USER_INFO", null).get(0);
        assertEquals("1", user.get("ID_USER"));
        assertEquals("Demo", user.get("FIRSTNAME"));
        assertEquals("LOGIN", user.get("STATUS"));
        // demo's favourites, from the server (C_DATA_FAV)
        assertEquals("Sea view duplex", rows("V_MY_ARTICLE", null).get(0).get("LABEL"));
        assertEquals(2, rows("MY_ARTICLE", null).size());
    }

    /** The next start keeps the user; after a sign-out, the logo signs in again without the server. */
    @Test
    public void a6OfflineLoginAfterASignOut() throws Throwable {
        signIn(launch(), R.id.lbl_connect, "agent", "agent");
        // Only statics are cleared here, and the database survives, so the relaunched home still
        // shows agent as signed in.
        newProcess();
        DefaultActivity home = launch();
        assertEquals("agent", text(home, R.id.LBL_LOGIN));
        // a search on a city is kept in the session through the sign-out
        pickCity(home, "aga");
        click(home, R.id.BTN_SEARCH);
        next(home, com.telmemex.sunsethillsinvest.activity.main.PlacesActivity.class);

        click(home, R.id.menu_imageTools);
        ToolsActivity tools = next(home, ToolsActivity.class);
        click(tools, R.id.menu_btn_disconnect);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The USER_INFO row is kept and only its STATUS changes, and the offline sign-in below
        // relies on that.
        assertEquals("LOGOUT", rows("USER_INFO", null).get(0).get("STATUS"));
        home = next(home, DefaultActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lbl_connect).getVisibility());

        click(home, R.id.lbl_connect);
        LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.txt_username, "agent");
        type(login, R.id.txt_password, "wrong");
        click(login, R.id.logo);
        // This is checked at once with no wait, so a wrong offline password must start nothing.
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
        type(login, R.id.txt_password, "agent");
        click(login, R.id.logo);
        next(login, DefaultActivity.class);
        assertEquals("2", UserSession.getInstance().getId_user());
        assertEquals("Sara", UserSession.getInstance().getFirstname());
        // The session holds agent's id 2 and name, but it is not connected, which marks it as an
        // offline sign-in.
        assertFalse(UserSession.getInstance().isConnected());
    }

    @Test
    public void a7RegistrationChecksTheFormAndCreatesTheUser() throws Throwable {
        DefaultActivity home = launch();
        click(home, R.id.lbl_connect);
        LoginActivity login = next(home, LoginActivity.class);
        click(login, R.id.btn_register);
        RegistrationActivity reg = next(login, RegistrationActivity.class);
        type(reg, R.id.et_user, "demo");
        type(reg, R.id.et_lastname, "Idrissi");
        type(reg, R.id.et_firstname, "Nadia");
        type(reg, R.id.et_mail, "nadia");
        click(reg, R.id.btn_valider);
        // A mail without a domain is refused before the password pair is checked.
        expectAlert(reg.getString(R.string.login_msg_error_no_mail));
        type(reg, R.id.et_mail, "nadia@localhost");
        type(reg, R.id.et_mdp1, "secret");
        type(reg, R.id.et_mdp2, "secreT");
        click(reg, R.id.btn_valider);
        expectAlert(reg.getString(R.string.login_msg_error_no_same_pwd));
        type(reg, R.id.et_mdp2, "secret");
        type(reg, R.id.et_address, "3 rue de Fès");
        type(reg, R.id.et_cp, "30000");
        type(reg, R.id.et_city, "Fès");
        click(reg, R.id.btn_valider);
        // Only after every local check passes does the duplicate login "demo" get refused.
        expectAlert("The login 'demo' is already used");
        type(reg, R.id.et_user, "nadia");
        click(reg, R.id.btn_valider);
        waitFor(reg::isFinishing);
        assertEquals(reg.getString(R.string.registr_msg_welcome), ShadowToast.getTextOfLatestToast());

        signIn(home, R.id.lbl_connect, "nadia", "secret");
        HashMap<String, String> user = rows("USER_INFO", null).get(0);
        assertEquals("Fès", user.get("CITY"));
        // Ids 1 and 2 belong to demo and agent, so a new user must get a higher id.
        assertTrue(Integer.parseInt(user.get("ID_USER")) > 2);
    }

    @Test
    public void a8ProfileSavesTheUser() throws Throwable {
        DefaultActivity home = launch();
        signIn(home, R.id.lbl_connect, "demo", "demo");
        click(home, R.id.menu_imageTools);
        ToolsActivity tools = next(home, ToolsActivity.class);
        clickText(tools, R.string.lbl_my_profile);
        ProfileActivity profile = next(tools, ProfileActivity.class);
        assertEquals("Marrakech", text(profile, R.id.et_city));
        click(profile, R.id.btn_valider);
        // Saving the profile needs the password typed again, even when only the city changes.
        expectAlert(profile.getString(R.string.login_msg_error_no_pwd));
        type(profile, R.id.et_mdp1, "demo");
        type(profile, R.id.et_mdp2, "demo");
        type(profile, R.id.et_city, "Rabat");
        click(profile, R.id.btn_valider);
        waitFor(profile::isFinishing);
        assertEquals(profile.getString(R.string.msg_form_ok_update), ShadowToast.getTextOfLatestToast());
        assertEquals("Rabat", rows("USER_INFO", null).get(0).get("CITY"));
        // the server keeps it: a new sign-in brings it back
        signIn(home, R.id.lbl_connect, "demo", "demo");
        assertEquals("Rabat", UserSession.getInstance().getCITY());
    }
}
