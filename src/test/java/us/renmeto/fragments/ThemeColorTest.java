/*
 * Starts the main screen, opens Settings from its menu, picks the first colour in the selector and
 * returns. It checks the stored colour and the theme_color_changed broadcast, then the colour
 * drawn or set on the action bar of each screen and on the main screen's tab strip and list
 * button. Native graphics mode and fixed screen qualifiers let the views lay out and draw, so
 * colorAt reads real pixels. The main screen is paused and stopped while Settings runs and
 * restarted afterwards, which is when it must show the new colour. A second test creates and
 * destroys the main screen without ever starting it.
 */
package us.renmeto.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import us.renmeto.ColorSelectorDialog;
import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.SamplePackages;
import us.renmeto.app2sd.SettingActivity;
import us.renmeto.materialapp2sd.R;
import us.renmeto.theme.ThemePrefs;

/**
 * A colour picked in the settings is stored and broadcast, and the main screen behind
 * them takes it in its action bar, tab strip and list button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeColorTest {

	@Test
	public void pickedColourReachesTheMainScreen() {
		SamplePackages.install(RuntimeEnvironment.getApplication());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("navigation_drawer_learned", true).commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		SamplePackages.settle();

		shadowOf(main.get()).clickMenuItem(R.id.setting);
		// The menu item only records the intent, so Settings is built from it by hand below.
		Intent settingsIntent = shadowOf(main.get()).getNextStartedActivity();
		// Pausing and stopping the main screen mirrors leaving it for Settings, so the colour has
		// to reach it while it is in the background.
		main.pause().stop();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
		SamplePackages.settle();
		// The selector opens under the tag COLOR_SELECTOR. Its grid's child 0 is the colour at
		// index 0 of selector_colors.
		settings.showThemeDialog();
		SamplePackages.settle();
		ColorSelectorDialog dialog = (ColorSelectorDialog) settings.getSupportFragmentManager().findFragmentByTag("COLOR_SELECTOR");
		((ViewGroup) dialog.getDialog().findViewById(R.id.color_grid)).getChildAt(0).performClick();
		SamplePackages.settle();

		TypedArray colors = settings.getResources().obtainTypedArray(R.array.selector_colors);
		final int color = colors.getColor(0, 0);
		assertEquals(color, ThemePrefs.getThemeColor());
		assertEquals(0, ThemePrefs.getThemeColorPosition());
		Intent changed = null;
		// The last broadcast with the theme_color_changed action is the one whose colour extra is
		// checked.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("theme_color_changed".equals(sent.getAction()))
				changed = sent;
		assertEquals(color, changed.getIntExtra("color", 0));
		// Settings recolours its own action bar at once, before any restart.
		assertEquals(color, colorAt(settings.findViewById(android.support.v7.appcompat.R.id.action_bar_container)));

		settings.finish();
		// restart, start and resume bring the main screen back to the front, and by then its bar,
		// tab strip and button must all carry the colour.
		main.restart().start().resume();
		SamplePackages.settle();
		View root = main.get().getWindow().getDecorView();
		assertEquals(color, colorAt(root.findViewById(android.support.v7.appcompat.R.id.action_bar_container)));
		assertEquals(color, ((ColorDrawable) find(root, PagerSlidingTabStrip.class).getBackground()).getColor());
		assertEquals(color, ((Button) root.findViewById(R.id.bkp)).getCurrentTextColor());
	}

	/** Closed before it starts, the main screen never began to follow colours, and closes cleanly. */
	@Test
	public void screenClosedBeforeItStartsIsDestroyed() {
		SamplePackages.install(RuntimeEnvironment.getApplication());
		// Only create and destroy are driven; the test passes as long as destroy throws nothing.
		Robolectric.buildActivity(MainActivity.class).create().destroy();
	}

	/** The colour drawn at the top middle of the view. */
	private static int colorAt(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Reads one pixel at mid-width, one row below the top edge.
		return bitmap.getPixel(view.getWidth() / 2, 1);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Searches depth-first for the first shown view of the type. A matching view that is not
		// shown is passed over, though its children are still searched. The result is null if none
		// is found.
		if (type.isInstance(view) && view.isShown())
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
