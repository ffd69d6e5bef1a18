/*
 * Walks through the settings entries as a user reaches them from the main screen. The test builds
 * MainActivity over the sample packages with Notes already on the ignore list. It clicks the
 * setting menu item and builds SettingActivity from the intent that click started. Each entry is
 * tapped through tap(). The test then checks the default preferences, the movable page still held
 * by the main activity, or the chooser and mail intents the entry started. Last comes the theme
 * entry, which pushes a nested settings fragment.
 */
package us.renmeto.app2sd;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.app2sd.SamplePackages.CAMERA;
import static us.renmeto.app2sd.SamplePackages.NOTES;
import static us.renmeto.app2sd.SamplePackages.RADIO;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import us.renmeto.app2sd.apps.AppListFragment5;
import us.renmeto.materialapp2sd.R;

/** The entries of the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private SettingActivity activity;

	/** Taps the row of the preference with the given key and returns the started activity's intent, if any. */
	private Intent tap(String key) {
		// The container holds the library PreferenceFragment, whose ListView can also show rows
		// that aren't Preference objects, so each row is type-checked before its key is read.
		ListView list = ((PreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container))
				.getListView();
		// Every row whose key matches is clicked. With an unknown key nothing is clicked, and the
		// next started intent is returned as is, possibly null.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Preference
					&& key.equals(((Preference) list.getItemAtPosition(i)).getKey()))
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
		// Runs the work the click posted to the main looper before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void settingsEntriesAct() {
		// Settings opened from the main screen, with Notes on the ignore list.
		app.getSharedPreferences("ignore", 0).edit().putString("ignoreall", NOTES + ",").commit();
		// Installed after the ignore list is written, and both happen before the main activity is
		// built.
		SamplePackages.install(app);
		// The controller is kept so that the main activity's movable page can be read again after
		// each settings change.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		SamplePackages.settle();
		shadowOf(main.get()).clickMenuItem(R.id.setting);
		// Builds settings from the intent the menu click started, as the real navigation would.
		activity = Robolectric.buildActivity(SettingActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		SamplePackages.settle();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// This page belongs to the main activity, yet it reflects changes made in settings.
		AppListFragment5 movable = Screens.page(main.get(), AppListFragment5.class);

		// The first tap turns the ignore setting on and Notes leaves the movable list, leaving
		// Camera and Radio. The second tap turns it off and Notes returns between them.
		tap("ignore");
		assertTrue(prefs.getBoolean("ignore", false));
		assertEquals(asList(CAMERA, RADIO), Screens.packages(movable));
		tap("ignore");
		assertFalse(prefs.getBoolean("ignore", true));
		assertEquals(asList(CAMERA, NOTES, RADIO), Screens.packages(movable));

		// One tap leaves notify false.
		tap("notify");
		assertFalse(prefs.getBoolean("notify", true));

		// The recommend entry wraps a share intent in a chooser titled "Recommend via". The shared
		// text carries both store links.
		Intent chooser = tap("rec");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Recommend via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Recommend you download this app named Apps2SD from link:"
				+ "https://play.google.com/store/apps/details?id=us.renmeto.materialapp2sd"
				+ " or Google play link:market://details?id=us.renmeto.materialapp2sd",
				share.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals("market://search?q=ExampleDeveloper", tap("more").getDataString());

		// The free entry starts a chooser around a mail intent with its recipient and subject.
		Intent mail = tap("free").getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "feedback@app2sd.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback for Apps2SD", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// The theme entry puts a SettingsFragment from another package into the container and adds
		// exactly one back-stack entry, so Back returns to this list.
		tap("theme");
		assertTrue(activity.getSupportFragmentManager()
				.findFragmentById(R.id.container) instanceof us.renmeto.fragments.SettingsFragment);
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
	}
}
