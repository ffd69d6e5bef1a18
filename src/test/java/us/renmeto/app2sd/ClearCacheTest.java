/*
 * Tests the clear-cache prompt, reached from the options menu and shown at launch, against the
 * sample packages' cache sizes, which MainActivity totals into AppCache.cacheSize. launch() writes
 * the "clear_cache" setting before building the activity and runs pending work afterwards, so the
 * total and any prompt exist by the time it returns. Package sizes are changed through
 * SamplePackages.add to stand in for the system actually freeing cache.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import us.renmeto.app2sd.cache.AppCache;
import us.renmeto.materialapp2sd.R;
import us.renmeto.model.AppInfo;

/** The clear-cache prompt from the options menu and at launch. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {
	/** The sample caches: 400 + 300 + 100 + 50 + 20 KB (decimal) = 870,000 bytes = 849.61 KiB. */
	private static final String PROMPT = "At the moment, There is 849.61 KB cache size used by all your apps.\n"
			+ "Do you want to clear cache to get more space?";

	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity launch(boolean clearCacheOnLaunch) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("navigation_drawer_learned", true)
				.putBoolean("clear_cache", clearCacheOnLaunch).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SamplePackages.settle();
		return activity;
	}

	private static String message(AlertDialog dialog) {
		// The prompt text is read from the dialog's standard message view.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void menuItemClearsCacheAndRefetchesSizes() {
		SamplePackages.install(app);
		MainActivity activity = launch(false);
		// With the setting off, launch shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		// The total of the five sample caches, in bytes.
		assertEquals(870_000, AppCache.cacheSize);

		shadowOf(activity).clickMenuItem(R.id.clearcache);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(PROMPT, message(dialog));
		// Robolectric's freeStorage does nothing; play the system's part for Notes: its cache is gone.
		SamplePackages.add(app, SamplePackages.NOTES, "Notes", PackageInfo.INSTALL_LOCATION_AUTO, 0, true, 3,
				2_500_000, 0);
		// Notes is re-added without its cache before the click, so the sizes fetched again
		// afterwards show that its cache is gone.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SamplePackages.settle();

		// After clearing, the stored total drops to 0.
		assertEquals(0, AppCache.cacheSize);
		assertEquals("All Apps Cache Cleared Successfully", ShadowToast.getTextOfLatestToast());
		String notesSize = null;
		for (AppInfo a : AppCache.getNonIgnoredApps(app))
			if (a.getPackageName().equals(SamplePackages.NOTES))
				notesSize = a.getSizeText();
		assertEquals("2.75 MB", notesSize); // code + data, without the cache (it was 3.15 MB)
	}

	@Test
	public void promptAtLaunchWithSettingOn() {
		SamplePackages.install(app);
		launch(true);
		// With the setting on and 870,000 bytes of cache, launch shows exactly one dialog, and it
		// is the prompt.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(PROMPT, message((AlertDialog) ShadowDialog.getLatestDialog()));
	}

	@Test
	public void noPromptAtLaunchWithHalfMegabyteOrLess() {
		SamplePackages.install(app);
		// Without the Notes and Camera caches, 170,000 bytes remain.
		SamplePackages.add(app, SamplePackages.NOTES, "Notes", PackageInfo.INSTALL_LOCATION_AUTO, 0, true, 3,
				2_500_000, 0);
		SamplePackages.add(app, SamplePackages.CAMERA, "Camera Plus", PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL,
				0, true, 1, 8_000_000, 0);
		launch(true);
		// The two removed caches account for 700,000 of the 870,000 bytes, leaving 170,000, which
		// is below the limit for the prompt, so none appears.
		assertEquals(170_000, AppCache.cacheSize);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
