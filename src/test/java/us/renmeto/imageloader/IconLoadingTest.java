/*
 * Runs the whole MainActivity on a fixed screen size and density, with sample packages installed,
 * and checks that each visible row's icon view shows that app's icon. It also checks that a row
 * built afresh gets the icon at once, and that ScaledImageLoader holds a load back while paused.
 * Icons are compared by their centre pixel, not by bitmap identity, so a resized copy still
 * matches.
 */
package us.renmeto.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.SamplePackages;
import us.renmeto.materialapp2sd.R;
import us.renmeto.model.AppInfo;

/** App icons load off the UI thread into the list rows, through the memory cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IconLoadingTest {

	@Test
	public void rowsShowEachAppsIcon() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SamplePackages.install(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("navigation_drawer_learned", true).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Rows are read only after this call, since icons load off the UI thread.
		SamplePackages.settle();

		ListView list = shownList(activity.getWindow().getDecorView());
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			String packageName = ((AppInfo) list.getItemAtPosition(i)).getPackageName();
			ImageView row = (ImageView) list.getChildAt(i).findViewById(R.id.app_icon);
			// The row's shown bitmap and the app's own icon must agree at their centres.
			assertEquals(iconColor(context, packageName), centre(row));
			// A new row for the same app takes the icon from memory at once.
			View fresh = list.getAdapter().getView(i, null, list);
			assertEquals(iconColor(context, packageName), centre((ImageView) fresh.findViewById(R.id.app_icon)));
		}
	}

	@Test
	public void pausedLoaderWaitsUntilResumed() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SamplePackages.install(context);
		ScaledImageLoader loader = new ScaledImageLoader(context, 48);
		loader.useApplicationIcons();
		ImageView view = new ImageView(context);

		loader.setPauseWork(true);
		// Requested while paused, so the load has to wait.
		loader.loadImage(SamplePackages.NOTES, view);
		SamplePackages.settle();
		// The view has a drawable, but its bitmap is null, because the paused load has not
		// delivered yet.
		assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());

		loader.setPauseWork(false);
		// Resuming lets the waiting load finish during this call.
		SamplePackages.settle();
		assertEquals(iconColor(context, SamplePackages.NOTES), centre(view));
	}

	/**
	 * Reads the centre pixel of the icon that PackageManager reports; an icon that is not a
	 * BitmapDrawable throws ClassCastException.
	 */
	private static int iconColor(Context context, String packageName) throws PackageManager.NameNotFoundException {
		Bitmap icon = ((BitmapDrawable) context.getPackageManager().getApplicationIcon(packageName)).getBitmap();
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	private static int centre(ImageView view) {
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// For a 48 by 48 bitmap this reads pixel (24, 24).
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	/**
	 * Searches depth first and returns the first ListView that is shown, or null if there is none;
	 * a hidden ListView's own children are still searched.
	 */
	private static ListView shownList(View view) {
		if (view instanceof ListView && view.isShown())
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = shownList(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
