/*
 * Drives AppListLoader directly, recording each delivered list through a listener registered with
 * id 2. The first test takes the freeze section's loader from MainActivity and checks four things:
 * its first list against the enabled packages, reloads on package-added and locale-changed
 * broadcasts, the kept list on restart, and the unregistering of both observers on reset. The
 * second test shows that a list delivered after reset is dropped. Every delivery is appended to
 * results in order, so the assertions index into it by delivery count.
 */
package us.renmeto.app2sd.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.Loader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.SamplePackages;
import us.renmeto.loaders.InstalledAppsObserver;
import us.renmeto.loaders.SystemLocaleObserver;
import us.renmeto.model.AppInfo;

/** The app list loader of the freeze section (mode 2), its observers and its reset. */
@RunWith(RobolectricTestRunner.class)
public class AppListLoaderTest {
	/**
	 * Each delivered list, in arrival order; the index checks below rely on one entry per
	 * delivery.
	 */
	private final List<List<AppInfo>> results = new ArrayList<>();

	private AppListLoader listen(AppListLoader loader) {
		loader.registerListener(2, new Loader.OnLoadCompleteListener<List<AppInfo>>() {
			@Override
			public void onLoadComplete(Loader<List<AppInfo>> l, List<AppInfo> data) {
				results.add(data);
			}
		});
		return loader;
	}

	@Test
	public void freezeSectionLoadsEnabledAppsAndReloadsOnChanges() {
		Context context = RuntimeEnvironment.getApplication();
		SamplePackages.install(context);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SamplePackages.settle();
		activity.selectDrawerItem(2);
		SamplePackages.settle();
		// onCreateLoader is called by hand, so the test holds this loader and sees its deliveries
		// through listen.
		AppListLoader loader = listen((AppListLoader) activity.onCreateLoader(2, null));
		loader.startLoading();
		SamplePackages.settle();
		// The first list holds exactly the labels of enabled packages, so Radio, which is not
		// enabled, is absent.
		assertEquals(enabledLabels(context), labels(results.get(0)));
		assertFalse(labels(results.get(0)).contains("Radio"));

		// A new package and a locale change each reload the list.
		SamplePackages.add(context, "com.example.game", "Game", PackageInfo.INSTALL_LOCATION_AUTO, 0, true, 1, 1_000_000, 1_000);
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		SamplePackages.settle();
		// Each broadcast causes one reload: the count goes from 1 to 2 here, and to 3 after the
		// locale change.
		assertEquals(2, results.size());
		assertTrue(labels(results.get(1)).contains("Game"));
		context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		SamplePackages.settle();
		assertEquals(3, results.size());

		// A restart hands back the kept list at once; after a reset there is none to hand back.
		loader.stopLoading();
		loader.startLoading();
		// startLoading after stopLoading hands back the kept list at once, before any settle, so
		// the same object is recorded twice.
		assertSame(results.get(2), results.get(3));
		// The count of 2 covers the package observer and the locale observer together, and reset
		// brings it to 0.
		assertEquals(2, observers());
		loader.reset();
		assertEquals(0, observers());
		loader.startLoading();
		// With no kept list, startLoading delivers nothing at once. The fresh load arrives only
		// after settle, as a new list object.
		assertEquals(4, results.size());
		SamplePackages.settle();
		assertNotSame(results.get(3), results.get(4));
	}

	@Test
	public void listArrivingAfterResetIsDropped() {
		Context context = RuntimeEnvironment.getApplication();
		SamplePackages.install(context);
		// This loader is built on a plain Activity with mode 1, with no MainActivity involved.
		AppListLoader loader = listen(new AppListLoader(Robolectric.buildActivity(Activity.class).setup().get(), 1));
		loader.startLoading();
		SamplePackages.settle();
		loader.reset();
		List<AppInfo> late = new ArrayList<>();
		// A list delivered by hand after reset reaches no listener, so results keeps its single
		// entry.
		loader.deliverResult(late);
		assertEquals(1, results.size());
		loader.startLoading();
		SamplePackages.settle();
		assertEquals(2, results.size());
		// The restarted load delivers its own list, not the one dropped earlier.
		assertNotSame(late, results.get(1));
	}

	private static int observers() {
		int count = 0;
		// Counts only receivers of the two observer types, so any other receivers the app
		// registers do not affect the result.
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
			if (receiver instanceof InstalledAppsObserver || receiver instanceof SystemLocaleObserver)
				count++;
		}
		return count;
	}

	/**
	 * Labels of enabled installed packages as a sorted set, so order and duplicates play no part
	 * in the comparison.
	 */
	private static TreeSet<String> enabledLabels(Context context) {
		TreeSet<String> labels = new TreeSet<>();
		for (PackageInfo p : context.getPackageManager().getInstalledPackages(0))
			if (p.applicationInfo.enabled)
				labels.add(p.applicationInfo.loadLabel(context.getPackageManager()).toString());
		return labels;
	}

	private static TreeSet<String> labels(List<AppInfo> apps) {
		TreeSet<String> labels = new TreeSet<>();
		for (AppInfo app : apps)
			labels.add(app.getLabel());
		return labels;
	}
}
