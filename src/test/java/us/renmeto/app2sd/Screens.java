package us.renmeto.app2sd;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import us.renmeto.materialapp2sd.R;
import us.renmeto.model.AppInfo;

/**
 * Starts a main screen over the sample packages, as the launcher does, and finds the pages of the
 * section it shows.
 */
public final class Screens {

	/**
	 * Packages are installed before the activity is built, so its first load sees them. settle
	 * then lets the lists fill.
	 */
	public static <T extends FragmentActivity> T start(Class<T> activityClass) {
		SamplePackages.install(RuntimeEnvironment.getApplication());
		T activity = Robolectric.buildActivity(activityClass).setup().get();
		SamplePackages.settle();
		return activity;
	}

	/** The page of the given class in the section shown in R.id.container, or null. */
	public static <T extends Fragment> T page(FragmentActivity activity, Class<T> pageClass) {
		// Pages are child fragments of the section in R.id.container, not of the activity. That
		// section must exist.
		Fragment section = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		for (Fragment f : section.getChildFragmentManager().getFragments())
			if (pageClass.isInstance(f))
				return pageClass.cast(f);
		return null;
	}

	public static ListView list(Fragment page) {
		// The page's view must already be created.
		return (ListView) page.getView().findViewById(R.id.appslist);
	}

	/** The package names of the page's rows, in list order. */
	public static List<String> packages(Fragment page) {
		// Each row item is an AppInfo.
		ListView list = list(page);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((AppInfo) list.getItemAtPosition(i)).getPackageName());
		return names;
	}
}
