/*
 * Builds the settings screen from a preference XML resource and routes changes and taps on five of
 * its preferences. Changing the base theme, or tapping the tinted status bar checkbox, finishes
 * the activity and starts it again from its own intent with a fade. The colour entry shows a theme
 * dialog or an upgrade dialog, depending on a stored boolean. The solid action bar and navigation
 * bar entries open dialogs on the host, which must therefore be a SettingsActivity.
 */
package us.renmeto.fragments;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import com.github.machinarius.preferencefragment.PreferenceFragment;

import us.renmeto.R;
import us.renmeto.activities.SettingsActivity;
import us.renmeto.theme.ThemePrefs;

/**
 * 
 * this class is for all the settings.
 * 
 * 
 */
public final class SettingsFragment extends PreferenceFragment implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private ListPreference themeListPreference;
	private Preference themePreference;
	private CheckBoxPreference tintedStatusBarPreference,
			tintedNavigationBarPreference, solidActionBarPreference;

	@SuppressWarnings("deprecation")
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the lookups below; each key has to exist in the resource, or setting
		// its listener fails on null.
		addPreferencesFromResource(R.xml.preferences);
		getActivity().setTitle(R.string.settings_title);

		final PreferenceScreen preferenceScreen = getPreferenceScreen();

		themeListPreference = ((ListPreference) preferenceScreen
				.findPreference("base_theme"));
		themeListPreference.setOnPreferenceChangeListener(this);
		themePreference = preferenceScreen.findPreference("theme_color");
		solidActionBarPreference = (CheckBoxPreference) preferenceScreen
				.findPreference("solid_action_bar");
		tintedStatusBarPreference = (CheckBoxPreference) preferenceScreen
				.findPreference("tinted_status_bar");
		themePreference.setOnPreferenceClickListener(this);
		tintedNavigationBarPreference = (CheckBoxPreference) preferenceScreen
				.findPreference("tinted_navigation_bar");
		tintedNavigationBarPreference.setOnPreferenceClickListener(this);
		solidActionBarPreference.setOnPreferenceClickListener(this);
		tintedStatusBarPreference.setOnPreferenceClickListener(this);
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference,
			final Object value) {

		// Returning true below still accepts the new value, so it is stored while the activity
		// restarts.
		if (preference == themeListPreference) {
			getActivity().overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			getActivity().finish();
			getActivity().overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			startActivity(getActivity().getIntent());
		}

		return true;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		if (preference == themePreference) {
			// Reads a stored boolean that is false when the key or the preferences are missing.
			if (ThemePrefs.getBoolean("proversion", Boolean.FALSE)) {
				((SettingsActivity) getActivity()).showThemeDialog();
			} else {
				((SettingsActivity) getActivity()).showUpgradeDialog();
			}
			return true;
		} else if (preference == solidActionBarPreference) {
			((SettingsActivity) getActivity())
					.showColorPicker(ThemePrefs.getSafeThemeColor(getActivity()));
			return true;
		} else if (preference == tintedNavigationBarPreference) {
			((SettingsActivity) getActivity()).showNavigationBarDialog();
			return true;
		} else if (preference == tintedStatusBarPreference) {
			getActivity().overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			getActivity().finish();
			getActivity().overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			startActivity(getActivity().getIntent());
			return true;
		}
		// Returning false leaves any other preference to its default click handling.
		return false;
	}
}
