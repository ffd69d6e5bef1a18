/*
 * Runs the app's start and reports the result instead of asserting anything. The test registers
 * the sample packages, marks the drawer as learned, and builds MainActivity with a main/launcher
 * intent. After settling the looper it prints the title, walks the decor view tree to print tab
 * titles and list rows, then draws the decor view into a bitmap and saves it as a PNG. Native
 * graphics mode and the fixed screen qualifiers make that drawing produce real pixels of a known
 * size.
 */
package us.renmeto.app2sd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README: mvn test -Dtest=StartApp): registers the sample
 * packages, starts MainActivity as the launcher does, prints what the screen shows and writes
 * its picture to target/main-screen.png. Surefire's default names don't pick this class up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		SamplePackages.install(RuntimeEnvironment.getApplication());
		// As on any launch after the first, the drawer starts closed.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("navigation_drawer_learned", true).commit();
		// A main/launcher intent, so the activity sees the same start intent a home-screen tap
		// gives.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Loaders and icon work must finish first, or the printed lists and the picture would show
		// empty rows.
		SamplePackages.settle();
		// The decor view is the whole window, including the action bar and the drawer.
		View root = activity.getWindow().getDecorView();
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		print(root);
		// At xhdpi the qualifiers' 360 by 640 dp screen is 720 by 1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		// try-with-resources closes the file even if compress fails. PNG is lossless, so the
		// quality of 100 is ignored.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	/** Prints the tab titles and the rows of each shown list. */
	private static void print(View view) {
		// isShown is false when this view or any ancestor is hidden, so a hidden subtree is
		// skipped whole.
		if (!view.isShown())
			return;
		// Tested before the general ViewGroup case because the tab strip is itself a ViewGroup.
		// Its first child holds one TextView per tab, and the cast fails on any other child.
		if (view instanceof PagerSlidingTabStrip) {
			ViewGroup tabs = (ViewGroup) ((ViewGroup) view).getChildAt(0);
			StringBuilder titles = new StringBuilder("Tabs:");
			for (int i = 0; i < tabs.getChildCount(); i++)
				titles.append(" [").append(((TextView) tabs.getChildAt(i)).getText()).append(']');
			System.out.println(titles);
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			System.out.println("List (" + list.getCount() + " rows):");
			for (int i = 0; i < list.getCount(); i++) {
				// Rows come from the adapter rather than from the list's children, so rows past
				// the visible area are printed too.
				View row = list.getAdapter().getView(i, null, list);
				StringBuilder line = new StringBuilder("  -");
				texts(row, line);
				System.out.println(line);
			}
		} else if (view instanceof ViewGroup) {
			// Other groups are walked depth first, so output follows view order on screen.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}

	/**
	 * Appends each non-empty TextView under the row, depth first, as " text |". Empty labels are
	 * skipped so the line has no blank cells.
	 */
	private static void texts(View view, StringBuilder line) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line.append(' ').append(((TextView) view).getText()).append(" |");
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), line);
	}
}
