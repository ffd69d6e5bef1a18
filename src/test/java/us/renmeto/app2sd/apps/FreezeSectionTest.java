/*
 * Drives MainActivity into the freeze section through the ManagerScreens helpers and checks both
 * of its tab lists. It covers their rows, the freeze button's toasts, the details screens that a
 * selection and a tap on a frozen row start, a sort order kept per list, and the removal of a
 * package. The single test runs as one sequence, and each step depends on the activity state left
 * by the step before: the selection, the queue of started intents and the sort preferences all
 * carry over.
 */
package us.renmeto.app2sd.apps;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.app2sd.Screens.list;
import static us.renmeto.app2sd.apps.ManagerScreens.*;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.SamplePackages;
import us.renmeto.materialapp2sd.R;

/** The freeze section (drawer item 2): freezable (enabled) and frozen (disabled) apps. */
@RunWith(RobolectricTestRunner.class)
public class FreezeSectionTest {

	@Test
	public void freezeOpensDetailsOfSelectedAndFrozenTapOpensDetails() {
		MainActivity activity = start();
		drawer(activity, 2);
		assertEquals("Freeze Apps", activity.getSupportActionBar().getTitle());
		AppListFragment2 freezable = page(activity, 0);
		AppListFragment3 frozen = page(activity, 1);
		ListView freezableList = list(freezable), frozenList = list(frozen);
		assertEquals(asList(APP, BANK, CAMERA, MAPS, NOTES), labels(freezableList));
		assertEquals(asList(RADIO), labels(frozenList));

		// With no row selected the button only toasts. Selecting position 1 (Bank, in the name
		// order shown above) makes the next press toast the hint and open Bank's details.
		freezable.getView().findViewById(R.id.bkp).performClick();
		assertEquals(activity.getString(R.string.no_app_selected), ShadowToast.getTextOfLatestToast());
		freezableList.performItemClick(null, 1, 1);
		freezable.getView().findViewById(R.id.bkp).performClick();
		assertEquals(activity.getString(R.string.freeze_apps_hint), ShadowToast.getTextOfLatestToast());
		frozenList.performItemClick(null, 0, 0);
		// started drains the recorded intents and reverses them, so Bank's details from the button
		// come before Radio's from the frozen tap.
		assertEquals(asList("android.settings.APPLICATION_DETAILS_SETTINGS package:com.example.bank",
				"android.settings.APPLICATION_DETAILS_SETTINGS package:com.example.radio"), started(activity));

		// Each list keeps its own sort order in the activity's preferences.
		shadowOf(activity).clickMenuItem(R.id.sortbystatusd);
		assertEquals(asList(MAPS, BANK, CAMERA, NOTES, APP), labels(freezableList));
		((ViewPager) activity.findViewById(us.renmeto.R.id.pager)).setCurrentItem(1);
		shadowOf(activity).clickMenuItem(R.id.sortbyinstalltimed);
		// Each list stores the code of its chosen sort under its own key in the activity's private
		// preferences.
		assertEquals(6, activity.getPreferences(0).getInt("sortby5", 0));
		assertEquals(4, activity.getPreferences(0).getInt("sortby6", 0));
		assertEquals(asList(MAPS, BANK, CAMERA, NOTES, APP), labels(freezableList));

		// Removing the frozen app takes it out of Frozen too.
		shadowOf(activity.getPackageManager()).removePackage(SamplePackages.RADIO);
		// The package is dropped from the package manager and its removal is broadcast. settle
		// then runs the queued work, so the Frozen list shows the change before the check.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + SamplePackages.RADIO)));
		SamplePackages.settle();
		assertEquals(asList(), labels(frozenList));
	}
}
