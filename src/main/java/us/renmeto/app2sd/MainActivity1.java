/*
 * Drives the main screen: a themed navigation drawer selects sections 0 to 2, each shown as an
 * AppTabsFragment, while its other entries and the options menu launch store pages, settings or a
 * mail chooser. The list loader is built for the current section, and onLoadFinished broadcasts
 * REFRESH immediately, then polls every 100 ms until the last app has size text, broadcasting
 * again and possibly offering a cache clear. A package receiver updates AppCache on installs and
 * removals and broadcasts REFRESH. Ads load and show only when AppPreferences reports a non-pro
 * build; the receiver and polling task span onCreate to onDestroy.
 */
package us.renmeto.app2sd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import us.renmeto.activities.MaterialActivity;
import us.renmeto.app2sd.apps.AppTabsFragment;
import us.renmeto.app2sd.cache.AppCache;
import us.renmeto.app2sd.cache.AppListLoader;
import us.renmeto.app2sd.cache.AppPreferences;
import us.renmeto.listener.DrawerItemListener;
import us.renmeto.model.AppInfo;
import us.renmeto.theme.ActivityTransitions;
import us.renmeto.materialapp2sd.R;

/**
 * This is a variant of the main screen. It inflates a global menu while the drawer is open and
 * does not destroy loader 2 after loading.
 */
public class MainActivity1 extends MaterialActivity 
implements LoaderManager.LoaderCallbacks, DrawerItemListener {
	/**
	 * Registered in onCreate and unregistered in onDestroy; unregistering one that was never
	 * registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver packageReceiver;
	/**
	 * Set by loadInterstitial and null in pro builds; showInterstitial checks for null before
	 * touching it.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Lets onBackPressed consume a single back press per instance to show an ad; nothing here
	 * resets it to true.
	 */
	private boolean showAdOnBack = true;
	/**
	 * Size of the latest non-empty load; the polling task watches index loadedCount - 1, so with
	 * 25 apps it checks index 24.
	 */
	int loadedCount = 0;
	private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// AppPreferences is prepared before the base class's onCreate and before the isProVersion
		// checks used later.
		AppPreferences.init(this);
		super.onCreate(savedInstanceState);
		
		
		// Titles, icons and selectDrawerItem cases line up by position 0 to 10; changing one list
		// means changing the others.
		String[] titles = getResources().getStringArray(R.array.drawer_array);
		
		
		AppBrain.init(this);
		
		int[] iconIds;
		// The two 11-icon arrays differ only in their last three entries (settings, rate, help),
		// matched to the dark or light theme.
		if (MaterialActivity.isDarkTheme()) {
			iconIds = new int[] 
					{R.drawable.ic_launcher, R.drawable.ic_launcher_appmanager, 
					R.drawable.ic_freeze_apps, R.drawable.ic_launcher_cache_cleaner,
					R.drawable.ic_launcher_appinstaller,
					R.drawable.ic_launcher_appsaver, R.drawable.ic_launcher_taskiller,
					R.drawable.ic_launcher_appshare, R.drawable.ic_settings_light, R.drawable.ic_menu_star, R.drawable.ic_menu_help_white};
		} else {
			iconIds = new int[] 
					{R.drawable.ic_launcher, R.drawable.ic_launcher_appmanager, 
					R.drawable.ic_freeze_apps, R.drawable.ic_launcher_cache_cleaner,
					R.drawable.ic_launcher_appinstaller,
					R.drawable.ic_launcher_appsaver, R.drawable.ic_launcher_taskiller,
					R.drawable.ic_launcher_appshare, R.drawable.ic_menu_settings, R.drawable.ic_menu_rate, R.drawable.ic_menu_help};
		}
			
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The show_appmgr preference picks the starting section, 1 or 0, and the same index goes
		// to initSlideNav and to the show method so drawer and fragment agree.
		boolean showAppMgr = sharedPreferences.getBoolean("show_appmgr", false);
		if (showAppMgr) {
			initSlideNav(iconIds,titles,1);
			showAppManager(1);
		} else {
			initSlideNav(iconIds,titles,0);
			showAppSection(0);
		}
		
		

		// A zero delay still defers loadInterstitial until onCreate has returned and the message
		// queue reaches it.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadInterstitial();
			}

		}, 0);
		
		
		packageReceiver = new PackageChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, and a filter without this data scheme would
		// match none of them.
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; polling for sizes ends with the screen.
		unregisterReceiver(packageReceiver);
		refreshTask = null;
	}
	

	/**
	 * Within this class only onCreate calls this, so one Google interstitial request is made per
	 * activity instance.
	 */
	protected final void loadInterstitial() {
		if (!AppPreferences.isProVersion()) {
			interstitialAd = new InterstitialAd(MainActivity1.this);

			// set the ad unit ID
			interstitialAd.setAdUnitId(adUnitId);
			AdRequest adRequest = new AdRequest.Builder().build();
			// Begin loading your interstitial.
			interstitialAd.loadAd(adRequest);
			interstitialAd.setAdListener(new AdListener() {
				 
				@Override
				public void onAdLoaded() {
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
				}
				@Override
				public void onAdClosed() {
				}
			});
		}
	}
	/**
	 * The show is posted for a later turn of the queue; an ad that is missing or still loading is
	 * skipped, not retried.
	 */
	private void showInterstitial() {
		if (!AppPreferences.isProVersion()) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (interstitialAd != null && interstitialAd.isLoaded()) {
						interstitialAd.show();
					}
				}
			}, 0);
		}
	}

	/**
	 * Sets the title, records the section and replaces the fragment; showAppManager does the same
	 * with the app manager title.
	 */
	private void showAppSection(int currentSectionIndex) {
		getSupportActionBar().setTitle(R.string.app2sd);
		currentSection = currentSectionIndex;
		replaceFragment(currentSectionIndex);
	}

	/**
	 * Builds a fresh AppTabsFragment for the index each time and replaces the container's current
	 * fragment.
	 */
	private void replaceFragment(int currentSectionIndex) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, AppTabsFragment.newInstance(currentSectionIndex))
				.commit();

	}

	private void showAppManager(int currentSectionIndex) {
		getSupportActionBar().setTitle(R.string.app_mgr);
		currentSection = currentSectionIndex;
		replaceFragment(currentSectionIndex);
	}

	/**
	 * Section on screen; selectDrawerItem skips reselecting it and onCreateLoader builds the
	 * loader for it.
	 */
	private int currentSection = 0;
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if( !isDrawerOpen() ) {
			getMenuInflater().inflate(R.menu.home, menu);				
		} else {
			// setDisplayShowTitleEnabled(true) keeps the action bar title visible while the drawer
			// is open.
			getMenuInflater().inflate(R.menu.global, menu);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void selectDrawerItem(int itemIndex) {
		// Cases 0 to 2 change the in-app section and may show an ad, only when the index differs
		// from currentSection; cases 3 to 10 start other screens and leave currentSection alone.
		switch (itemIndex) {

		case 0: {

			if (currentSection != itemIndex) {
				setChecked(itemIndex);
				showAppSection(itemIndex);
				showInterstitial();
			}
			break;
		}
		case 1: {
			if (currentSection != itemIndex) {
				setChecked(itemIndex);
				showAppManager(itemIndex);
				showInterstitial();
			}


			break;
		}
		// Same steps as the show methods, written inline with the freeze title.
		case 2: {
			if (currentSection != itemIndex) {
				setChecked(itemIndex);
				getSupportActionBar().setTitle(R.string.freeze_apps);
				currentSection = itemIndex;
				replaceFragment(itemIndex);
				showInterstitial();
			}
			break;
		}

		// Cases 3 to 7 open store listings via market: URIs; startActivity throws
		// ActivityNotFoundException when nothing on the device handles that scheme.
		case 3:
			startActivity(new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse("market://details?id=us.renmeto.materialcachecleaner")));
			break;

		case 4:
			startActivity(new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse("market://details?id=us.renmeto.installer")));
			break;
		case 5:

			startActivity(new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse("market://details?id=us.renmeto.appbackup")));
			break;
		case 6:

			startActivity(new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse("market://details?id=us.renmeto.materialtaskiller")));
			break;
		case 7:

			startActivity(new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse("market://details?id=us.renmeto.appshare")));
			break;
		case 8:
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		
		case 9:
			Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
			moreAppsIntent.setData(Uri.parse("market://search?q=ExampleDeveloper"));
			startActivity(moreAppsIntent);
			break;
		case 10:

			// EXTRA_EMAIL takes a String array, and the chooser lets the user pick the sending
			// app.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "feedback@mail.example" });
			i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for");
			i.setType("text/html");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(i, "Send mail"));
			break;
		default:
			break;
		}
		

	}

	@Override
	public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
		// id and args are unused; the loader's contents depend only on currentSection at creation.
		return new AppListLoader(this,currentSection);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		@SuppressWarnings("unchecked")
		final List<AppInfo> list = (List<AppInfo>) data;
		// Null or empty results take the else branch: one REFRESH broadcast and no polling.
		if (list != null && !list.isEmpty()) {
			loadedCount = list.size();
			final Handler handler = new Handler();
			
			// Polls until the last app's size info is available, then refreshes the list
			refreshTask = new Runnable() {
				
				public void run() {
					// A task that a later load or onDestroy has replaced stops here.
					if (refreshTask != this) {
						return;
					}
					// Happens once the catch below has reset loadedCount from a list that became
					// empty; it sends a final REFRESH and stops posting.
					if (loadedCount == 0) {
						handler.removeCallbacks(refreshTask);
						Intent intent = new Intent("REFRESH");
						sendBroadcast(intent);
					} else {
						try {
							// Null size text on the last app means sizes are still arriving, so
							// the task reposts itself for 100 ms later; the last entry stands for
							// the whole list.
							if (list.get(loadedCount - 1).getSizeText() == null) {
								
								handler.postDelayed(refreshTask, 100);
								Log.e("SLEEP", "sleep called");
							} else {
								// Clears any other pending post of this task before sending the
								// final REFRESH.
								handler.removeCallbacks(refreshTask);

								Intent intent = new Intent("REFRESH");
								sendBroadcast(intent);
								
								SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity1.this);
								boolean clearCacheOnLaunch = sharedPreferences.getBoolean("clear_cache", false);
								// A cache clear is offered only when clear_cache is on and
								// AppCache.cacheSize exceeds 1024*1024/2, that is 524288.
								if (clearCacheOnLaunch && AppCache.cacheSize > (1024*1024/2)) {
									AppCache.showClearCacheDialog(MainActivity1.this);
								}
							}
						} 
						catch (IndexOutOfBoundsException e) {
							
							// The list shrank below loadedCount; for example 25 apps falling to 22
							// resets loadedCount to 22 and the retry reads index 21.
							loadedCount = list.size();
							handler.postDelayed(refreshTask, 100);
						}

					}

				}
			};
			

			// The list is non-empty here, so loadedCount is positive and the first check is always
			// posted 100 ms out.
			if (loadedCount > 0) {
				handler.postDelayed(refreshTask, 100);
				
			}
			// Sent before any size check so listeners redraw right away with the list as it
			// stands.
			sendBroadcast(new Intent("REFRESH"));
		} else {
			sendBroadcast(new Intent("REFRESH"));
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}
	/**
	 * The active polling task; assigning a new one or null makes every earlier task's queued runs
	 * return at once.
	 */
	private Runnable refreshTask;


	@Override
	public final void onPageSelected(int itemIndex) {
		// Pager swipes reuse the drawer path, so currentSection, the checked entry and the
		// fragment follow the page.
		selectDrawerItem(itemIndex);
	}

	@Override
	public void onBackPressed() {
		// In a non-pro build the first back press shows an AppBrain interstitial and is consumed;
		// later presses leave normally.
		if (showAdOnBack && !AppPreferences.isProVersion()) {
			this.showAdOnBack  = false;
			AppBrain.getAds().showInterstitial(this);
		} else
		super.onBackPressed();
	}
	
	private final class PackageChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// With a package: URI, getEncodedSchemeSpecificPart yields the bare name, e.g.
			// com.example.app; without data the name stays empty.
			Uri data = intent.getData();
			String packageName = "";
			if (data != null) {
				packageName = data.getEncodedSchemeSpecificPart();
			}

			// Removal and addition each update AppCache and broadcast REFRESH;
			// ACTION_PACKAGE_CHANGED, though in the filter, matches neither branch.
			if (Intent.ACTION_PACKAGE_REMOVED
					.equalsIgnoreCase(action)) {
				AppCache.removeApp(packageName);
				sendBroadcast(new Intent("REFRESH"));
			} else if (Intent.ACTION_PACKAGE_ADDED
					.equalsIgnoreCase(action)) {
				AppCache.addAppByPackage(packageName, MainActivity1.this);
				sendBroadcast(new Intent("REFRESH"));

			}
		}
	}
	
	/**
	 * Each handled id breaks out of the switch and returns true; unknown ids return false so the
	 * framework keeps dispatching.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.rate:
			Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(rateIntent);
			break;
		case R.id.more:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=ExampleDeveloper"));
			startActivity(intent);
			break;

		// Like rate, this opens this app's own store listing built from getPackageName().
		case R.id.freeapp:
			Intent freeAppIntent = new Intent(Intent.ACTION_VIEW);
			freeAppIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(freeAppIntent);
			break;
		case R.id.gopro:
			Intent proIntent = new Intent(Intent.ACTION_VIEW);
			proIntent.setData(Uri.parse("market://details?id=us.renmeto.materialapp2sdpro"));
			startActivity(proIntent);
			break;
		case R.id.setting:
			ActivityTransitions.startActivityWithTransition(this, new Intent(this, SettingActivity.class));
			break;
		// Finishes the activity, then ends the whole process with System.exit.
		case R.id.quit:
			finish();
			System.exit(0);
			break;
		// Shows the cache dialog and then asks AppCache to fetch app sizes for this activity.
		case R.id.clearcache:
			AppCache.showClearCacheDialog(this);
			AppCache.fetchAppSizes(MainActivity1.this);
			break;
		default:
			return false;
		}
		return true;
	}
}
