/*
 * Opens SettingActivity and taps the "theme" preference to reach the theme settings, then checks
 * what each theme preference does. The theme colour gives the upgrade dialog or the colour
 * selector, and the solid action bar gives the palette. The tinted navigation bar gives a dialog,
 * and the status bar tint and base theme each restart Settings. Every check first settles, then
 * reads either the fragment in R.id.container or the dialog fragment tagged COLOR_SELECTOR.
 * Preferences are tapped through their rows in the list.
 */
package us.renmeto.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.machinarius.preferencefragment.PreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import us.renmeto.ColorPaletteDialog;
import us.renmeto.ColorSelectorDialog;
import us.renmeto.app2sd.SamplePackages;
import us.renmeto.app2sd.SettingActivity;
import us.renmeto.materialapp2sd.R;
import us.renmeto.theme.ThemePrefs;

/** The theme settings, opened from the Settings screen's "theme" preference. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsTest {
	private SettingActivity activity;

	@Before
	public void openThemeSettings() {
		SamplePackages.install(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Runs before each test, and again inside the second test to reopen the theme settings on
		// a fresh activity after the first restart.
		click((PreferenceFragment) shown(), "theme");
	}

	@Test
	public void themeSettingsOpenTheirDialogs() {
		// After the theme tap the container holds a SettingsFragment, and the title is still the
		// settings title.
		assertTrue(shown() instanceof SettingsFragment);
		assertEquals(activity.getString(R.string.settings_title), activity.getTitle());

		// Without the pro version the theme colour offers the upgrade, whose button opens the store.
		click(shown(), "theme_color");
		MaterialDialog upgrade = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.upgrade_dialog_content), upgrade.getContentView().getText().toString());
		upgrade.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals("market://details?id=us.renmeto.materialapp2sdpro",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Tapping the upgrade button opens the store page and shows no colour selector.
		assertFalse(dialogShown() instanceof ColorSelectorDialog);

		// With the proversion preference true, the same tap opens the selector instead.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("proversion", true).commit();
		click(shown(), "theme_color");
		assertTrue(dialogShown() instanceof ColorSelectorDialog);
		((ColorSelectorDialog) dialogShown()).dismiss();

		// The solid action bar shows the palette; its pick is stored even though the box toggled.
		click(shown(), "solid_action_bar");
		ColorPaletteDialog palette = (ColorPaletteDialog) dialogShown();
		((ViewGroup) palette.getDialog().findViewById(R.id.color_grid)).getChildAt(3).performClick();
		TypedArray colors = activity.getResources().obtainTypedArray(R.array.palette_colors);
		assertEquals(colors.getColor(3, 0), ThemePrefs.getThemeColor());
		assertNull(dialogShown());

		click(shown(), "tinted_navigation_bar");
		MaterialDialog navigation = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertTrue(navigation.isShowing());
		assertEquals(activity.getString(R.string.navigation_bar_dialog_content), navigation.getContentView().getText().toString());
	}

	@Test
	public void statusBarTintAndBaseThemeRestartTheScreen() {
		click(shown(), "tinted_status_bar");
		// After the tap the status-bar tint reads false, and Settings finishes and starts itself
		// again.
		assertFalse(ThemePrefs.isTintedStatusBar());
		assertRestarted();

		// The old activity has finished, so this builds a new one and opens the theme settings on
		// it.
		openThemeSettings();
		click(shown(), "base_theme");
		SamplePackages.settle();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Choice position 1 stores base theme 2, and the restarted Settings then uses
		// AppTheme_Dark.
		choices.getListView().performItemClick(null, 1, 1);
		SamplePackages.settle();
		assertEquals(2, ThemePrefs.getBaseTheme());
		Intent restart = assertRestarted();
		SettingActivity restarted = Robolectric.buildActivity(SettingActivity.class, restart).setup().get();
		assertEquals(R.style.AppTheme_Dark, (long) shadowOf(restarted).callGetThemeResId());
	}

	private Intent assertRestarted() {
		// Requires that the current activity has finished and that it started SettingActivity. The
		// intent is returned so that the restarted screen can be built from it.
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private Fragment shown() {
		// Settling first finishes the fragment transactions left by the last tap before the
		// container is read.
		SamplePackages.settle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private Fragment dialogShown() {
		SamplePackages.settle();
		return activity.getSupportFragmentManager().findFragmentByTag("COLOR_SELECTOR");
	}

	/** Taps the preference's row in the fragment's list. */
	private static void click(Fragment fragment, String key) {
		ListView list = ((PreferenceFragment) fragment).getListView();
		Preference preference = ((PreferenceFragment) fragment).findPreference(key);
		// The row is found by identity with the Preference object, because performItemClick needs
		// a list position.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// A key with no row in the list fails the test here.
		throw new AssertionError("no preference " + key);
	}
}
