package us.renmeto.app2sd.apps;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.app2sd.SamplePackages.BANK;
import static us.renmeto.app2sd.SamplePackages.MAPS;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.SamplePackages;
import us.renmeto.app2sd.Screens;

/** The On SD tab (AppListFragment6) and the Internal tab (AppListFragment4). */
@RunWith(RobolectricTestRunner.class)
public class LocationTabsTest {

	@Test
	public void onSdAndInternalTabsListTheirApps() {
		MainActivity activity = Screens.start(MainActivity.class);
		// Among the samples only Maps lives on SD.
		assertEquals(asList(MAPS), Screens.packages(Screens.page(activity, AppListFragment6.class)));
		// This app itself declares no install location, so it counts as internal ("Apps2SD" < "Bank").
		assertEquals(asList(activity.getPackageName(), BANK),
				Screens.packages(Screens.page(activity, AppListFragment4.class)));
	}

	/** A page whose view is made again, while the page lives on, shows its rows and listens once. */
	@Test
	public void pagesKeepTheirRowsAndOneReceiverWhenTheirViewIsMadeAgain() {
		MainActivity activity = Screens.start(MainActivity.class);
		Intent refresh = new Intent("REFRESH");
		// Counted up front so that the final check fails only on receivers added by re-made views.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size();
		for (Class<? extends Fragment> pageClass : asList(AppListFragment5.class, AppListFragment6.class,
				AppListFragment4.class)) {
			Fragment page = Screens.page(activity, pageClass);
			List<String> rows = Screens.packages(page);
			// Detach and attach destroy and rebuild the view while the fragment instance lives on;
			// commitNow applies each step at once.
			page.getFragmentManager().beginTransaction().detach(page).commitNow();
			page.getFragmentManager().beginTransaction().attach(page).commitNow();
			// Lets any reload the new view starts finish before its rows are compared.
			SamplePackages.settle();
			assertEquals(pageClass.getSimpleName(), rows, Screens.packages(page));
		}
		// An unchanged count means each re-made view took its receiver back rather than adding a
		// second one.
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size());
	}
}
