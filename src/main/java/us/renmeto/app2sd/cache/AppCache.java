/*
 * Builds a process-wide list of installed apps as AppInfo records and answers filtered views of
 * it. loadInstalledApps replaces the list and fills each app's label, version, date and location
 * code (0 movable internal, 1 on SD card, 2 other) at once. Sizes arrive later through
 * asynchronous callbacks of the hidden getPackageSizeInfo method, which also add to the shared
 * cacheSize total. The getters, removeApp, fetchAppSizes and addAppByPackage then read or change
 * that same list. A comma-terminated ignore string in the "ignore" preferences flags movable apps,
 * and clearCache frees caches through the hidden freeStorage method.
 */
package us.renmeto.app2sd.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import us.renmeto.activities.BaseActivity;
import us.renmeto.materialapp2sd.R;
import us.renmeto.model.AppInfo;
import us.renmeto.utils.DeviceUtils;

/** Helper class for holding app information in memory. */
public final class AppCache
{
	/**
	 * Every method here works on this one list. It stays null until loadInstalledApps runs, so
	 * loadInstalledApps must come first: the getters, removeApp and fetchAppSizes iterate it
	 * without a null check, while addAppByPackage simply does nothing when it is null.
	 */
	private static List<AppInfo> apps;
	/**
	 * Total app cache in bytes. loadInstalledApps and clearCache set it to zero, and only the size
	 * callbacks of loadInstalledApps and addAppByPackage raise it, so it lags behind the list
	 * until those callbacks have run.
	 */
	public static long cacheSize = 0;
	/**
	 * Holds the last includeSystemApps argument; nothing in this class reads it back.
	 */
	public static boolean showSystemApps = false;

	/**
	 * Returns the new list object itself, so callers hold the same list that removeApp and
	 * addAppByPackage later change. Each entry starts at size 0, and its real size and text appear
	 * only when its callback fires, possibly after this method has returned.
	 */
	@SuppressLint("NewApi")
	public static List<AppInfo> loadInstalledApps(boolean includeSystemApps, final Context context)
	{
		showSystemApps = includeSystemApps;
		apps = new ArrayList<AppInfo>();
		Log.e("check", "check list " + apps.isEmpty());
		PackageManager packageManager = context.getPackageManager();
		
		List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0);
		packageInfo.size();
		
		int osVersion = android.os.Build.VERSION.SDK_INT;
		// Reset before any size request goes out, so the callbacks total only the packages of this
		// load.
		cacheSize = 0;
		
		SharedPreferences ignorePreferences = PreferenceManager.getDefaultSharedPreferences(context);
		ignorePreferences.getBoolean("ignore", false);
		SharedPreferences prefs = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);
		// Null when nothing has been ignored yet, and then no app is flagged.
		String ignoreall = prefs.getString("ignoreall", null);
		long startTime = new Date().getTime();
		System.out.println("Start: " + startTime);
		
		// Loop through all installed packages
		for (PackageInfo p : packageInfo)
		{
			final ApplicationInfo info = p.applicationInfo;
			
			// Skip system apps unless they should be shown
			if (!includeSystemApps && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
				continue;
			
			final AppInfo app = new AppInfo();
			app.setPackageName(p.packageName);
			app.setSourceDir(p.applicationInfo.publicSourceDir);
			app.setSize((double) 0);
			app.setDisabled(!info.enabled);
			
			// The external flag is read only when DeviceUtils reports support for it; otherwise
			// the app is recorded as not on external storage.
			if (DeviceUtils.supportsExternalFlag())
				app.setExternalStorage((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE);
			else
				app.setExternalStorage(false);
			 
			Class<?> packageManagerClass = null;
			Method getPackageSizeInfo = null;
			
			try	{
				packageManagerClass = packageManager.getClass();
				// getPackageSizeInfo is not part of the public PackageManager API, so it is looked
				// up by name on the runtime class for each package.
				getPackageSizeInfo = packageManagerClass.getMethod("getPackageSizeInfo", String.class,IPackageStatsObserver.class);
			}	catch (NoSuchMethodException e)	{
				e.printStackTrace();
			}
			
			// Without the hidden size method the app is listed with no size.
			if (getPackageSizeInfo != null)	{
				try	{
					// The invoke call returns at once; the observer later fills this same final
					// AppInfo, which is already in the list by then.
					getPackageSizeInfo.invoke(packageManager, p.packageName, new IPackageStatsObserver.Stub()	{
						public void onGetStatsCompleted(PackageStats stats,boolean succeeded) throws RemoteException	{
							if (succeeded && stats != null)	{
								// Assign most information appropriately
								boolean newer = DeviceUtils.hasExternalCacheStats();
								// Callbacks come on several binder threads, so the total is added to under a lock.
								synchronized (AppCache.class)	{
									if (newer)	{
										cacheSize += (stats.cacheSize + stats.externalCacheSize);
									}	else	{
										cacheSize += stats.cacheSize;
									}
								}
							
								// With the newer stats the size sums six fields, e.g. code 10,
								// data 5, cache 2 and each external field 1 gives 20 bytes, while
								// only cache plus external cache, 3 here, went into cacheSize
								// above.
								newer = DeviceUtils.hasExternalCodeStats();
								if (newer)	{
									app.setSize((double) stats.codeSize + stats.dataSize + stats.cacheSize + stats.externalCacheSize + stats.externalCodeSize + stats.externalDataSize);
									app.setSizeText(Formatter.formatFileSize(context, (stats.codeSize + stats.dataSize + stats.cacheSize + stats.externalCacheSize + stats.externalCodeSize + stats.externalDataSize)));
								}	else	{
									app.setSize((double) stats.codeSize + stats.dataSize + stats.cacheSize);
									app.setSizeText(Formatter.formatFileSize(context, (stats.codeSize + stats.dataSize + stats.cacheSize)));
								}				
							}
						}
					});
				}	catch (IllegalArgumentException e)	{
					e.printStackTrace();
				}	catch (IllegalAccessException e)	{
					e.printStackTrace();
				}	catch (InvocationTargetException e)	{
					e.printStackTrace();
				}
			}
			
			// Assign all other information appropriately
			app.setLabel(info.loadLabel(packageManager).toString());
			app.setVersionName(p.versionName);
			app.setVersionCode(p.versionCode);
			
			// lastUpdateTime exists from API level 9, the level after FROYO; older systems fall
			// back to the modification time of the APK file.
			if (osVersion > Build.VERSION_CODES.FROYO)	{
				app.setLastUpdated(p.lastUpdateTime);
				app.setDateText(new SimpleDateFormat("MM-dd-yyyy").format(new Date(p.lastUpdateTime)));
			}	else	{
				File temp = new File(app.getSourceDir());
				app.setLastUpdated(temp.lastModified());
				app.setDateText(new SimpleDateFormat("MM-dd-yyyy").format(new Date(app.getLastUpdated())));
			}
			
			Log.e("new", "app loaded " + app.getLabel());
			// Starts as not ignored; only apps classified as movable below can be flagged from the
			// ignore list.
			app.setIgnored(false);
			
			// Setup the app depending on the location
			if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
			{
				// Installed on the SD card
				app.setLocation(1);
			}	else	{
				// Must be internal
				int location = readIntField(PackageInfo.class, p, "installLocation");
				
				// Only these two install locations make an app movable. Internal-only apps and the
				// -1 that readIntField returns on failure both fall to code 2.
				if (location == PackageInfo.INSTALL_LOCATION_AUTO || location == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL)	{
					// App could be movable from internal to SDCard 
					// check for ignored apps
					if (ignoreall != null)	{
						// The ignore list is one string of comma-terminated names; a name matches
						// only whole, between commas.
						if (("," + ignoreall).contains("," + app.getPackageName() + ","))
							app.setIgnored(true);
					}		
					
					app.setLocation(0);
				}	else	{
					// Any other install location
					app.setLocation(2);
				}	
			}
			apps.add(app);
		}
		return apps;
	}
	
	/**
	 * Returns a new list in cache order that drops flagged apps only when the default preference
	 * "ignore" is true; unset or false returns every app. The elements are the cached objects, so
	 * changes to them show in both.
	 */
	public static List<AppInfo> getNonIgnoredApps(final Context context)
	{
		List<AppInfo> nonIgnored = new ArrayList<AppInfo>();
		
		// Check if we need to exclude ignored apps
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean ignore = sharedPrefs.getBoolean("ignore", false);
		
		for (int i = 0; i < apps.size(); i++)
		{
			// Check if the app is ignored
			if (ignore)	{
				// App is ignored (skip)
				if (!apps.get(i).isIgnored())
					nonIgnored.add(apps.get(i));
			}	else	{
				// App isn't ignored
				nonIgnored.add(apps.get(i));
			}
		}
		
		return nonIgnored;
	}
	
	
	/**
	 * Same filter as getNonIgnoredApps, first limited to location code 0, the internal apps that
	 * could move.
	 */
	public static List<AppInfo> getInternalApps(final Context context)
	{
		List<AppInfo> nonIgnored = new ArrayList<AppInfo>();
		
		// Check if we need to exclude ignored apps
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean ignore = sharedPrefs.getBoolean("ignore", false);
		
		for (int i = 0; i < apps.size(); i++)
		{
			if (apps.get(i).getLocation() == 0)
			{
				// Check if the app is ignored
				if (ignore)	{
					// App is ignored (skip)
					if (!apps.get(i).isIgnored())
						nonIgnored.add(apps.get(i));
				}	else	{
					// App isn't ignored
					nonIgnored.add(apps.get(i));
				}
			}
		}
		
		return nonIgnored;
	}
	
	/**
	 * Splits the cache by AppInfo.isSystemApp; getSystemApps is its exact complement, so the two
	 * lists together hold each entry once.
	 */
	public static List<AppInfo> getNonSystemApps()
	{
		List<AppInfo> nonSystemApps = new ArrayList<AppInfo>();
		
		for (int i = 0; i < apps.size(); i++)
		{
			if (!apps.get(i).isSystemApp())
				nonSystemApps.add(apps.get(i));
		}
		
		return nonSystemApps;
	}
	
	public static List<AppInfo> getSystemApps()
	{
		List<AppInfo> sysApps = new ArrayList<AppInfo>();
		
		for (int i = 0; i < apps.size(); i++)
		{
			if (apps.get(i).isSystemApp())
				sysApps.add(apps.get(i));
		}
		
		return sysApps;
	}
	
	/**
	 * Location code 1 holds apps whose external flag was set at load or at the last fetchAppSizes.
	 */
	public static List<AppInfo> getSdCardApps()
	{
		List<AppInfo> sdcardApps = new ArrayList<AppInfo>();
		
		// Cycle through list and add sdcard apps
		for (int i = 0; i < apps.size(); i++)
		{
			if (apps.get(i).getLocation() == 1)
				sdcardApps.add(apps.get(i));
		}
		
		return sdcardApps;
	}
	
	/**
	 * Location code 2 holds apps that are neither on the SD card nor movable; fetchAppSizes never
	 * reclassifies these.
	 */
	public static List<AppInfo> getOtherLocationApps()
	{
		List<AppInfo> others = new ArrayList<AppInfo>();
		
		// Cycle through list and store other location apps into a list
		for (int i = 0; i < apps.size(); i++)
		{
			if (apps.get(i).getLocation() == 2)
				others.add(apps.get(i));
		}
		
		return others;
	}
	
	/**
	 * Reads a public int field by reflection, so a field missing from an older PackageInfo is
	 * reached through the catch blocks instead of a compile error; it then reads as -1, which
	 * the callers take for an internal-only app.
	 */
	private static int readIntField(Class<PackageInfo> klass, Object obj, String name){
		// getField finds public fields, inherited ones included, and get reads the value from obj,
		// boxed as an Integer.
		try {
		    return (Integer) klass.getField(name).get(obj);
		} catch (SecurityException e) {
		    e.printStackTrace();
		} catch (NoSuchFieldException e) {
		    e.printStackTrace();
		} catch (IllegalArgumentException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Rereads only the external-storage flag of one app and marks its size as not loaded; location
	 * and size stay as they were. A null app does nothing, and an unknown package keeps its old
	 * flag but still loses the loaded mark.
	 */
	public static void refreshAppState(AppInfo appInfo, Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		AppInfo app = appInfo;
		
		if (app != null)
		{
			// Try to retrieve some additional information about the package that is installed
			try
			{
				applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			}
			catch (final PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			
			if (applicationInfo != null)
			{
				if (DeviceUtils.supportsExternalFlag())
					app.setExternalStorage((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE);
				else
					app.setExternalStorage(false);
			}
			
			app.setSizeLoaded(false);
		}
	}
	
	/**
	 * Removes every entry whose package name matches, ignoring case. After each removal the index
	 * steps back, so the element shifted into slot i is checked too; two matches side by side are
	 * both removed.
	 */
	public static void removeApp(String packageName)
	{
		for (int i = 0; i < apps.size(); i++)
		{
			if (apps.get(i).getPackageName().equalsIgnoreCase(packageName))
			{
				apps.remove(i);
				i = i - 1;
			}
		}
	}
	
	public static void clearCache(final Context context)	{
		try	 { 
			PackageManager pm = context.getPackageManager(); 
			// freeStorage is fetched by reflection. Any failure in this block, its absence
			// included, is swallowed, leaving cacheSize unchanged and showing no toast.
			Method method = PackageManager.class.getMethod("freeStorage", Long.TYPE, IntentSender.class);
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			int total = stat.getBlockCount();
	    	// Requests as many free bytes as the whole data partition holds. The cast widens the
	    	// block size to long before multiplying by the block count, so the product cannot
	    	// overflow int.
	    	long free = (long) stat.getBlockSize() * total;
			method.invoke(pm, new Long(free), null);
			// Zeroed without new stats. fetchAppSizes, which the dialog runs next, does not add to
			// it, so it stays 0 until loadInstalledApps or addAppByPackage.
			cacheSize = 0;
			Toast toast = Toast.makeText(context, "All Apps Cache Cleared Successfully", Toast.LENGTH_SHORT);
	    	if (toast.getView() != null)
	    		toast.getView().setBackgroundColor(BaseActivity.accentColor);
	    	toast.show();
		} catch (Throwable t) {}
    }
	
	/**
	 * Shows cacheSize in the largest unit it exceeds, e.g. 5,767,168 bytes is over 1,048,576 and
	 * shows as 5.5 MB. The tests are strict, so exactly 1024 stays "1024 Bytes", and "###.##"
	 * keeps at most two decimals.
	 */
	public static void showClearCacheDialog(final Context context){
    	String ds = "At the moment, There is ";
    	double size = cacheSize;
    	String metric = "Bytes";
    	if(size>1048576*1024){
	    	size = size/(1048576*1024);
	    	metric = "GB";
	    }else if(size>1048576){
	    	size = size/1048576;
	    	metric = "MB";
	    }else if(size>1024){
	    	size = size/1024;
	    	metric = "KB";
	    }
    	DecimalFormat formatter = new DecimalFormat("###.##");
    	String text = ds + formatter.format(size) + " " +metric;
    	text += " cache size used by all your apps." + "\n" + "Do you want to clear cache to get more space?";
    	final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(text).setTitle("Clear App Cache")
	    	.setCancelable(true)
	    	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   // Clears the caches, then asks for every app's size again; both calls return
	        	   // before any new size arrives.
	        	   clearCache(context);
	        	   fetchAppSizes(context);
	           }
	       })
	       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	           dialog.cancel();
	           }
	       });
		AlertDialog alert = builder.create();
		alert.show();
    }
	
	
	/**
	 * Walks the whole list, resets each app's location between codes 0 and 1 from its current
	 * external flag, and requests each size again. Its callbacks set only the app's size and text
	 * and leave cacheSize alone.
	 */
	public static void fetchAppSizes(final Context context)	{
		for (int i = 0; i < apps.size(); i++)
		{		
			final AppInfo app = apps.get(i);
			PackageManager packageManager = context.getPackageManager();
	
			ApplicationInfo applicationInfo = null;
		
			if (app != null)
			{
				// Try to retrieve some additional information about the package that is installed
				try
				{
					applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
				}
				catch (final PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}
			
				// If the package was found, update its location
				if (applicationInfo != null)
				{
					// Only codes 0 and 1 are switched; an app in code 2 stays there.
					if (app.getLocation() == 0 || app.getLocation() == 1)	{
						if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
							System.out.println("onsdcard");
							app.setLocation(1);
						}else{
							System.out.println("movable");
							app.setLocation(0);
						}
					}
				}
			}
			
			app.setSizeLoaded(false);
			
			Class<?> packageManagerClass = null;
			Method getPackageSizeInfo = null;
			
			try	{
				packageManagerClass = packageManager.getClass();
				getPackageSizeInfo = packageManagerClass.getMethod("getPackageSizeInfo", String.class,IPackageStatsObserver.class);
			}	catch (NoSuchMethodException e)	{
				e.printStackTrace();
			}
			
			if (getPackageSizeInfo != null)	{
				try	{
					getPackageSizeInfo.invoke(packageManager, app.getPackageName(), new IPackageStatsObserver.Stub()	{
						public void onGetStatsCompleted(PackageStats stats,boolean succeeded) throws RemoteException	{
							if (succeeded && stats != null)	{
								// Assign most information appropriately
								boolean newer = DeviceUtils.hasExternalCodeStats();
								if (newer)	{
									app.setSize((double) stats.codeSize + stats.dataSize + stats.cacheSize + stats.externalCacheSize + stats.externalCodeSize + stats.externalDataSize);
									app.setSizeText(Formatter.formatFileSize(context, (stats.codeSize + stats.dataSize + stats.cacheSize + stats.externalCacheSize + stats.externalCodeSize + stats.externalDataSize)));
								}	else	{
									app.setSize((double) stats.codeSize + stats.dataSize + stats.cacheSize);
									app.setSizeText(Formatter.formatFileSize(context, (stats.codeSize + stats.dataSize + stats.cacheSize)));
								}				
							}
						}
					});
				}	catch (IllegalArgumentException e)	{
					e.printStackTrace();
				}	catch (IllegalAccessException e)	{
					e.printStackTrace();
				}	catch (InvocationTargetException e)	{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Prepends "name," to the stored string. With the empty default the first call stores "a.b,",
	 * and a second call for c.d gives "c.d,a.b,", so each name keeps the trailing comma that the
	 * match in loadInstalledApps needs. A name already present is added again.
	 */
	public static void addToIgnoreList(final AppInfo app, final Context context)	{
		String ignoreall = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("ignoreall", "");
		System.out.println(ignoreall);
		ignoreall = String.format("%s,%s", app.getPackageName(), ignoreall);
		System.out.println(ignoreall);
		SharedPreferences.Editor ignoreallpref = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
		ignoreallpref.putString("ignoreall", ignoreall);
		ignoreallpref.commit();
	}
	
	public static void removeFromIgnoreList(final AppInfo app, final Context context)	{
		SharedPreferences prefs = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);
		String ignoreall = prefs.getString("ignoreall", null);
		
		if (ignoreall != null)	{
			// Removes the "name," form that addToIgnoreList writes, only where the whole name stands.
			ignoreall = ("," + ignoreall).replace(String.format(",%s,", app.getPackageName()), ",").substring(1);
			System.out.println(ignoreall);
			SharedPreferences.Editor ignoreallpref = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
			ignoreallpref.putString("ignoreall", ignoreall);
			ignoreallpref.commit();
		}
	}
	
	/**
	 * Appends one package's entry, filled as loadInstalledApps fills one, and its callback also
	 * adds to cacheSize. It skips the ignore check, disabled state and external flag, does not
	 * look for an existing entry, and does nothing if the list is unloaded or either lookup fails.
	 */
	public static void addAppByPackage(final String packageName, final Context context)	{
		if (apps != null)	{
			final AppInfo app = new AppInfo();
			
			final PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = null;
			PackageInfo details = null;
			
			try {
				applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if(applicationInfo != null){
				try	{
					details = packageManager.getPackageInfo(packageName, 0);
				}catch (final PackageManager.NameNotFoundException e){
					e.printStackTrace();
				}
						
				if (details != null)	{
					final ApplicationInfo info = details.applicationInfo;
						
					app.setPackageName(details.packageName);
					app.setSourceDir(details.applicationInfo.publicSourceDir);
					app.setSize((double) 0);
						
					Class<?> packageManagerClass = null;
					Method getPackageSizeInfo = null;
						
					try	{
						packageManagerClass = packageManager.getClass();
						getPackageSizeInfo = packageManagerClass.getMethod("getPackageSizeInfo", String.class,IPackageStatsObserver.class);
					}	catch (NoSuchMethodException e)	{
						e.printStackTrace();
					}
						
					if (getPackageSizeInfo != null)	{
						try	{
							getPackageSizeInfo.invoke(packageManager, details.packageName, new IPackageStatsObserver.Stub()	{
								public void onGetStatsCompleted(PackageStats stats,boolean succeeded) throws RemoteException	{
									if (succeeded && stats != null)	{
										// Assign most information appropriately
										boolean newer = DeviceUtils.hasExternalCacheStats();
										synchronized (AppCache.class)	{
											if (newer)	{
												cacheSize += (stats.cacheSize + stats.externalCacheSize);
											}	else	{
												cacheSize += stats.cacheSize;
											}
										}
										
										newer = DeviceUtils.hasExternalCodeStats();
										
										if (newer)	{
											app.setSize((double) stats.codeSize + stats.dataSize + stats.cacheSize + stats.externalCacheSize + stats.externalCodeSize + stats.externalDataSize);
											app.setSizeText(Formatter.formatFileSize(context, (stats.codeSize + stats.dataSize + stats.cacheSize + stats.externalCacheSize + stats.externalCodeSize + stats.externalDataSize)));
										}	else	{
											app.setSize((double) stats.codeSize + stats.dataSize + stats.cacheSize);
											app.setSizeText(Formatter.formatFileSize(context, (stats.codeSize + stats.dataSize + stats.cacheSize)));
										}				
									}
								}
							});
						}	catch (IllegalArgumentException e)	{
							e.printStackTrace();
						}	catch (IllegalAccessException e)	{
							e.printStackTrace();
						}	catch (InvocationTargetException e)	{
							e.printStackTrace();
						}
					}
						
					// Assign all other information appropriately
					app.setLabel(details.applicationInfo.loadLabel(packageManager).toString());
					app.setVersionName(details.versionName);
					app.setVersionCode(details.versionCode);
						
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)	{
						app.setLastUpdated(details.lastUpdateTime);
						app.setDateText(new SimpleDateFormat("MM-dd-yyyy").format(new Date(details.lastUpdateTime)));
					}	else	{
						File temp = new File(app.getSourceDir());
						app.setLastUpdated(temp.lastModified());
						app.setDateText(new SimpleDateFormat("MM-dd-yyyy").format(new Date(app.getLastUpdated())));
					}
						
					Log.e("new", "app loaded " + app.getLabel());
						
					app.setIgnored(false);
							
					// Setup the app depending on the location
					if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
					{
						// Installed on the SD card
						app.setLocation(1);
					}	else	{
						// Must be internal
						int location = readIntField(PackageInfo.class, details, "installLocation");
						
						if (location == PackageInfo.INSTALL_LOCATION_AUTO || location == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL)	{
							// App could be movable from internal to SDCard 
							app.setLocation(0);
						}	else	{
							// Any other install location
							app.setLocation(2);
						}	
					}
					apps.add(app);
				}
			}
		}
	}
}
