/*
 * Opens the theme selector and the colour palette from SettingActivity and checks each dialog's
 * swatches against the colour arrays in resources. A swatch must show its colour and show the
 * check mark only when it is the preselected one. Tapping a swatch must store the choice in
 * ThemePrefs and dismiss the dialog. Both dialogs are found through the fragment tag
 * "COLOR_SELECTOR", and dialog() runs pending work first so that shows and dismissals have taken
 * effect before the lookup.
 */
package us.renmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.TypedArray;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.renmeto.app2sd.SamplePackages;
import us.renmeto.app2sd.SettingActivity;
import us.renmeto.theme.ThemePrefs;

/** The colour dialogs that the settings screen shows. */
@RunWith(RobolectricTestRunner.class)
public class ColorDialogsTest {

	@Test
	public void selectorShowsTheThemeColoursAndReportsTheTap() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The expected colours, in order, read from the selector's resource array.
		int[] colors = colors(activity, R.array.selector_colors);

		activity.showThemeDialog();
		ViewGroup grid = grid(activity);
		// The stored position (the default one until a pick) is the only one checked.
		assertSwatches(grid, colors, ThemePrefs.defaultPosition);
		// Tapping the swatch at index 4 must store both its position and its colour.
		grid.getChildAt(4).performClick();
		assertEquals(4, ThemePrefs.getThemeColorPosition());
		assertEquals(colors[4], ThemePrefs.getThemeColor());
		// After the tap the dialog fragment is gone, so looking up its tag finds nothing.
		assertNull(dialog(activity));

		activity.showThemeDialog();
		// When reopened, the dialog checks the swatch at position 4, which shows the tapped
		// position was kept.
		assertSwatches(grid(activity), colors, 4);
		((MaterialDialog) dialog(activity).getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		// The positive button starts an activity whose data is the store link for this app's own
		// package.
		assertEquals("market://details?id=" + activity.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void paletteShowsItsColoursAndReportsTheTap() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		int[] colors = colors(activity, R.array.palette_colors);

		activity.showColorPicker(colors[0]);
		// The title is drawn in the colour passed to showColorPicker.
		assertEquals(colors[0], ((MaterialDialog) dialog(activity).getDialog()).getTitleView().getCurrentTextColor());
		ViewGroup grid = grid(activity);
		// -1 matches no index, so every swatch must have its check mark hidden.
		assertSwatches(grid, colors, -1);
		// Tapping the swatch at index 7 stores its colour in ThemePrefs.
		grid.getChildAt(7).performClick();
		assertEquals(colors[7], ThemePrefs.getThemeColor());
		assertNull(dialog(activity));
	}

	/** One swatch per colour, drawn in it, with the check mark on the preselected one only. */
	private static void assertSwatches(ViewGroup grid, int[] colors, int checked) {
		assertEquals(colors.length, grid.getChildCount());
		for (int i = 0; i < colors.length; i++) {
			ViewGroup swatch = (ViewGroup) grid.getChildAt(i);
			LayerDrawable ripple = (LayerDrawable) swatch.getBackground();
			// The swatch background is a LayerDrawable; getCurrent() on layer 0 gives the
			// ShapeDrawable whose paint holds the swatch colour.
			assertEquals(colors[i], ((ShapeDrawable) ripple.getDrawable(0).getCurrent()).getPaint().getColor());
			// The swatch's first child is the check mark: it is VISIBLE only on the checked index
			// and GONE on all the others.
			assertEquals(i == checked ? View.VISIBLE : View.GONE, swatch.getChildAt(0).getVisibility());
		}
	}

	private static int[] colors(SettingActivity activity, int arrayId) {
		TypedArray array = activity.getResources().obtainTypedArray(arrayId);
		int[] colors = new int[array.length()];
		for (int i = 0; i < colors.length; i++)
			colors[i] = array.getColor(i, 0);
		return colors;
	}

	private static DialogFragment dialog(SettingActivity activity) {
		// Runs pending work first, so the fragment transaction from a show or dismiss has already
		// been applied when the tag is looked up.
		SamplePackages.settle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("COLOR_SELECTOR");
	}

	private static ViewGroup grid(SettingActivity activity) {
		return (ViewGroup) dialog(activity).getDialog().findViewById(R.id.color_grid);
	}
}
