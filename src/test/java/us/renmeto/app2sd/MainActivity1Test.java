package us.renmeto.app2sd;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static us.renmeto.app2sd.SamplePackages.CAMERA;
import static us.renmeto.app2sd.SamplePackages.MAPS;
import static us.renmeto.app2sd.SamplePackages.NOTES;
import static us.renmeto.app2sd.SamplePackages.RADIO;

import android.content.Context;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		assertEquals(asList(CAMERA, NOTES, RADIO), Screens.packages(Screens.page(activity, AppListFragment5.class)));
		assertEquals(asList(MAPS), Screens.packages(Screens.page(activity, AppListFragment6.class)));

		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		drawer.performItemClick(null, 1, 1);
		SamplePackages.settle();
		assertEquals(context.getString(R.string.app_mgr), activity.getSupportActionBar().getTitle());
		assertEquals(context.getPackageManager().getInstalledPackages(0).size(),
				Screens.list(Screens.page(activity, AppListFragment.class)).getCount());

		drawer.performItemClick(null, 2, 2);
		SamplePackages.settle();
		assertEquals(context.getString(R.string.freeze_apps), activity.getSupportActionBar().getTitle());
		assertEquals(asList(RADIO), Screens.packages(Screens.page(activity, AppListFragment3.class)));
	}
}
