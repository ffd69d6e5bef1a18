/*
 * Checks the movable tab's move and check buttons. The test starts MainActivity over the sample
 * packages and takes its AppListFragment5 page, which lists Camera, Notes and Radio. Moving with
 * nothing selected shows a toast and opens nothing. Moving with a selection opens the system
 * details screen of each selected app, and the test reads those screens back from the started
 * intents through detailsOpened. The check button is clicked repeatedly to walk its selection
 * cycle.
 */
package us.renmeto.app2sd.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.app2sd.SamplePackages.CAMERA;
import static us.renmeto.app2sd.SamplePackages.NOTES;
import static us.renmeto.app2sd.SamplePackages.RADIO;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.Screens;
import us.renmeto.materialapp2sd.R;
import us.renmeto.model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class AppListFragment5Test {

	@Test
	public void movableTabSelectsAndOpensDetailsOfEachSelectedApp() {
		MainActivity activity = Screens.start(MainActivity.class);
		AppListFragment5 page = Screens.page(activity, AppListFragment5.class);
		// Maps, on SD, and Bank, internal-only, are not on this page.
		List<String> movable = Arrays.asList(CAMERA, NOTES, RADIO);
		assertEquals(movable, Screens.packages(page));
		View move = page.getView().findViewById(R.id.bkp);
		View check = page.getView().findViewById(R.id.check1);
		ListView list = Screens.list(page);

		// With nothing selected, the no-selection toast shows and no details screen opens.
		move.performClick();
		assertEquals(activity.getString(R.string.no_app_selected), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), detailsOpened(activity));

		// Row 1 is Notes, so only its details screen opens, along with the marshmallow hint toast.
		list.performItemClick(null, 1, 1);
		move.performClick();
		assertEquals(activity.getString(R.string.move_apps_hint_marshmallow), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(NOTES), detailsOpened(activity));

		// The check button: unlocked apps, then all, then none.
		check.performClick();
		// None of the three is locked, so the "unlocked" step and the "all" step both select all
		// three rows.
		assertEquals(3, selected(list));
		check.performClick();
		assertEquals(3, selected(list));
		check.performClick();
		assertEquals(0, selected(list));
		// A fourth click starts the cycle again and selects all three, so move then opens three
		// details screens.
		check.performClick();
		move.performClick();
		assertEquals(movable, detailsOpened(activity));
	}

	/** The packages whose details screens were opened since the last call, sorted. */
	private static List<String> detailsOpened(MainActivity activity) {
		List<String> packages = new ArrayList<>();
		Intent intent;
		// Drains every started intent. For "package:com.example.notes" the scheme-specific part is
		// "com.example.notes".
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
			packages.add(intent.getData().getSchemeSpecificPart());
		}
		// Sorted so the check does not depend on the order in which the screens were opened.
		Collections.sort(packages);
		return packages;
	}

	/**
	 * Counts selection in the AppInfo model behind the rows, not in the row views.
	 */
	private static int selected(ListView list) {
		int count = 0;
		for (int i = 0; i < list.getCount(); i++)
			if (((AppInfo) list.getItemAtPosition(i)).isSelected())
				count++;
		return count;
	}
}
