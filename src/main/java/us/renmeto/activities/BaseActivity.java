package us.renmeto.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import us.renmeto.R;
import us.renmeto.theme.ThemePrefs;

/**
 * 
 * this class is the base of every screen: it applies the light or dark base theme and the theme
 * colour.
 * 
 * 
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * The theme colour the user chose (the accent colour until then), used for toasts, buttons
	 * and highlighted text. Set in onCreate and when a new colour is picked.
	 */
	public static int accentColor = ThemePrefs.accentColor;

	/**
	 * @return true if the user chose the dark base theme.
	 */
	public static boolean isDarkTheme() {
		// Any base theme value other than 1 counts as dark.
		return !isLightTheme();
	}

	/**
	 * @return true if the user chose the light base theme (base theme 1, the default).
	 */
	public static boolean isLightTheme() {
		return ThemePrefs.getBaseTheme() == 1;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The preferences must be ready before the base theme is read, and the theme must be set
		// before any view is created.
		ThemePrefs.init(this);
		setTheme(isLightTheme() ? R.style.AppTheme : R.style.AppTheme_Dark);
		super.onCreate(savedInstanceState);
		// Read again on every screen's creation, so the shared static follows the stored colour.
		accentColor = ThemePrefs.getSafeThemeColor(this);
	}
}
