package us.renmeto.app2sd.cache;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.renmeto.app2sd.SamplePackages;
import us.renmeto.model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class AppCacheTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static AppInfo app(String packageName) {
		AppInfo app = new AppInfo();
		app.setPackageName(packageName);
		return app;
	}

	private static List<String> labels(List<AppInfo> apps) {
		List<String> labels = new ArrayList<>();
		for (AppInfo app : apps)
			labels.add(app.getLabel());
		Collections.sort(labels);
		return labels;
	}

	@Test
	public void ignoreListIsCommaTerminatedNames() {
		SharedPreferences ignore = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);
		// Removing from a list never written leaves it unwritten.
		AppCache.removeFromIgnoreList(app("b.two"), context);
		assertFalse(ignore.contains("ignoreall"));
		AppCache.addToIgnoreList(app("b.two"), context);
		assertEquals("b.two,", ignore.getString("ignoreall", null));
		AppCache.addToIgnoreList(app("a.one"), context);
		assertEquals("a.one,b.two,", ignore.getString("ignoreall", null));
		AppCache.removeFromIgnoreList(app("b.two"), context);
		assertEquals("a.one,", ignore.getString("ignoreall", null));
		AppCache.removeFromIgnoreList(app("a.one"), context);
		assertEquals("", ignore.getString("ignoreall", null));
	}

	@Test
	public void disabledAppsAreTheSystemOnes() {
		SamplePackages.install(context);
		AppCache.loadInstalledApps(false, context);
		assertEquals(asList("Radio"), labels(AppCache.getSystemApps()));
		assertEquals(asList("Apps2SD", "Bank", "Camera Plus", "Maps Offline", "Notes"), labels(AppCache.getNonSystemApps()));
	}

	@Test
	public void ignoredMovableAppsLeaveOnlyWithTheSetting() {
		SamplePackages.install(context);
		context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit()
				.putString("ignoreall", "com.example.notes,com.example.bank,").commit();
		AppCache.loadInstalledApps(false, context);
		assertEquals(6, AppCache.getNonIgnoredApps(context).size());
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ignore", true).commit();
		// Only movable apps are marked ignored when loaded, so internal-only Bank stays.
		assertEquals(asList("Apps2SD", "Bank", "Camera Plus", "Maps Offline", "Radio"), labels(AppCache.getNonIgnoredApps(context)));
	}
}
