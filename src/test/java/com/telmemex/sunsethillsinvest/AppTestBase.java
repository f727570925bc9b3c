package com.telmemex.sunsethillsinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.sunsethillsinvest.activity.LoginActivity;
import com.telmemex.sunsethillsinvest.activity.SplashScreenActivity;
import com.telmemex.sunsethillsinvest.activity.main.DefaultActivity;
import com.telmemex.sunsethillsinvest.connection.ProjectDBManager;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.project.trunks.TestWebApp;
import org.project.trunks.connection.ApplicationProperties;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app's jobs as a user would, from its launcher, against the web application's server
 * stand-in in a Jetty started here (the subclasses group the jobs).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static Server server;
    /**
     * Every activity started through start(), with its controller; cleared before each test.
     */
    static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server choose a free port; root() gives the URL with that port.
        server = TestWebApp.start(0);
        // WEB_APP_URL names 127.0.0.1:8080; a free port keeps the tests clear of a server already there
        setting("WEB_APP_URL", TestWebApp.root(server));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** Overrides a value of application.properties for the run. */
    @SuppressWarnings("unchecked")
    static void setting(String key, String value) throws Exception {
        ((Map<String, String>) field(ApplicationProperties.class, "hs").get(null)).put(key, value);
    }

    /** Each test is a new install: the static state a new process would not have is cleared. */
    @Before
    public void newProcess() throws Exception {
        field(UserSession.class, "_instance").set(null, null);
        field(org.project.trunks.mobile.user.MobileUserSessionManager.class, "userSession").set(null, null);
        field(org.project.trunks.mobile.sqlite.SQLiteManager.class, "firstTime").set(null, true);
        SplashScreenActivity.hmUser = null;
        controllers.clear();
    }

    /**
     * getDeclaredField sees only fields that c declares itself, private ones included, not
     * inherited ones.
     */
    static java.lang.reflect.Field field(Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Idles the main looper until the condition holds, letting background tasks run meanwhile. */
    /** Types text into the home screen's city field and picks the first city its drop-down offers; returns that city. */
    static String pickCity(DefaultActivity home, String text) throws InterruptedException {
        AutoCompleteTextView city = home.findViewById(R.id.AC_CITY);
        city.setText(text);
        com.telmemex.sunsethillsinvest.ui.TArrayAdapter<?> cities = (com.telmemex.sunsethillsinvest.ui.TArrayAdapter<?>) city.getAdapter();
        // Item 0 is read only once the adapter's filter has produced indexes.
        waitFor(() -> cities.getFilterIndexes() != null);
        String first = String.valueOf(cities.getItem(0));
        // The listener is called directly with a null parent and position 0.
        city.getOnItemClickListener().onItemClick(null, city, 0, 0); // the user picks it in the drop-down
        return first;
    }

    /**
     * Polls about every 70 ms (50 ms of looper time plus a 20 ms sleep) for up to 20 s of wall
     * time. On timeout, the error includes any alert on screen.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advances the looper clock 50 ms, running main-thread messages due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; alert: " + alert());
            // The real sleep gives background threads time; idling only runs main-thread work.
            Thread.sleep(20);
        }
    }

    /** The message of the alert on screen, null when none (progress dialogs aside). */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is excluded to keep loading dialogs from
        // counting as alerts. A latest dialog that is no longer showing counts as none.
        return d == null || d instanceof android.app.ProgressDialog || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Waits for an alert, checks its message and closes it. */
    static void expectAlert(String message) throws InterruptedException {
        waitFor(() -> alert() != null);
        assertEquals(message, alert());
        // Dismissed so that a later alert() or next() finds no alert.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume to visible, as the system
        // would.
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Waits for the activity to start another one (an alert fails), then starts it. */
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // Also stops on an alert, so a failure shows its message through assertNull instead of a
        // 20 s timeout.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null || alert() != null);
        assertNull(alert());
        // Unlike peek, this consumes the intent, so a later next() on the same activity waits for
        // a new start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks the view showing the string, as a user finds a button by its label. */
    static void clickText(Activity a, int stringId) {
        View v = withText(a.getWindow().getDecorView(), a.getString(stringId));
        // performClick returns false when no click listener ran, so a label that cannot be clicked
        // also fails.
        assertTrue(a.getString(stringId), v != null && v.performClick());
    }

    /**
     * Depth-first search: the first matching TextView wins, the root included.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<HashMap<String, String>> rows(String table, String where) throws Throwable {
        return new ProjectDBManager(RuntimeEnvironment.getApplication()).selectData(table, null, where);
    }

    static void execSQL(String sql) throws Throwable {
        ProjectDBManager dbm = new ProjectDBManager(RuntimeEnvironment.getApplication());
        dbm.open();
        dbm.executeSQL(sql);
        dbm.close();
    }

    static List<String> items(AutoCompleteTextView tv) {
        List<String> l = new ArrayList<String>();
        ListAdapter a = tv.getAdapter();
        // A null adapter gives an empty list.
        for (int i = 0; a != null && i < a.getCount(); i++)
            l.add(String.valueOf(a.getItem(i)));
        return l;
    }

    /** The LABEL the list shows at the position. */
    static String label(ListView lv, int position) {
        // A null convertView makes the adapter build a fresh row, so positions off screen work
        // too.
        View row = lv.getAdapter().getView(position, null, lv);
        return ((TextView) row.findViewById(R.id.LABEL)).getText().toString();
    }

    /** The launcher: after its delay the splash loads C_REF and opens the home screen. */
    static DefaultActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Advances the main looper 3 s so the splash's delayed step can run; next() then waits for
        // the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(splash, DefaultActivity.class);
    }

    /** Signs in online from the screen's connect link or button; returns once the login screen closes. */
    static void signIn(Activity from, int connectId, String login, String pwd) throws Exception {
        click(from, connectId);
        LoginActivity screen = next(from, LoginActivity.class);
        type(screen, R.id.txt_username, login);
        type(screen, R.id.txt_password, pwd);
        click(screen, R.id.btn_connect);
        // Returns only after the login screen finishes, so a refused sign-in ends in waitFor's
        // timeout.
        waitFor(screen::isFinishing);
    }
}
