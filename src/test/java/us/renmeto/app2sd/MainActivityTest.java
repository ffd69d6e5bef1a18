/*
 * Checks how MainActivity starts and how its lists follow package changes. Each test starts it
 * through Screens.start, which registers the sample packages and settles the main looper. The
 * tests check the default section's drawer rows, title and three pager tabs, and the app-manager
 * section that the show_appmgr preference selects at start. They also check that the pages reload
 * when package added and removed broadcasts arrive.
 */
package us.renmeto.app2sd;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.app2sd.SamplePackages.CAMERA;
import static us.renmeto.app2sd.SamplePackages.MAPS;
import static us.renmeto.app2sd.SamplePackages.NOTES;
import static us.renmeto.app2sd.SamplePackages.RADIO;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import us.renmeto.app2sd.apps.AppListFragment;
import us.renmeto.app2sd.apps.AppListFragment5;
import us.renmeto.app2sd.apps.AppListFragment6;
import us.renmeto.materialapp2sd.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void startsInAppListWithDrawer() {
		MainActivity activity = Screens.start(MainActivity.class);
		String[] titles = context.getResources().getStringArray(R.array.drawer_array);
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		// Eleven rows, each compared in order with the drawer_array resource below.
		assertEquals(11, drawer.getCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], drawer.getItemAtPosition(i));
		assertEquals(context.getString(R.string.app2sd), activity.getSupportActionBar().getTitle());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Three tabs in this order: movable, on SD, internal.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(context.getString(R.string.movable), pager.getAdapter().getPageTitle(0));
		assertEquals(context.getString(R.string.onsd), pager.getAdapter().getPageTitle(1));
		assertEquals(context.getString(R.string.internal), pager.getAdapter().getPageTitle(2));
	}

	@Test
	public void startsInAppManagerWithShowAppmgr() {
		// Committed before the activity is built so that its start sees the preference.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_appmgr", true).commit();
		MainActivity activity = Screens.start(MainActivity.class);
		assertEquals(context.getString(R.string.app_mgr), activity.getSupportActionBar().getTitle());
		// In the app-manager section the container holds an AppListFragment page but no
		// AppListFragment5 page.
		assertNotNull(Screens.page(activity, AppListFragment.class));
		assertEquals(null, Screens.page(activity, AppListFragment5.class));
	}

	@Test
	public void listsFollowAddedAndRemovedPackages() {
		MainActivity activity = Screens.start(MainActivity.class);
		String game = "com.example.game";
		// The new package has install location auto, is enabled and has no external-storage flag,
		// which gives it the same shape as the movable Notes and Radio.
		SamplePackages.add(context, game, "Game", PackageInfo.INSTALL_LOCATION_AUTO, 0, true, 0, 1_000_000, 10_000);
		// After registering the package, the test sends the broadcast the system would send, and
		// settle lets the pages reload before the list is read.
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + game)));
		SamplePackages.settle();
		// By label, Game sorts between Camera Plus and Notes. Maps (on SD) and Bank
		// (internal-only) stay out of this page.
		assertEquals(asList(CAMERA, game, NOTES, RADIO), Screens.packages(Screens.page(activity, AppListFragment5.class)));

		// Maps is the only sample package with the external-storage flag, so removing it leaves
		// the AppListFragment6 page empty.
		shadowOf(context.getPackageManager()).removePackage(MAPS);
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + MAPS)));
		SamplePackages.settle();
		assertEquals(Collections.emptyList(), Screens.packages(Screens.page(activity, AppListFragment6.class)));
	}
}
