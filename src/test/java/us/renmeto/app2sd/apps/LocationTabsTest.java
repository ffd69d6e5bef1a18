package us.renmeto.app2sd.apps;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static us.renmeto.app2sd.SamplePackages.BANK;
import static us.renmeto.app2sd.SamplePackages.MAPS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.Screens;

/** The On SD tab (AppListFragment6) and the Internal tab (AppListFragment4). */
@RunWith(RobolectricTestRunner.class)
public class LocationTabsTest {

	@Test
	public void onSdAndInternalTabsListTheirApps() {
		MainActivity activity = Screens.start(MainActivity.class);
		assertEquals(asList(MAPS), Screens.packages(Screens.page(activity, AppListFragment6.class)));
		// This app itself declares no install location, so it counts as internal ("Apps2SD" < "Bank").
		assertEquals(asList(activity.getPackageName(), BANK),
				Screens.packages(Screens.page(activity, AppListFragment4.class)));
	}
}
