package us.lanlelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

import us.renmeto.app2sd.SamplePackages;

/**
 * The install notification. The receiver reads the new app's install location from its
 * APK's manifest; movable.apk and internal-only.apk (test resources, built with aapt from a bare
 * manifest with installLocation "auto" and "internalOnly") stand for the installed APKs.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowNotificationManager notifications;
	/** The next installed app's icon, or null for SamplePackages' bitmap icon. */
	private Drawable icon;

	@Before
	public void setUp() {
		SamplePackages.install(app);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Installs a package from the given APK and delivers PACKAGE_ADDED as the system does: to the
	 * receivers that the manifest's filter (action and "package" scheme) resolves. Robolectric's own
	 * broadcast drops the scheme from manifest filters, so it would not reach them.
	 */
	private void install(String packageName, String label, String apk, int flags) throws Exception {
		PackageInfo p = SamplePackages.add(app, packageName, label, PackageInfo.INSTALL_LOCATION_AUTO, flags, true, 0,
				1_000_000, 10_000);
		// The receiver reads the install location from this test resource's manifest.
		p.applicationInfo.sourceDir = p.applicationInfo.publicSourceDir = new File(
				getClass().getResource(apk).toURI()).getPath();
		shadowOf(app.getPackageManager()).installPackage(p);
		if (icon != null)
			shadowOf(app.getPackageManager()).setApplicationIcon(packageName, icon);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		// A new receiver instance per delivery, as the system creates for a manifest receiver.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(added, 0))
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, added);
	}

	@Test
	public void movableAppGetsNotification() throws Exception {
		install("com.example.game", "Game", "movable.apk", 0);

		assertEquals(1, notifications.size());
		Notification n = notifications.getNotification(0);
		assertEquals(app.getString(us.renmeto.materialapp2sd.R.string.app_can_be_moved_to_sd),
				shadowOf(n).getContentTitle());
		// The text is the label in brackets, followed by "App2SD".
		assertEquals("[Game]App2SD", shadowOf(n).getContentText());
		Intent details = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification opens this package's system app-details screen.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.game", details.getDataString());
	}

	@Test
	public void appWithNonBitmapIconGetsNotification() throws Exception {
		// A drawn shape rather than a BitmapDrawable; the notification must still get a large
		// icon.
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.RED);
		shape.setSize(48, 48);
		icon = shape;
		install("com.example.game", "Game", "movable.apk", 0);

		assertEquals(1, notifications.size());
		assertNotNull(notifications.getNotification(0).getLargeIcon());
	}

	@Test
	public void noNotificationOnSdInternalOnlyOrWithNotifyOff() throws Exception {
		// Already on external storage, so no notification.
		install("com.example.sd", "On SD", "movable.apk", ApplicationInfo.FLAG_EXTERNAL_STORAGE);
		install("com.example.internal", "Internal", "internal-only.apk", 0);
		// The setting turns off only the third install, so the first two show that location alone
		// suppresses the notification.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notify", false).commit();
		install("com.example.game", "Game", "movable.apk", 0);

		assertEquals(0, notifications.size());
	}

	@Test
	public void notificationIdsCycleThroughFifty() throws Exception {
		// As after 49 earlier notifications.
		app.getSharedPreferences("score_count", 0).edit().putInt("best_score", 49).commit();
		install("com.example.game", "Game", "movable.apk", 0);
		install("com.example.chess", "Chess", "movable.apk", 0);

		// The stored counter 49 becomes the first id; the next id wraps to 0 and the counter is
		// saved as 1.
		assertEquals("[Game]App2SD", shadowOf(notifications.getNotification(49)).getContentText());
		assertEquals("[Chess]App2SD", shadowOf(notifications.getNotification(0)).getContentText());
		assertEquals(1, app.getSharedPreferences("score_count", 0).getInt("best_score", -1));
	}
}
