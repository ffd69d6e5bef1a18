/*
 * Exercises the MainActivity1 screen through the Screens helpers. It checks which packages each
 * section lists, that Share in a row's info popup sends the row's name and store link, and that
 * picking drawer items changes the title and the list shown. It also checks that once the activity
 * is destroyed, none of the receivers still registered for package-added broadcasts is a class
 * nested in MainActivity1. SamplePackages.settle() follows each drawer click so the new fragment
 * is in place before it is queried.
 */
package us.renmeto.app2sd;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.app2sd.SamplePackages.CAMERA;
import static us.renmeto.app2sd.SamplePackages.MAPS;
import static us.renmeto.app2sd.SamplePackages.NOTES;
import static us.renmeto.app2sd.SamplePackages.RADIO;

import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.renmeto.app2sd.apps.AppListFragment;
import us.renmeto.app2sd.apps.AppListFragment3;
import us.renmeto.app2sd.apps.AppListFragment5;
import us.renmeto.app2sd.apps.AppListFragment6;
import us.renmeto.materialapp2sd.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void variantShowsTheSections() {
		MainActivity1 activity = Screens.start(MainActivity1.class);
		// The two sections split the sample packages: CAMERA, NOTES and RADIO are in one list, and
		// MAPS alone is in the other.
		assertEquals(asList(CAMERA, NOTES, RADIO), Screens.packages(Screens.page(activity, AppListFragment5.class)));
		assertEquals(asList(MAPS), Screens.packages(Screens.page(activity, AppListFragment6.class)));

		// Share from a Movable row's info menu sends that row's name and link.
		ListView movable = Screens.list(Screens.page(activity, AppListFragment5.class));
		// Measuring and laying out the list gives it a size, so it creates its row views; without
		// this, getChildAt(0) would find no row.
		movable.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY));
		movable.layout(0, 0, 480, 2000);
		// Row 0 is CAMERA, the first package in this section, so the share text below names Camera
		// Plus.
		movable.getChildAt(0).findViewById(R.id.app_info).performClick();
		// The info button opens a popup whose content is a ListView of menu items; Share is picked
		// by its item ID.
		ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < popup.getCount(); i++)
			if (((MenuItem) popup.getItemAtPosition(i)).getItemId() == R.string.share)
				popup.performItemClick(null, i, i);
		// The started activity wraps the share intent in EXTRA_INTENT, and the share intent
		// carries the text.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Name : Camera Plus\nLink : market://details?id=" + CAMERA, share.getStringExtra(Intent.EXTRA_TEXT));

		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		drawer.performItemClick(null, 1, 1);
		SamplePackages.settle();
		assertEquals(context.getString(R.string.app_mgr), activity.getSupportActionBar().getTitle());
		// The app manager page has one row for every package that the package manager reports as
		// installed.
		assertEquals(context.getPackageManager().getInstalledPackages(0).size(),
				Screens.list(Screens.page(activity, AppListFragment.class)).getCount());

		// Drawer position 2 opens the frozen-apps page, which lists only RADIO.
		drawer.performItemClick(null, 2, 2);
		SamplePackages.settle();
		assertEquals(context.getString(R.string.freeze_apps), activity.getSupportActionBar().getTitle());
		assertEquals(asList(RADIO), Screens.packages(Screens.page(activity, AppListFragment3.class)));
	}

	@Test
	public void variantStopsFollowingPackagesOnceDestroyed() {
		SamplePackages.install(context);
		// The activity is set up and then destroyed at once, so any receiver it registered should
		// be unregistered by now.
		Robolectric.buildActivity(MainActivity1.class).setup().destroy();
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NOTES))))
			assertNotEquals(MainActivity1.class, r.getClass().getEnclosingClass());
	}
}
