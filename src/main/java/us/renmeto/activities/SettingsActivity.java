package us.renmeto.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import us.renmeto.ColorPaletteDialog;
import us.renmeto.ColorSelectorDialog;
import us.renmeto.R;
import us.renmeto.theme.ThemePrefs;

/**
 * 
 * this class is the base of the settings screen: it hosts the theme settings
 * (us.renmeto.fragments.SettingsFragment) and their dialogs. A picked colour is stored and
 * broadcast as "theme_color_changed" with the int extra "color".
 * 
 * 
 */
public class SettingsActivity extends BaseActivity {

	/**
	 * Shows the up button; a tap on it goes back like the back key.
	 */
	public final void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// android.R.id.home is the id the up button reports.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Colours the action bar with the given colour when the solid action bar is on.
	 */
	public final void applyThemeColor(final int color) {
		final ActionBar actionBar = getSupportActionBar();
		// With the solid action bar off, the bar keeps its theme background.
		if (actionBar != null && ThemePrefs.isSolidActionBar()) {
			actionBar.setBackgroundDrawable(new ColorDrawable(color));
		}
	}

	/**
	 * Shows the theme colours with the stored one checked.
	 */
	public final void showThemeDialog() {
		new ColorSelectorDialog().showColorSelector(this,
				ThemePrefs.getThemeColorPosition(),
				new ColorSelectorDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(final int index, final int color) {
						// Stored so the dialog checks the same item next time it opens.
						ThemePrefs.setThemeColorPosition(index);
						changeThemeColor(color);
					}
				}, ThemePrefs.getSafeThemeColor(this));
	}

	/**
	 * Shows the colour palette, titled in the given colour.
	 */
	public final void showColorPicker(final int color) {
		// The stored position belongs to the theme colours, so no palette colour is checked.
		new ColorPaletteDialog().showColorSelector(this, -1,
				new ColorPaletteDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(final int index, final int color) {
						// Only the colour is stored here, so the stored theme colour position
						// keeps its previous value.
						changeThemeColor(color);
					}
				}, color);
	}

	/**
	 * Stores the colour, applies it here and tells the other screens.
	 */
	private void changeThemeColor(final int color) {
		ThemePrefs.setThemeColor(color);
		// Updates the static too, so this screen's toasts and buttons use the new colour without a
		// restart.
		accentColor = color;
		applyThemeColor(color);
		// Receivers must match this action and read the int extra "color". sendBroadcast reaches
		// every registered receiver, including those of other screens.
		final Intent intent = new Intent("theme_color_changed");
		intent.putExtra("color", color);
		sendBroadcast(intent);
	}

	/**
	 * Tells that theme colours come with the pro version and offers its store page.
	 */
	public final void showUpgradeDialog() {
		new MaterialDialog.Builder(this).title(R.string.go_pro)
				.content(R.string.upgrade_dialog_content)
				.positiveText(R.string.go_pro)
				.negativeText(android.R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(final MaterialDialog dialog,
							final DialogAction which) {
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=us.renmeto.materialapp2sdpro"));
						startActivity(intent);
					}
				}).show();
	}

	/**
	 * Tells where the navigation bar tint applies.
	 */
	public final void showNavigationBarDialog() {
		new MaterialDialog.Builder(this)
				.title(R.string.pref_tinted_navigation_bar)
				.content(R.string.navigation_bar_dialog_content)
				.positiveText(android.R.string.ok).show();
	}

	/**
	 * Opens the developer's apps in the store.
	 */
	public static void openMoreApps(final Context context) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=ExampleDeveloper"));
		// Uses the caller's context, so it needs no SettingsActivity instance.
		context.startActivity(intent);
	}
}
