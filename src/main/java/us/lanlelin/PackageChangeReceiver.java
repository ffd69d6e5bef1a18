/*
 * Listens for package broadcasts and, for a newly added package, posts a notification when the app
 * sits on internal storage but its manifest allows external installation. onReceive checks the
 * "notify" preference, the package's FLAG_EXTERNAL_STORAGE bit and allowsExternalInstall. It then
 * builds a notification showing the app's icon that opens its details screen, taking the
 * notification id from a counter in shared preferences. parseInt supports the manifest reading,
 * while getPID separately compares a named process's pid with the last one seen.
 */
package us.lanlelin;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import us.renmeto.materialapp2sd.R;

/**
 * 新安装的应用可移至SD卡时发送通知
 */
public class PackageChangeReceiver extends BroadcastReceiver {

	/**
	 * Reloaded from preferences on every added-package broadcast, defaulting to true when the
	 * "notify" key is unset.
	 */
	private boolean notifyEnabled = false;

	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Uri u = intent.getData();
		// For package broadcasts the data URI has the form package:<name>, so the scheme-specific
		// part is the package name.
		String pkgName = u.getEncodedSchemeSpecificPart();
		if (pkgName == null) {
			return;
		}

		String appName = null;
		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
			appName = getAppLabel(context, pkgName);
			Log.e("new", "app installed '" + pkgName);
			PackageManager pM = context.getPackageManager();
			// aInfo stays null when the package cannot be found, and the null check below then
			// skips the notification.
			ApplicationInfo aInfo = null;
			try {
				aInfo = pM.getApplicationInfo(pkgName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			notifyEnabled = prefs.getBoolean("notify", true);
			// Install Location Condition
			if (aInfo != null && notifyEnabled
					&& !((aInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
					&& allowsExternalInstall(pkgName, context)) {
				// get installed apps icon
				Drawable drawable = null;
				try {
					drawable = context.getPackageManager()
							.getApplicationIcon(aInfo.packageName);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				if (drawable == null) {
					drawable = ContextCompat.getDrawable(context, R.drawable.ic_launcher);
				}
				// Adaptive and vector icons are drawn into a bitmap at their own size.
				Bitmap largeIcon;
				// A BitmapDrawable already holds a bitmap that setLargeIcon can take as is; only
				// other drawable types need painting.
				if (drawable instanceof BitmapDrawable) {
					largeIcon = ((BitmapDrawable) drawable).getBitmap();
				} else {
					largeIcon = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(largeIcon);
					drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
				}
				String message = String.format("[%s]App2SD", appName);
				int apiLevel = Build.VERSION.SDK_INT;
				Intent viewInstalledApp = new Intent();
				// API 9 and later open the settings details screen through the package: URI. Older
				// releases target the InstalledAppDetails component directly, passing the package
				// name under "pkg" on API 8 and under "com.android.settings.ApplicationPkgName"
				// below that.
				if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // above 2.3
					viewInstalledApp = new Intent(
							android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.parse("package:" + pkgName));
				} else {
					final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
							: "com.android.settings.ApplicationPkgName");

					viewInstalledApp
							.setAction(android.content.Intent.ACTION_VIEW);
					viewInstalledApp
							.setClassName("com.android.settings",
									"com.android.settings.InstalledAppDetails");
					viewInstalledApp.putExtra(appPkgName, pkgName);
				}

				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// Auto-cancel removes the notification once it is tapped; the pending intent uses
				// request code 0 and no flags.
				Notification notification = new NotificationCompat.Builder(context)

						.setContentTitle(
								context.getString(R.string.app_can_be_moved_to_sd))
						.setContentText(message)
						.setLargeIcon(largeIcon)
						.setSmallIcon(R.drawable.ic_sd_card_white_18dp)
						.setAutoCancel(true)
						.setContentIntent(
								PendingIntent.getActivity(context, 0,
										viewInstalledApp, 0)).build();

				// notification id cycles through 0..49
				SharedPreferences option = context.getSharedPreferences("score_count", Context.MODE_PRIVATE);
				// The stored id is used first, then advanced modulo 50 and committed
				// synchronously. After id 49 the counter returns to 0, so a later notification
				// with a reused id replaces the earlier one if it is still shown.
				int notificationId = option.getInt("best_score", 0);
				Log.e("", String.valueOf(notificationId));
				notificationManager.notify(notificationId, notification);
				notificationId = (notificationId + 1) % 50;
				SharedPreferences settings = context.getSharedPreferences("score_count", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("best_score", notificationId);
				editor.commit();
				Log.e("new", "movable app installed" + notificationId + pkgName);
			}
		}
	}

	/**
	 * Returns the application label, or "(unknown)" when the package is not found; the label is
	 * cast from CharSequence to String.
	 */
	private static String getAppLabel(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info = null;
		try {
			info = pm.getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (final NameNotFoundException e) {
		}
		final String label = (String) (info != null ? pm
				.getApplicationLabel(info) : "(unknown)");
		return label;
	}

	/**
	 * Reads the package's own manifest through a package context and reports whether its
	 * installLocation allows external installation. Auto (0) and prefer-external (2) give true,
	 * and internal-only (1) gives false. Parsing stops with the current answer at the first start
	 * tag not named manifest. A missing package or a read or parse error leaves whatever value was
	 * set so far, false by default.
	 */
	private static boolean allowsExternalInstall(String packageName,
			Context cntx) {
		boolean allowed = false;
		try {
			Context cx = cntx.createPackageContext(packageName, 0);
			XmlResourceParser parser = cx.getAssets().openXmlResourceParser(
					"AndroidManifest.xml");
			try {
				int eventType = parser.getEventType();
				while (eventType != XmlResourceParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlResourceParser.START_TAG:
						if (parser.getName().matches("manifest")) {
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								if (parser.getAttributeName(i).matches(
										"installLocation")) {
									// A missing or non-numeric value yields 10 from parseInt,
									// which matches no case, so the default branch sets false.
									int location = parseInt(
											parser.getAttributeValue(i), 10);
									switch (location) {
									case PackageInfo.INSTALL_LOCATION_AUTO:
										// auto
										allowed = true;
										break;
									case PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY:
										// internal
										allowed = false;
										break;
									case PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL:
										// external
										allowed = true;
										break;
									default:
										allowed = false;
									}
									break;
								}
							}
						} else {
							return allowed;
						}
						break;
					}
					eventType = parser.nextToken();
				}
			} catch (IOException e) {
				Log.e("PkgListItem", "Reading XML", e);
			} catch (XmlPullParserException e) {
				Log.e("PkgListItem", "Parsing XML", e);
			} finally {
				parser.close();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return allowed;
	}

	/**
	 * Returns defaultValue when str is null or not a valid integer.
	 */
	public static int parseInt(String str, int defaultValue) {
		// For example, parseInt("2", 10) returns 2, while parseInt("auto", 10) and parseInt(null,
		// 10) both return 10.
		int integer = defaultValue;
		if (str != null)
			try {
				integer = Integer.parseInt(str);
			} catch (NumberFormatException e) {
			}
		return integer;
	}

	/**
	 * Holds the last process ID seen by getPID.
	 */
	public static class LastPidHolder {
		/**
		 * Static, so every receiver instance shares it; it starts at 0.
		 */
		static int lastPid;
	}

	/**
	 * Finds the first running process whose name matches exactly; pid stays 0 if none does.
	 * Returns true only when that pid differs from lastPid, and then records it. For example, a
	 * first-seen pid 1234 gives true, the next call with 1234 gives false, and an absent process
	 * while lastPid is 0 gives false.
	 */
	public synchronized boolean getPID(Context context, String processName) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean onoff = false;
		int pid = 0;
		List<RunningAppProcessInfo> list = manager.getRunningAppProcesses();
		Iterator<RunningAppProcessInfo> info = list.iterator();
		while (info.hasNext()) {
			RunningAppProcessInfo apps = info.next();
			if (apps.processName.equals(processName)) {
				pid = apps.pid;
				break;
			}
		}

		if (pid == LastPidHolder.lastPid) {
			Log.i("", "PIDs match");
		} else {
			Log.i("", "Non-Matching PIDs");
			onoff = true;
			LastPidHolder.lastPid = pid;
		}

		return onoff;
	}
}
