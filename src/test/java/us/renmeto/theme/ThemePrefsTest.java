/*
 * Checks that ThemePrefs turns the stored base_theme string into a number, with 0 when it is not
 * numeric, and that BaseActivity's light and dark checks follow that number. It also checks
 * getSafeThemeColor: accent when nothing is stored, the colour once set, and theme_fallback when
 * the stored value is a string.
 */
package us.renmeto.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.renmeto.R;
import us.renmeto.activities.BaseActivity;

/** ThemePrefs: the base theme read from its list value, and the safe theme colour. */
@RunWith(RobolectricTestRunner.class)
public class ThemePrefsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same default preferences ThemePrefs reads, so values written here are seen by ThemePrefs
	 * directly.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void baseThemeParsesTheStoredString() {
		ThemePrefs.init(context);
		// With nothing stored yet, the base theme is 1, which counts as light.
		assertEquals(1, ThemePrefs.getBaseTheme());
		assertTrue(BaseActivity.isLightTheme());

		// Written straight to preferences without calling init again; the next call still sees
		// "2", so each call reads the current value.
		prefs.edit().putString("base_theme", "2").commit();
		assertEquals(2, ThemePrefs.getBaseTheme());
		assertTrue(BaseActivity.isDarkTheme());

		// Not a number: 0, which is not light either.
		prefs.edit().putString("base_theme", "dark").commit();
		assertEquals(0, ThemePrefs.getBaseTheme());
		assertFalse(BaseActivity.isLightTheme());
	}

	@Test
	public void safeThemeColorFallsBackWhenTheStoredValueIsNoInt() {
		ThemePrefs.init(context);
		// With no colour stored, the safe colour is the accent resource.
		assertEquals(context.getResources().getColor(R.color.accent), ThemePrefs.getSafeThemeColor(context));
		ThemePrefs.setThemeColor(0xFF3F51B5);
		assertEquals(0xFF3F51B5, ThemePrefs.getSafeThemeColor(context));

		// A string under the colour key makes an int read of it fail.
		prefs.edit().putString("theme_color_new", "blue").commit();
		try {
			ThemePrefs.getThemeColor();
			fail();
		} catch (ClassCastException expected) {
		}
		// The fallback here is theme_fallback, not the accent used when nothing is stored.
		assertEquals(context.getResources().getColor(R.color.theme_fallback), ThemePrefs.getSafeThemeColor(context));
	}
}
