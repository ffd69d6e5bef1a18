package us.renmeto.app2sd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/**
 * The device's part of a run: installed packages registered with Robolectric's package manager,
 * as a phone would hold them (movable, on SD, internal-only, one disabled), with sizes and dates.
 */
public final class SamplePackages {
	public static final String NOTES = "com.example.notes", CAMERA = "com.example.camera",
			MAPS = "com.example.maps", BANK = "com.example.bank", RADIO = "com.example.radio";

	public static void install(Context context) {
		// The five packages cover movable, prefer-external, on SD, internal-only and disabled.
		// Their daysAgo values 3, 1, 5, 2 and 4 are all distinct, so date sorts have one order.
		add(context, NOTES, "Notes", PackageInfo.INSTALL_LOCATION_AUTO, 0, true, 3, 2_500_000, 400_000);
		add(context, CAMERA, "Camera Plus", PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL, 0, true, 1, 8_000_000, 300_000);
		add(context, MAPS, "Maps Offline", PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL,
				ApplicationInfo.FLAG_EXTERNAL_STORAGE, true, 5, 40_000_000, 100_000);
		add(context, BANK, "Bank", PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, 0, true, 2, 12_000_000, 50_000);
		add(context, RADIO, "Radio", PackageInfo.INSTALL_LOCATION_AUTO, 0, false, 4, 6_000_000, 20_000);
		// The app's own package gets a grey icon as well.
		icon(context, context.getPackageName(), Color.GRAY);
		// A 16 GB data partition (4 KB blocks), a quarter of it free.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 1_000_000, 1_000_000);
	}

	/** Registers one package; daysAgo sets its update time, codeSize and cacheSize its sizes. */
	public static PackageInfo add(Context context, String packageName, String label, int installLocation,
			int flags, boolean enabled, int daysAgo, long codeSize, long cacheSize) {
		PackageInfo p = new PackageInfo();
		p.packageName = packageName;
		p.versionName = "1." + daysAgo;
		p.versionCode = daysAgo;
		p.installLocation = installLocation;
		// For example, daysAgo 3 gives 1_700_000_000_000 - 259_200_000 = 1_699_740_800_000 ms. The
		// product is long arithmetic, so it cannot overflow an int. Install and update times are
		// equal.
		p.firstInstallTime = p.lastUpdateTime = 1_700_000_000_000L - daysAgo * 86_400_000L;
		ApplicationInfo a = new ApplicationInfo();
		a.packageName = packageName;
		a.nonLocalizedLabel = label;
		// FLAG_INSTALLED is always added, whatever flags the caller passes.
		a.flags = flags | ApplicationInfo.FLAG_INSTALLED;
		a.enabled = enabled;
		a.publicSourceDir = a.sourceDir = "/data/app/" + packageName + "/base.apk";
		p.applicationInfo = a;
		PackageStats stats = new PackageStats(packageName);
		stats.codeSize = codeSize;
		// Data size is a tenth of code size, so Notes gets 2_500_000 / 10 = 250_000.
		stats.dataSize = codeSize / 10;
		stats.cacheSize = cacheSize;
		shadowOf(context.getPackageManager()).addPackage(p, stats);
		// The hue comes from the label's hash. The & 255 keeps it in 0..255, inside HSV's 0..360,
		// so a label always gets the same colour.
		icon(context, packageName, Color.HSVToColor(new float[] { label.hashCode() & 255, 0.8f, 0.8f }));
		return p;
	}

	/** Gives the package a plain square icon of one colour. */
	private static void icon(Context context, String packageName, int color) {
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		shadowOf(context.getPackageManager()).setApplicationIcon(packageName,
				new BitmapDrawable(context.getResources(), bitmap));
	}

	/** Lets loaders, image tasks and posted work finish: runs the main looper for two seconds of its clock. */
	public static void settle() {
		// 40 rounds of 50 ms give two seconds of looper time. The real 25 ms sleep lets background
		// threads post their results between rounds.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and skips the final idle.
				return;
			}
		}
		// Runs whatever is still due, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
