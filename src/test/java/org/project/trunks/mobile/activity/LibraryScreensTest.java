package org.project.trunks.mobile.activity;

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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.support.RestoreActivity;
import org.project.trunks.mobile.ui.TDateEditText;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The library's generic screens, each started with its Intent extras, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

	@Before
	public void signedIn() throws Exception {
		StandInServer.start();
		UserSession session = UserSession.getInstance();
		session.setLogin("demo");
		session.setId_user("1");
		session.setSessionActive(true);
	}

	private static <T extends android.app.Activity> T start(Class<T> screen, Intent extras) {
		return Robolectric.buildActivity(screen, extras.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	@Test
	public void dataToSyncListsEachTableWithItsStatus() {
		ArrayList<HashMap<String, String>> tables = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("LABEL", "Favourites");
		row.put("STATUS", "R");
		row.put("COUNT", "2");
		tables.add(row);
		DataToSyncActivity screen = start(DataToSyncActivity.class, new Intent().putExtra("listDataToSync", tables));
		ListView list = screen.findViewById(R.id.listView);
		android.view.View line = list.getAdapter().getView(0, null, list);
		assertEquals("Favourites", ((TextView) line.findViewById(R.id.LABEL)).getText().toString());
		assertEquals("(R)", ((TextView) line.findViewById(R.id.STATUS)).getText().toString());
		assertEquals("2", ((TextView) line.findViewById(R.id.COUNT)).getText().toString());
	}

	@Test
	public void dateTimeDialogSetsTheFieldAndReplacesAnInvalidDateByNow() {
		DataToSyncActivity screen = start(DataToSyncActivity.class, new Intent().putExtra("listDataToSync", new ArrayList<HashMap<String, String>>()));
		TDateEditText field = new TDateEditText(screen);
		field.setTag("DATCRE");
		field.setFormat("dd/MM/yyyy HH:mm");
		Button button = new Button(screen);
		button.setTag("BTN_DATE_DATCRE");
		((ViewGroup) screen.findViewById(android.R.id.content)).addView(field);

		field.setText("07/03/2024 10:30");
		screen.openCalendar(button);
		ShadowDialog.getLatestDialog().<DatePicker>findViewById(R.id.DatePicker).updateDate(2025, 0, 15);
		ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
		assertEquals("15/01/2025 10:30", field.getText().toString());

		for (String mistake : new String[] { "31/13/2024 10:30", "" }) {
			field.setText(mistake);
			screen.openCalendar(button);
			ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
			assertTrue(field.getText().toString().startsWith(new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
		}
	}

	@Test
	public void restoreDownloadsTheEnvironmentsApkAndInstallsIt() throws Exception {
		File apk = new File(StandInServer.FILES, "restore/DEMO/sunsethillsinvest.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "apk of DEMO".getBytes());
		UserSession.getInstance().setLogin("restore_demo");

		RestoreActivity screen = Robolectric.buildActivity(RestoreActivity.class).setup().get();
		for (long end = System.currentTimeMillis() + 40000; !screen.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(200))
			shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.isFinishing());
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("apk of DEMO", new String(Files.readAllBytes(Paths.get(install.getData().getPath()))));
		assertEquals("", UserSession.getInstance().getLogin());
	}
}
