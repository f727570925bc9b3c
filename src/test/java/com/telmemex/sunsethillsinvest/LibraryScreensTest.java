/*
 * Drives the library's generic Android screens under Robolectric and checks what each shows and
 * sends. Before each test the shared UserSession singleton is signed in as user 1, "demo"; each
 * test then builds an activity from an Intent carrying the extras that screen reads, acts on views
 * found by tag or on its dialogs, and checks views, started or result Intents, and data read back
 * by opening the screen again. Grid cells are tagged FIELD@@index, or FIELD@@ADD in the add row.
 * Rows added in some tests are removed again through the screen or by raw SQL, since other tests
 * count rows of the same tables. The main looper is idled after actions whose work is posted to
 * it.
 */
package com.telmemex.sunsethillsinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.sunsethillsinvest.user.UserSession;

import java.sql.Connection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.junit.Before;
import org.junit.Test;
import org.project.trunks.connection.DBManager;
import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.*;
import org.project.trunks.mobile.activity.data.FormItemProperties;
import org.project.trunks.mobile.activity.data.ListItemsProperties;
import org.project.trunks.mobile.SimpleLovItem;
import org.project.trunks.mobile.activity.support.RestoreActivity;
import org.project.trunks.mobile.ui.TDateEditText;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The library's generic screens, each started with its Intent extras, against the server stand-in. */
public class LibraryScreensTest extends AppTestBase {

	/**
	 * The session is a singleton that outlives each test, so this resets it; the restore test
	 * changes the login, and later tests would otherwise start signed in as someone else.
	 */
	@Before
	public void signedIn() throws Exception {
		UserSession session = UserSession.getInstance();
		session.setLogin("demo");
		session.setId_user("1");
		session.setSessionActive(true);
	}

	/**
	 * setClass points the caller's Intent at the screen inside the Robolectric application, and
	 * setup runs create, start and resume, so the returned activity already has its views.
	 */
	private static <T extends android.app.Activity> T open(Class<T> screen, Intent extras) {
		return Robolectric.buildActivity(screen, extras.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/**
	 * One table map becomes one list line: LABEL and COUNT are shown as given, STATUS wrapped in
	 * parentheses, so "R" reads "(R)".
	 */
	@Test
	public void dataToSyncListsEachTableWithItsStatus() {
		ArrayList<HashMap<String, String>> tables = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("LABEL", "Favourites");
		row.put("STATUS", "R");
		row.put("COUNT", "2");
		tables.add(row);
		DataToSyncActivity screen = open(DataToSyncActivity.class, new Intent().putExtra("listDataToSync", tables));
		ListView list = screen.findViewById(R.id.listView);
		android.view.View line = list.getAdapter().getView(0, null, list);
		assertEquals("Favourites", ((TextView) line.findViewById(R.id.LABEL)).getText().toString());
		assertEquals("(R)", ((TextView) line.findViewById(R.id.STATUS)).getText().toString());
		assertEquals("2", ((TextView) line.findViewById(R.id.COUNT)).getText().toString());
	}

	/**
	 * The empty sync list only gives the dialog a host screen; the field goes into the content
	 * view and the button is tagged BTN_DATE_ followed by the field's tag, and the checks below
	 * show the dialog writing into that field.
	 */
	@Test
	public void dateTimeDialogSetsTheFieldAndReplacesAnInvalidDateByNow() {
		DataToSyncActivity screen = open(DataToSyncActivity.class, new Intent().putExtra("listDataToSync", new ArrayList<HashMap<String, String>>()));
		TDateEditText field = new TDateEditText(screen);
		field.setTag("DATCRE");
		field.setFormat("dd/MM/yyyy HH:mm");
		Button button = new Button(screen);
		button.setTag("BTN_DATE_DATCRE");
		((ViewGroup) screen.findViewById(android.R.id.content)).addView(field);

		field.setText("07/03/2024 10:30");
		screen.openCalendar(button);
		// Months in updateDate count from 0, so (2025, 0, 15) is 15 January 2025; the time part
		// 10:30 of the field's text is kept, giving "15/01/2025 10:30".
		ShadowDialog.getLatestDialog().<DatePicker>findViewById(R.id.DatePicker).updateDate(2025, 0, 15);
		ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
		assertEquals("15/01/2025 10:30", field.getText().toString());

		// A month of 13 and an empty text are both unreadable, so confirming without touching the
		// picker gives the current date; only the date part is compared, as the time can move
		// between the two calls.
		for (String mistake : new String[] { "31/13/2024 10:30", "" }) {
			field.setText(mistake);
			screen.openCalendar(button);
			ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
			assertTrue(field.getText().toString().startsWith(new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
		}
	}

	@Test
	public void restoreDownloadsTheEnvironmentsApkAndInstallsIt() throws Exception {
		// The served folder holds restore/DEMO/sunsethillsinvest.apk, and the test expects the
		// restore screen to fetch that file for the login set below.
		java.nio.file.Path folder = Files.createTempDirectory("restore");
		Files.createDirectories(folder.resolve("restore/DEMO"));
		Files.write(folder.resolve("restore/DEMO/sunsethillsinvest.apk"), "apk of DEMO".getBytes());
		// Port 0 lets the OS pick a free port; the real one is read back from the first connector
		// and written into RESTORE_WEB_APP_URL.
		Server files = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
		ResourceHandler handler = new ResourceHandler();
		handler.setResourceBase(folder.toString());
		files.setHandler(handler);
		files.start();
		setting("RESTORE_WEB_APP_URL", "http://127.0.0.1:" + ((ServerConnector) files.getConnectors()[0]).getLocalPort() + "/");
		UserSession.getInstance().setLogin("restore_demo");
		try {
			RestoreActivity screen = Robolectric.buildActivity(RestoreActivity.class).setup().get();
			// The download completes outside the test thread, so the looper is idled every 200 ms
			// until the screen finishes or 40 seconds pass; the assertion after the loop reports a
			// timeout.
			for (long end = System.currentTimeMillis() + 40000; !screen.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(200))
				shadowOf(Looper.getMainLooper()).idle();

			assertTrue(screen.isFinishing());
			// The screen ends by starting a package install whose data path must hold exactly the
			// served bytes, and it clears the session login.
			Intent install = shadowOf(screen).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("apk of DEMO", new String(Files.readAllBytes(Paths.get(install.getData().getPath()))));
			assertEquals("", UserSession.getInstance().getLogin());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			files.stop();
		}
	}

	private static android.view.View view(android.app.Activity screen, Object tag) {
		return screen.getWindow().getDecorView().findViewWithTag(tag);
	}

	/**
	 * Accepts the latest alert through its positive button, then idles so work posted by the click
	 * runs before the next check.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GenericListActivity cities() {
		return open(GenericListActivity.class, new Intent().putExtra("ID_LIST", "CITY"));
	}

	/**
	 * CITY starts with 4 rows; adding ID 5 "Rabat" through the add row's button finishes the
	 * screen and restarts the list with the same ID_LIST.
	 */
	@Test
	public void genericListInsertsEditsSavesAndDeletesRemoteRows() {
		GenericListActivity screen = cities();
		assertEquals("Cities", ((TextView) screen.findViewById(R.id.list_label)).getText().toString());
		assertEquals(4, ((ViewGroup) screen.findViewById(R.id.tableLayout)).getChildCount());
		((TextView) view(screen, "ID_CITY@@ADD")).setText("5");
		((TextView) view(screen, "NAME@@ADD")).setText("Rabat");
		// The first child of the add table holds a row of add controls whose last child is the add
		// button.
		ViewGroup addRow = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tableLayout_add)).getChildAt(0)).getChildAt(0);
		addRow.getChildAt(addRow.getChildCount() - 1).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("CITY", shadowOf(screen).getNextStartedActivity().getStringExtra("ID_LIST"));

		screen = cities(); // Agadir, Essaouira, Marrakech, Rabat, Tanger
		assertEquals("Rabat", ((TextView) view(screen, "NAME@@3")).getText().toString());
		// No cell has changed yet, so save is disabled.
		assertTrue(!screen.findViewById(R.id.btn_save).isEnabled());
		((TextView) view(screen, "NAME@@3")).setText("");
		screen.findViewById(R.id.btn_save).performClick();
		assertTrue(alert().contains("[NAME] de la ligne 4 est obligatoire"));
		((TextView) view(screen, "NAME@@3")).setText("Rabat-Sale");
		screen.findViewById(R.id.btn_save).performClick();
		assertTrue(screen.isFinishing());

		screen = cities();
		assertEquals("Rabat-Sale", ((TextView) view(screen, "NAME@@3")).getText().toString());
		// The view tagged with the Integer 3 deletes that row once confirmed, bringing the table
		// back to its 4 starting rows.
		view(screen, 3).performClick();
		confirm();
		assertEquals(4, ((ViewGroup) cities().findViewById(R.id.tableLayout)).getChildCount());
	}

	private static GenericListActivity prices() {
		GenericListActivity screen = open(GenericListActivity.class, new Intent().putExtra("ID_LIST", "PRICES_GRID"));
		// Idles after opening so work the screen posts while being created has run before the
		// spinners are read.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/**
	 * Returns the value, not the label, of the SimpleLovItem selected in the spinner with this
	 * tag.
	 */
	private static String chosen(android.app.Activity screen, String tag) {
		return ((SimpleLovItem) ((android.widget.Spinner) view(screen, tag)).getSelectedItem()).getValue();
	}

	/** A select field's chosen value goes into the added row, and a changed one into the saved rows. */
	@Test
	public void genericListSendsTheValuesChosenInItsSelectFields() throws Exception {
		// Rows 1A to 4B take indexes 0 to 9, so the added 9Z shows at index 10 when the grid is
		// reopened.
		GenericListActivity screen = prices();
		((TextView) view(screen, "ID@@ADD")).setText("9Z");
		((android.widget.Spinner) view(screen, "FK_CAT@@ADD")).setSelection(2);
		String category = chosen(screen, "FK_CAT@@ADD");
		ViewGroup addRow = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tableLayout_add)).getChildAt(0)).getChildAt(0);
		addRow.getChildAt(addRow.getChildCount() - 1).performClick();

		screen = prices(); // 1A ... 4B, then 9Z
		assertEquals(category, chosen(screen, "FK_CAT@@10"));
		assertTrue(!screen.findViewById(R.id.btn_save).isEnabled());
		((android.widget.Spinner) view(screen, "FK_CAT@@10")).setSelection(3);
		// Idling lets the spinner's posted selection reach the screen before save is clicked and
		// the chosen value is read.
		shadowOf(Looper.getMainLooper()).idle();
		category = chosen(screen, "FK_CAT@@10");
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals(category, chosen(prices(), "FK_CAT@@10"));
		// Removed by SQL so that later runs of this test can add 9Z again.
		sql("DELETE FROM PRICE WHERE ID = '9Z'");
	}

	/**
	 * Opens user 1's USER_FAVOURITES detail of USERS, offering rows of ARTICLES to link.
	 */
	private static GenericRelationListActivity favourites() {
		return open(GenericRelationListActivity.class, new Intent().putExtra("ID_LIST", "USERS").putExtra("ID_DETAIL", "USER_FAVOURITES")
				.putExtra("ID_DETAIL_SOURCE", "ARTICLES").putExtra("currentId", "1"));
	}

	/**
	 * Text of the second view in the first child of the given table row.
	 */
	private static String detailRow(android.app.Activity screen, int row) {
		ViewGroup line = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tableLayout)).getChildAt(row)).getChildAt(0);
		return ((TextView) line.getChildAt(1)).getText().toString();
	}

	/**
	 * User 1 starts with 2 favourites, "Villa with pool" first; linking spinner entry 3, "Building
	 * plot", makes a third row at index 2, and deleting the view tagged 2 brings the count back to
	 * 2.
	 */
	@Test
	public void relationListShowsAUsersFavouritesAndLinksAndUnlinksArticles() {
		GenericRelationListActivity screen = favourites();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("User : ", ((TextView) screen.findViewById(R.id.list_label)).getText().toString());
		assertEquals("demo", ((SimpleLovItem) ((android.widget.Spinner) screen.findViewById(R.id.list_spinner)).getSelectedItem()).getLabel());
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.tableLayout)).getChildCount());
		assertEquals("Villa with pool", detailRow(screen, 0));

		((android.widget.Spinner) screen.findViewById(R.id.detail_spinner)).setSelection(3); // Building plot
		screen.findViewById(R.id.btn_add).performClick();
		assertTrue(screen.isFinishing());
		screen = favourites();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Building plot", detailRow(screen, 2));

		view(screen, 2).performClick();
		confirm();
		screen = favourites();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.tableLayout)).getChildCount());
	}

	/**
	 * Form properties for the ARTICLE data source on the app's article layout, shared by the form
	 * and list tests; only its data source is compared at the new-item check.
	 */
	private static final FormItemProperties ARTICLE_FORM = new FormItemProperties("ARTICLE", com.telmemex.sunsethillsinvest.R.layout.article_form, FormItemActivity.class, true, true);

	/**
	 * A null current row opens the form empty for a new article; otherwise the row holds only
	 * ID_ART, which is also passed as the single key field.
	 */
	private static Intent articleForm(String idArt) {
		HashMap<String, String> row = null;
		if (idArt != null) {
			row = new HashMap<String, String>();
			row.put("ID_ART", idArt);
		}
		UserSession.getInstance().setHsFieldCurrentRow("ARTICLE", row);
		ArrayList<String> pk = new ArrayList<String>();
		pk.add("ID_ART");
		return new Intent().putExtra("FORM_ITEM_PROPERTIES", ARTICLE_FORM).putExtra("LIST_PK_FIELD_ID", pk);
	}

	/**
	 * The connection is closed by try-with-resources; commit is called explicitly after the
	 * update.
	 */
	private static void sql(String statement) throws Exception {
		try (Connection conn = new DBManager().getConnection()) {
			conn.createStatement().executeUpdate(statement);
			conn.commit();
		}
	}

	private static void type(android.app.Activity screen, String field, String value) {
		((TextView) view(screen, field)).setText(value);
	}

	/**
	 * Saving without LABEL is refused with the alert text; once LABEL is typed the save finishes
	 * the screen and returns the new key in VAL_PK.
	 */
	@Test
	public void formItemCreatesThenEditsARemoteArticle() throws Exception {
		FormItemActivity screen = open(FormItemActivity.class, articleForm(null));
		type(screen, "FK_CAT1", "2");
		type(screen, "CITY", "Rabat");
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("Title is mandatory.", alert());
		type(screen, "LABEL", "Riad in the medina");
		screen.findViewById(R.id.btn_save).performClick();
		assertTrue(screen.isFinishing());
		String idArt = shadowOf(screen).getResultIntent().getStringExtra("VAL_PK");

		screen = open(FormItemActivity.class, articleForm(idArt));
		assertEquals("Riad in the medina", ((TextView) view(screen, "LABEL")).getText().toString());
		type(screen, "CITY", "Rabat-Sale");
		screen.findViewById(R.id.btn_save).performClick();
		// Saving an existing article leaves the form open, so a fresh form is opened to read the
		// stored CITY.
		assertTrue(!screen.isFinishing());
		assertEquals("Rabat-Sale", ((TextView) view(open(FormItemActivity.class, articleForm(idArt)), "CITY")).getText().toString());
		// parseInt means only a number reaches the statement built by concatenation.
		sql("DELETE FROM ARTICLE WHERE ID_ART = " + Integer.parseInt(idArt));

		// a bundle made for another form leaves a local form saving into its own table
		UserSession.getInstance().setHsFieldCurrentRow("ARTICLE", null);
		screen = open(FormItemActivity.class, new Intent().putExtra("LIST_PK_FIELD_ID", new ArrayList<String>(java.util.Arrays.asList("ID_ART")))
				.putExtra("FORM_ITEM_PROPERTIES", new FormItemProperties("ARTICLE", com.telmemex.sunsethillsinvest.R.layout.article_form, true)));
		screen.createFormBundle("CITY", 0, "ID_CITY", "1");
		type(screen, "FK_CAT1", "2");
		type(screen, "LABEL", "Riad in the medina");
		screen.findViewById(R.id.btn_save).performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * The boolean sets the list's delete option: the list test enables it, the selection test does
	 * not.
	 */
	private static Intent articles(boolean delete) {
		return new Intent().putExtra("LIST_ITEMS_PROPERTIES", new ListItemsProperties("Articles", "ARTICLES",
				com.telmemex.sunsethillsinvest.R.layout.template_row_place, delete, false, true)).putExtra("FORM_ITEM_PROPERTIES", ARTICLE_FORM);
	}

	@Test
	public void listItemsShowsRemoteRowsOpensTheirFormAndDeletesOne() throws Exception {
		// The extra article brings the list to 9 rows; deleting the row at index 8 brings it back
		// to 8.
		sql("INSERT INTO ARTICLE (ID_ART, LABEL, FK_CAT1) VALUES (90, 'To be sold', '1')");
		ListItemsActivity screen = open(ListItemsActivity.class, articles(true));
		ListView list = screen.findViewById(R.id.mainlistview);
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("Studio near the Koutoubia", ((TextView) list.getAdapter().getView(0, null, list).findViewById(com.telmemex.sunsethillsinvest.R.id.LABEL)).getText().toString());

		// Clicking row 1 opens the form and stores that row, ID_ART "2", as the session's current
		// ARTICLE row; the new-item button clears it to null.
		shadowOf(list).performItemClick(1);
		assertEquals(FormItemActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2", UserSession.getInstance().getHsFieldCurrentRow("ARTICLE").get("ID_ART"));
		screen.findViewById(R.id.btn_new_item).performClick();
		assertEquals(ARTICLE_FORM.getDataSource(), ((FormItemProperties) shadowOf(screen).getNextStartedActivity().getSerializableExtra("FORM_ITEM_PROPERTIES")).getDataSource());
		assertEquals(null, UserSession.getInstance().getHsFieldCurrentRow("ARTICLE"));

		list.getAdapter().getView(8, null, list).findViewById(R.id.btn_delete_item).performClick();
		confirm();
		assertEquals(8, list.getAdapter().getCount());

		// the keyword search on the server's list keeps the rows whose shown columns hold it
		((TextView) screen.findViewById(R.id.SEARCH_KEYWORD)).setText("villa");
		screen.findViewById(com.telmemex.sunsethillsinvest.R.id.BTN_SEARCH).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Villa with pool", ((TextView) list.getAdapter().getView(0, null, list).findViewById(com.telmemex.sunsethillsinvest.R.id.LABEL)).getText().toString());
		((TextView) screen.findViewById(R.id.SEARCH_KEYWORD)).setText("");
		screen.findViewById(com.telmemex.sunsethillsinvest.R.id.BTN_SEARCH).performClick();
		assertEquals(8, list.getAdapter().getCount());
	}

	@Test
	public void listSelectItemReturnsTheChosenRow() {
		// SELECT_CODE 7 must come back unchanged in the result, with the row index as the String
		// "1" and the row's values in HM_SELECTION.
		ListSelectItemActivity screen = open(ListSelectItemActivity.class, articles(false).putExtra("SELECT_CODE", 7));
		ListView list = screen.findViewById(R.id.mainlistview);
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_select_item).performClick();
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(7, result.getIntExtra("SELECT_CODE", 0));
		assertEquals("1", result.getStringExtra("NR_ROW"));
		assertEquals("Villa with pool", ((HashMap<?, ?>) result.getSerializableExtra("HM_SELECTION")).get("LABEL"));
		// The selection screen sizes its window from list_select_item_activity_width.
		assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.list_select_item_activity_width), screen.getWindow().getAttributes().width);
	}

	/** An app's main screen: the library leaves its tabs TASK, (2:) CURRENT to the app. */
	public static class MainTabs extends GenericTabActivity {
		@Override
		protected void onCreate(android.os.Bundle state) {
			super.onCreate(state);
			// the app's layout: a TabHost holding the TabWidget and the tabs' content
			android.widget.TabHost layout = new android.widget.TabHost(this);
			layout.setId(android.R.id.tabhost);
			android.widget.TabWidget widget = new android.widget.TabWidget(this);
			widget.setId(android.R.id.tabs);
			layout.addView(widget);
			android.widget.FrameLayout content = new android.widget.FrameLayout(this);
			content.setId(android.R.id.tabcontent);
			layout.addView(content);
			setContentView(layout);
			android.widget.TabHost host = getTabHost();
			host.setOnTabChangedListener(this::onTabChanged);
			// Each tab's content is a TaskStack; CURRENT is the third tab, index 2, whose title
			// the tab test reads.
			for (String tag : new String[] { "TASK", "MAP", "CURRENT" }) {
				host.addTab(host.newTabSpec(tag).setIndicator(tag).setContent(new Intent(this, TaskStack.class)));
				// Robolectric's TabHost keeps no indicator views: one is added as TabHost would
				TextView title = new TextView(this);
				title.setId(android.R.id.title);
				title.setText(tag);
				getTabWidget().addView(title);
			}
		}
	}

	/** The CURRENT tab's stack of screens. */
	public static class TaskStack extends GenericStackActivity {
		@Override
		protected void onCreate(android.os.Bundle state) {
			super.onCreate(state);
			// Empty stacks of screen classes and labels, which changeActivityInTabCURRENT pushes
			// onto.
			setStackIntent(new java.util.Stack<Class>());
			setStackLabel(new java.util.Stack<String>());
		}
	}

	@Test
	public void tabActivityPushesAScreenIntoTheCurrentTab() {
		// Robolectric's TabHost starts no tab content, and its ActivityThread has no SDK sandbox
		// service, which starting an activity in a LocalActivityManager asks for unless the flag is off
		org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { com.android.sdksandbox.flags.FeatureFlags.class }, (proxy, method, args) -> false));
		// Registering TaskStack in the package manager lets the LocalActivityManager resolve the
		// test's own activity class.
		android.content.pm.ActivityInfo stackInfo = new android.content.pm.ActivityInfo();
		stackInfo.name = TaskStack.class.getName();
		stackInfo.packageName = "com.telmemex.sunsethillsinvest";
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(stackInfo);
		MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
		// The CURRENT tab's stack is started by hand, since its content is not started by the
		// TabHost.
		tabs.getLocalActivityManager().startActivity("CURRENT", new Intent(tabs, TaskStack.class));
		android.os.Bundle extras = new android.os.Bundle();
		extras.putSerializable("listDataToSync", new ArrayList<HashMap<String, String>>());
		// Pushes DataToSyncActivity, with the empty list it needs, into CURRENT under the label
		// "Data to sync".
		tabs.changeActivityInTabCURRENT(DataToSyncActivity.class, "Data to sync", false, extras);
		shadowOf(Looper.getMainLooper()).idle();
		// After the push the session's current tab is CURRENT, the stack's top is the pushed class
		// and the CURRENT tab title shows its label.
		assertEquals("CURRENT", UserSession.getInstance().getCurrentTabId());
		TaskStack stack = (TaskStack) tabs.getLocalActivityManager().getActivity("CURRENT");
		assertEquals(DataToSyncActivity.class, stack.getStackIntent().peek());
		assertTrue(stack.getCurrenActivity() instanceof DataToSyncActivity);
		assertEquals("Data to sync", ((TextView) tabs.getTabWidget().getChildTabViewAt(2).findViewById(android.R.id.title)).getText().toString());
		tabs.exitApplication();
		assertTrue(tabs.isFinishing());
	}
}
