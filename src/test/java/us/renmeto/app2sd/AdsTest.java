/*
 * Launches MainActivity with "proversion" off or on and checks the interstitialAd field and how
 * back presses close the screen. launch() writes the preferences before building the activity so
 * the activity sees them when it is created, then runs pending work.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app starts with the ad stand-ins; with proversion no ad is requested. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity launch(boolean pro) {
		SamplePackages.install(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("navigation_drawer_learned", true)
				.putBoolean("proversion", pro).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SamplePackages.settle();
		return activity;
	}

	@Test
	public void freeVersionLoadsInterstitialAndShowsExitAdOnFirstBack() {
		MainActivity activity = launch(false);
		assertTrue(app instanceof us.lanlelin.App); // the push SDK's start-up
		// The field is read by reflection; in the free version it holds an object after launch.
		assertNotNull(ReflectionHelpers.getField(activity, "interstitialAd"));
		activity.onBackPressed();
		// In the free version the first back press leaves the activity open, and only the second
		// one finishes it.
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void proVersionRequestsNoAd() {
		MainActivity activity = launch(true);
		// With proversion set, the field stays null.
		assertNull(ReflectionHelpers.getField(activity, "interstitialAd"));
		activity.onBackPressed();
		// In the pro version a single back press finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
