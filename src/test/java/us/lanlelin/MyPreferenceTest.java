/*
 * Drives the Export preference on the settings screen and checks the CSV written to the Apps2SD
 * folder in external storage. export() builds SettingActivity, lets queued work on the main looper
 * run, clicks the list item whose preference key is "export", then checks the file name, the
 * toast, the two header lines and this app's own row, and returns the remaining rows. Each test
 * installs the sample packages before exporting, and the second test adds a system app and a
 * lower-case label to check filtering, sort order and how sizes are shown.
 */
package us.lanlelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import us.renmeto.app2sd.SamplePackages;
import us.renmeto.app2sd.SettingActivity;
import us.renmeto.materialapp2sd.R;

/** The CSV export from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MyPreferenceTest {
	/**
	 * The same application object is given to SamplePackages and to the package manager that the
	 * export reads from.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Taps Export in the settings screen; returns the CSV's lines after checking that it is the only
	 * file in Apps2SD, named by today's date, and that the toast gives its path.
	 */
	private String[] export() throws Exception {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Runs the work still queued on the main looper, so the fragment and its preference list
		// exist before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((PreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container))
				.getListView();
		// Formatting the date once before the click and once after it lets a run that crosses
		// midnight match either day.
		SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
		String before = day.format(new Date());
		// Only Preference items are checked by key; any other kind of list item is skipped by the
		// instanceof test.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Preference
					&& "export".equals(((Preference) list.getItemAtPosition(i)).getKey()))
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
		String after = day.format(new Date());

		File[] files = new File(Environment.getExternalStorageDirectory(), "Apps2SD").listFiles();
		// The folder must hold exactly this export. The file name and contents checked below
		// depend on files[0] being it.
		assertEquals(1, files.length);
		String name = files[0].getName();
		assertTrue(name, name.equals(before + ".csv") || name.equals(after + ".csv"));
		assertEquals("File Successfully exported to " + Environment.getExternalStorageDirectory() + "/Apps2SD/" + name,
				ShadowToast.getTextOfLatestToast());
		// Splits on "\n", so this expects the CSV's lines to end with LF.
		String[] lines = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).split("\n");
		// The first line has a time in HH:mm form, which any time matches, followed by the same
		// dd-MM-yyyy date as the file name.
		assertTrue(lines[0], lines[0].matches("Created by Apps2SD on \\d\\d:\\d\\d " + name.replace(".csv", "")));
		assertEquals("App_name,pkg_name,apk_size,on_ext", lines[1]);
		// This app's own row: its APK is the build's resource package, whose size varies.
		assertTrue(lines[2], lines[2].startsWith("Apps2SD,us.renmeto.materialapp2sd,"));
		// The rows after the banner, the column header and this app's own row.
		return Arrays.copyOfRange(lines, 3, lines.length);
	}

	@Test
	public void exportWritesInstalledApps() throws Exception {
		SamplePackages.install(app);
		assertArrayEquals(new String[] { "Bank,com.example.bank,0 Bytes,N", "Camera Plus,com.example.camera,0 Bytes,N",
				"Maps Offline,com.example.maps,0 Bytes,Y", "Notes,com.example.notes,0 Bytes,N",
				"Radio,com.example.radio,0 Bytes,N" }, export());
	}

	@Test
	public void exportSortsByLabelIgnoringCaseAndLeavesOutSystemApps() throws Exception {
		SamplePackages.install(app);
		// A package flagged FLAG_SYSTEM; the expected rows below do not include it.
		SamplePackages.add(app, "com.android.phone", "Phone", PackageInfo.INSTALL_LOCATION_AUTO,
				ApplicationInfo.FLAG_SYSTEM, true, 9, 1000, 0);
		// A lower-case label, a package name that sorts late and an APK of 1.5 KB on disk.
		PackageInfo zoo = SamplePackages.add(app, "org.zoo", "aquarium", PackageInfo.INSTALL_LOCATION_AUTO, 0, true, 9,
				1000, 0);
		File apk = new File(app.getFilesDir(), "aquarium.apk");
		// 1536 bytes is 1.5 × 1024, so the expected "1.5 KB" shows sizes are divided by 1024.
		Files.write(apk.toPath(), new byte[1536]);
		// Both paths point at the file just written. Installing the package again makes the
		// package manager return this changed info.
		zoo.applicationInfo.sourceDir = zoo.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(zoo);

		String[] rows = export();
		// A case-sensitive sort would put "aquarium" after the capitalised labels, because
		// lower-case letters come after upper-case ones; first place shows case is ignored.
		assertEquals("aquarium,org.zoo,1.5 KB,N", rows[0]);
		// Only the label column is compared, and "Phone" is absent, which shows system apps are
		// left out.
		assertArrayEquals(new String[] { "Bank", "Camera Plus", "Maps Offline", "Notes", "Radio" },
				Arrays.stream(rows, 1, rows.length).map(r -> r.split(",")[0]).toArray());
	}
}
