package us.renmeto.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import us.renmeto.R;

/**
 * 
 * this class is used for saving and retrieving application data.
 * 
 * 
 */
public final class ThemePrefs {

	/**
	 * Both are read by unshown callers, and init may overwrite accentColor with the app's accent
	 * resource.
	 */
	public static int accentColor, defaultPosition;
	private static SharedPreferences prefs;

	static {
		// Used only until init runs; init replaces it with the accent color resource.
		accentColor = 0xff00ff00;
		defaultPosition = 2;
	}

	/**
	 * initialise the preferences and the default accent color.
	 * 
	 * @param context
	 *            {@link Context} the current context.
	 */
	public static void init(final Context context) {
		// Until init runs, prefs is null and every getter returns its default while setters do
		// nothing.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		accentColor = ContextCompat.getColor(context,
				R.color.accent);
	}

	/**
	 * @return the prefs
	 */
	public static SharedPreferences getPreferences() {
		return prefs;
	}

	/**
	 * see if the user has the specified boolean.
	 * 
	 * @param key
	 *            {@link String} key for boolean saving.
	 * @param defaultBoolean
	 *            {@link Boolean} default value for getting preference.
	 * @return {@link Boolean} based on the users preference of the item or the
	 *         default.
	 */
	public static boolean getBoolean(final String key,
			final Boolean defaultBoolean) {
		// Unboxes defaultBoolean, so a null default with prefs unset throws a
		// NullPointerException.
		return prefs == null ? defaultBoolean : prefs.getBoolean(key,
				defaultBoolean);
	}

	/**
	 * save the user's specified int.
	 * 
	 * @param key
	 *            {@link String} key for int value.
	 * @param value
	 *            the value for the int.
	 */
	private static void setInt(final String key, final int value) {
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			// commit writes synchronously, so the value is on disk before setInt returns.
			editor.commit();
		}
	}

	/**
	 * get the user's specified int.
	 * 
	 * @param key
	 *            {@link String} key for int value.
	 * @param defaultValue
	 *            {@link Integer} default value for getting preference.
	 * @return the value of the users integer or the default one.
	 */
	private static int getInt(final String key, final int defaultValue) {
		return prefs != null ? prefs.getInt(key, defaultValue) : defaultValue;
	}

	/**
	 * get the base theme the user specified.
	 * 
	 * @return the base theme (light theme or dark theme).
	 */
	public static int getBaseTheme() {
		// Stays 0 when the stored string is not a number, which is not the default of 1.
		int baseTheme = 0;

		try {
			// The base theme is stored as a string, such as a list preference value, so "1" parses
			// to 1.
			baseTheme = Integer
					.parseInt(prefs != null ? prefs.getString("base_theme", "1")
							: "1");
		} catch (NumberFormatException err) {
		}

		return baseTheme;
	}

	/**
	 * {@link #getThemeColor()} secured, which returns the fallback color on
	 * error.
	 * 
	 * @param context
	 *            the current context.
	 * @return result from {@link #getThemeColor()} or the fallback color on
	 *         error.
	 */
	public static int getSafeThemeColor(final Context context) {
		int color;
		try {
			// getInt throws ClassCastException if "theme_color_new" holds a non-int, so this falls
			// back to the theme_fallback resource.
			color = getThemeColor();
		} catch (Exception e) {
			color = context.getResources().getColor(R.color.theme_fallback);
		}

		return color;
	}

	/**
	 * get the color chosen by the user.
	 * 
	 * @return the color the user chose.
	 */
	public static int getThemeColor() {
		// Falls back to accentColor, which is the accent resource only after init has run.
		return getInt("theme_color_new", accentColor);
	}

	/**
	 * set the theme color integer.
	 * 
	 * @param themeColor
	 *            the int for the theme color.
	 */
	public static void setThemeColor(int themeColor) {
		setInt("theme_color_new", themeColor);
	}

	/**
	 * get the position of the color chosen by the user.
	 * 
	 * @return position of the theme color.
	 */
	public static int getThemeColorPosition() {
		return getInt("theme_color_position", defaultPosition);
	}

	/**
	 * set the position of the color chosen by the user.
	 * 
	 * @param position
	 *            position of the theme color.
	 */
	public static void setThemeColorPosition(int position) {
		setInt("theme_color_position", position);
	}

	/**
	 * get the solid action bar preference.
	 * 
	 * @return true if the action bar should be solid.
	 */
	public static boolean isSolidActionBar() {
		return getBoolean("solid_action_bar", Boolean.TRUE);
	}

	/**
	 * see if the navigation bar should be tinted.
	 * 
	 * @return true if the navigation bar should be tinted.
	 */
	public static boolean isTintedNavigationBar() {
		return getBoolean("tinted_navigation_bar", Boolean.TRUE);
	}

	/**
	 * see if the status bar should be tinted.
	 * 
	 * @return true if the status bar should be tinted.
	 */
	public static boolean isTintedStatusBar() {
		return getBoolean("tinted_status_bar", Boolean.TRUE);
	}

}
