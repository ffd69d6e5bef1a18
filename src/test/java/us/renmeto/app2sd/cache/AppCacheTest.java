/*
 * Exercises the static AppCache against the packages installed by SamplePackages. It checks the
 * sizes and cache total shown in list rows, and the location derived from the external flag and
 * the declared install location. It also covers the ignore list kept in the "ignore" preferences
 * file and its effect on the filtered lists, adding and removing single packages, the split into
 * system and non-system apps, and the size text of the clear-cache dialog. AppCache keeps its
 * lists and cacheSize in static state, so the tests that read its lists load them first. The names
 * helper sorts package names, so list order never matters to the comparisons.
 */
package us.renmeto.app2sd.cache;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.app2sd.SamplePackages.BANK;
import static us.renmeto.app2sd.SamplePackages.CAMERA;
import static us.renmeto.app2sd.SamplePackages.MAPS;
import static us.renmeto.app2sd.SamplePackages.NOTES;
import static us.renmeto.app2sd.SamplePackages.RADIO;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.SamplePackages;
import us.renmeto.app2sd.Screens;
import us.renmeto.app2sd.apps.AppListFragment5;
import us.renmeto.model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class AppCacheTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void rowsShowSizesFromSizeCallbackAndCacheTotal() {
		MainActivity activity = Screens.start(MainActivity.class);
		ListView list = Screens.list(Screens.page(activity, AppListFragment5.class));
		// code + data (a tenth of code) + cache, as SamplePackages registers them
		long[] sizes = { 8_000_000 + 800_000 + 300_000, 2_500_000 + 250_000 + 400_000, 6_000_000 + 600_000 + 20_000 };
		// Only the first three rows are checked. For row 0, 8,000,000 + 800,000 + 300,000 =
		// 9,100,000 bytes is formatted and joined to the row's date text by three spaces.
		for (int i = 0; i < 3; i++) {
			TextView details = (TextView) list.getAdapter().getView(i, null, list).findViewById(us.renmeto.R.id.app_details);
			assertEquals(Formatter.formatFileSize(activity, sizes[i]) + "   " + ((AppInfo) list.getItemAtPosition(i)).getDateText(),
					details.getText().toString());
		}
		// The total takes in more caches than the three rows checked: the five summands add up to
		// 870,000 bytes.
		assertEquals(400_000 + 300_000 + 100_000 + 50_000 + 20_000, AppCache.cacheSize);
	}

	@Test
	public void locationFollowsExternalFlagThenInstallLocation() {
		SamplePackages.install(context);
		// The added package declares internalOnly but carries FLAG_EXTERNAL_STORAGE, so it shows
		// which of the two decides its location.
		SamplePackages.add(context, "com.example.sd", "SD", PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY,
				ApplicationInfo.FLAG_EXTERNAL_STORAGE, true, 1, 1000, 0);
		Map<String, Integer> locations = new HashMap<>();
		List<String> external = new ArrayList<>();
		// The external flag wins: both flagged packages get location 1 whatever they declare. The
		// rest map from their install location, with auto and preferExternal giving 0 and
		// internalOnly and unspecified giving 2.
		for (AppInfo app : AppCache.loadInstalledApps(false, context)) {
			locations.put(app.getPackageName(), app.getLocation());
			if (app.isExternalStorage())
				external.add(app.getPackageName());
		}
		assertEquals(asList(MAPS, "com.example.sd"), sorted(external));
		assertEquals(0, (int) locations.get(NOTES)); // auto
		assertEquals(0, (int) locations.get(CAMERA)); // preferExternal
		assertEquals(1, (int) locations.get(MAPS));
		assertEquals(1, (int) locations.get("com.example.sd"));
		assertEquals(2, (int) locations.get(BANK)); // internalOnly
		assertEquals(2, (int) locations.get(context.getPackageName())); // unspecified
	}

	@Test
	public void ignoredMovableAppsLeaveListsWithIgnoreSetting() {
		SamplePackages.install(context);
		// The list is a single string of package names, each followed by a comma, under the key
		// "ignoreall".
		context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit()
				.putString("ignoreall", NOTES + "," + MAPS + ",").commit();
		AppCache.loadInstalledApps(false, context);
		List<String> all = asList(BANK, CAMERA, MAPS, NOTES, RADIO, context.getPackageName());
		// With the "ignore" setting off the list changes neither result: every package is
		// non-ignored, and Notes still counts as internal.
		assertEquals(sorted(all), names(AppCache.getNonIgnoredApps(context)));
		assertEquals(asList(CAMERA, NOTES, RADIO), names(AppCache.getInternalApps(context)));

		// Once the setting is on, Notes leaves both the non-ignored list and the internal list.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ignore", true).commit();
		// Only movable apps are marked ignored, so Maps (on SD) stays.
		assertEquals(sorted(asList(BANK, CAMERA, MAPS, RADIO, context.getPackageName())),
				names(AppCache.getNonIgnoredApps(context)));
		assertEquals(asList(CAMERA, RADIO), names(AppCache.getInternalApps(context)));
	}

	@Test
	public void addAppByPackageAndRemoveApp() {
		SamplePackages.install(context);
		String game = "com.example.game";
		// The game is put on the ignore list before it exists. Loading first fixes the lists and
		// the baseline cacheSize that the added app must raise.
		context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit().putString("ignoreall", game + ",").commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ignore", true).commit();
		AppCache.loadInstalledApps(false, context);
		// Idling the main looper runs anything AppCache posted there, so the baseline cache total
		// is complete when it is read.
		shadowOf(Looper.getMainLooper()).idle();
		long cache = AppCache.cacheSize;

		SamplePackages.add(context, game, "Game", PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL, 0, true, 0, 1_000_000, 70_000);
		AppCache.addAppByPackage(game, context);
		// A package the manager does not know is also passed in; it must add no row and throw
		// nothing.
		AppCache.addAppByPackage("com.example.missing", context);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList(CAMERA, game, NOTES, RADIO), names(AppCache.getInternalApps(context)));
		AppInfo added = null;
		for (AppInfo app : AppCache.getInternalApps(context))
			if (app.getPackageName().equals(game))
				added = app;
		// Though its name is on the ignore list and the setting is on, the added game is not
		// marked ignored.
		assertFalse(added.isIgnored());
		// The size text is code, a tenth of code as data, and cache: 1,000,000 + 100,000 + 70,000
		// = 1,170,000 bytes. Its 70,000 cache bytes are also added to the total.
		assertEquals(Formatter.formatFileSize(context, 1_000_000 + 100_000 + 70_000), added.getSizeText());
		assertEquals(cache + 70_000, AppCache.cacheSize);

		// Passing the name upper-cased shows that removeApp matches package names regardless of
		// case.
		AppCache.removeApp(game.toUpperCase());
		assertEquals(asList(CAMERA, NOTES, RADIO), names(AppCache.getInternalApps(context)));
	}

	@Test
	public void ignoreListIsCommaTerminatedNames() {
		SharedPreferences ignore = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);
		// Removing from a list never written leaves it unwritten.
		AppCache.removeFromIgnoreList(app("b.two"), context);
		assertFalse(ignore.contains("ignoreall"));
		AppCache.addToIgnoreList(app("b.two"), context);
		assertEquals("b.two,", ignore.getString("ignoreall", null));
		// Here a.one lands before b.two, giving "a.one,b.two,".
		AppCache.addToIgnoreList(app("a.one"), context);
		assertEquals("a.one,b.two,", ignore.getString("ignoreall", null));
		AppCache.removeFromIgnoreList(app("b.two"), context);
		assertEquals("a.one,", ignore.getString("ignoreall", null));
		AppCache.removeFromIgnoreList(app("a.one"), context);
		// Removing the last name stores an empty string rather than deleting the key.
		assertEquals("", ignore.getString("ignoreall", null));
	}

	@Test
	public void disabledAppsAreTheSystemOnes() {
		SamplePackages.install(context);
		AppCache.loadInstalledApps(false, context);
		// Radio is the only entry in getSystemApps, and every other package, this app included, is
		// in getNonSystemApps.
		assertEquals(asList(RADIO), names(AppCache.getSystemApps()));
		assertEquals(sorted(asList(context.getPackageName(), BANK, CAMERA, MAPS, NOTES)), names(AppCache.getNonSystemApps()));
	}

	@Test
	public void clearCacheDialogSizeText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A value moves to the next unit only once it exceeds 1024 of the current one. 1024 bytes
		// stays "1024 Bytes" and 1 MB shows as "1024 KB", while 1536 bytes becomes "1.5 KB".
		long[] sizes = { 1024, 1536, 1L << 20, 1572864, 1L << 30, 3L << 30 };
		String[] texts = { "1024 Bytes", "1.5 KB", "1024 KB", "1.5 MB", "1024 MB", "3 GB" };
		for (int i = 0; i < sizes.length; i++) {
			AppCache.cacheSize = sizes[i];
			AppCache.showClearCacheDialog(activity);
			String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
					.toString();
			// Only the first line of the dialog message is compared.
			assertEquals("At the moment, There is " + texts[i] + " cache size used by all your apps.", message.split("\n")[0]);
		}
	}

	private static AppInfo app(String packageName) {
		AppInfo app = new AppInfo();
		app.setPackageName(packageName);
		return app;
	}

	private static List<String> names(List<AppInfo> apps) {
		List<String> names = new ArrayList<>();
		for (AppInfo app : apps)
			names.add(app.getPackageName());
		return sorted(names);
	}

	private static List<String> sorted(List<String> names) {
		List<String> copy = new ArrayList<>(names);
		Collections.sort(copy);
		return copy;
	}
}
