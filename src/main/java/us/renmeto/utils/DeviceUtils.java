package us.renmeto.utils;

import android.os.Build;

/**
 * 
 * this class tells which platform features the device's Android version has.
 * 
 * 
 */
public final class DeviceUtils {

	/**
	 * No instances; everything here is a static check.
	 */
	private DeviceUtils() {
	}

	/**
	 * @return true if PackageStats has the external code, data and cache sizes (API 14 added
	 *         externalCodeSize).
	 */
	public static boolean supportsExternalSizes() {
		// Same level as hasExternalCodeStats; keep the two in step.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * @return true if ApplicationInfo flags tell whether an app is installed on external storage
	 *         (API 8, the first version that could move apps to SD).
	 */
	public static boolean supportsExternalFlag() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * @return true if PackageStats has externalCacheSize (API 11).
	 */
	public static boolean hasExternalCacheStats() {
		// HONEYCOMB, the same level as supportsRecreate and hasHoneycomb.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * @return true if PackageStats has externalCodeSize (API 14).
	 */
	public static boolean hasExternalCodeStats() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * @return true if the status bar can be made translucent and tinted (API 19).
	 */
	public static boolean supportsStatusBarTint() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * @return true if Activity.recreate is available (API 11).
	 */
	public static boolean supportsRecreate() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * @return true from API 11, where bitmaps live on the Java heap and can be reused.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * @return true from API 12, which added Bitmap.setHasAlpha and getByteCount.
	 */
	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/**
	 * Before API 19 a decode may reuse a bitmap only when it has the same size and an
	 * inSampleSize of 1, which a sampled decode does not promise, so reuse stays off there.
	 * 
	 * @return true if decodes must not draw into a reused bitmap.
	 */
	public static boolean isBitmapReuseDisabled() {
		// Strictly below 19, so KitKat itself allows reuse. This is the exact inverse of the level
		// supportsStatusBarTint requires.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	}
}
