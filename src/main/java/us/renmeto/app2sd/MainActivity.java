/*
 * Runs the main screen: it builds a themed navigation drawer, swaps an AppTabsFragment into the
 * container for sections 0 to 2, and turns the other drawer and menu choices into intents. An app
 * list loader, built for whichever section is current, hands its result to onLoadFinished. That
 * method broadcasts REFRESH at once, then polls every 100 ms until the last app's size text is
 * set, broadcasting REFRESH again and possibly offering a cache clear. A package receiver keeps
 * AppCache in step with installs and removals, and interstitial ads are loaded and shown only when
 * AppPreferences reports a non-pro build.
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

public class MainActivity extends MaterialActivity 
implements LoaderManager.LoaderCallbacks, DrawerItemListener {
	/**
	 * Created and registered in onCreate and unregistered in onDestroy; the two calls must stay
	 * paired, since unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	private BroadcastReceiver packageReceiver;
	/**
	 * Replaced on each loadInterstitial call and left null in pro builds, which is why
	 * showInterstitial checks it before use.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Lets onBackPressed consume one back press per activity instance to show an ad; nothing here
	 * sets it back to true.
	 */
	private boolean showAdOnBack = true;
	/**
	 * App count from the latest non-empty load; the polling task reads the size text at index
	 * loadedCount - 1, so with 40 apps it watches index 39.
	 */
	int loadedCount = 0;
	private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// AppPreferences is set up ahead of the base class's onCreate and before any isProVersion
		// check that follows.
		AppPreferences.init(this);
		super.onCreate(savedInstanceState);
		
		
		// The titles, the icon arrays below and the selectDrawerItem cases share positions 0 to
		// 10, so adding or reordering an entry means changing all three together.
		String[] titles = getResources().getStringArray(R.array.drawer_array);
		
		
		AppBrain.init(this);
		Log.e("launch","on create");
		
		int[] iconIds;
		// Both arrays hold 11 icons and differ only in the last three (settings, rate, help),
		// picked to suit the dark or light theme.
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
		// With show_appmgr set, the drawer and the shown fragment both start at section 1,
		// otherwise both at 0; the index given to initSlideNav and to the show method must match.
		boolean showAppMgr = sharedPreferences.getBoolean("show_appmgr", false);
		if (showAppMgr) {
			initSlideNav(iconIds,titles,1);
			showAppManager(1);
		} else {
			initSlideNav(iconIds,titles,0);
			showAppSection(0);
		}
		
		

		// Even with a zero delay, loadInterstitial runs on a later turn of this thread's message
		// queue, after onCreate has returned.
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
		// Package broadcasts carry a package: URI, so without this data scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("launch","on destory");
		unregisterReceiver(packageReceiver);
		// The size polling ends with the screen.
		refreshTask = null;
	}

	/**
	 * Within this class this runs only from onCreate, so each activity instance requests at most
	 * one Google interstitial.
	 */
	protected final void loadInterstitial() {
		if (!AppPreferences.isProVersion()) {
			interstitialAd = new InterstitialAd(MainActivity.this);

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
	 * The show is posted rather than run inline; if the ad is missing or not yet loaded at that
	 * point, the request is dropped, not queued.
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
	 * Records the section, then replaces the fragment; showAppManager takes the same steps with a
	 * different action bar title.
	 */
	private void showAppSection(int currentSectionIndex) {
		getSupportActionBar().setTitle(R.string.app2sd);
		currentSection = currentSectionIndex;
		replaceFragment(currentSectionIndex);
	}

	/**
	 * Each call builds a new AppTabsFragment for the index and replaces whatever fragment the
	 * container holds.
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
	 * Index of the section on screen; selectDrawerItem compares against it to skip reselection and
	 * onCreateLoader uses it to choose what the loader lists.
	 */
	private int currentSection = 0;
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Home menu items are added only while the drawer is closed; with it open the menu is left
		// to the base class.
		if( !isDrawerOpen() ) {
			getMenuInflater().inflate(R.menu.home, menu);				
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void selectDrawerItem(int itemIndex) {
		// Cases 0 to 2 switch the in-app section and may show an ad, but only when the index
		// differs from currentSection, so tapping the current entry does nothing; cases 3 to 10
		// start other screens and never change currentSection.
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
		// Repeats the show methods' steps inline with the freeze title.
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

		// Cases 3 to 7 open store listings through market: URIs; startActivity throws
		// ActivityNotFoundException if no installed app handles that scheme.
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

			// EXTRA_EMAIL must be a String array, and the chooser lets the user pick which app
			// sends the message.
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
		// Ignores id and args; what the loader lists depends only on currentSection when the
		// loader is created.
		return new AppListLoader(this,currentSection);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		@SuppressWarnings("unchecked")
		final List<AppInfo> list = (List<AppInfo>) data;
		// The loader with id 2 is destroyed as soon as results arrive, before the list is
		// inspected.
		getSupportLoaderManager().destroyLoader(2);
		// A null or empty result skips polling and only broadcasts REFRESH in the else branch.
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
					// Reached when the catch below reset loadedCount from a list that became
					// empty; it sends a last REFRESH and posts nothing further.
					if (loadedCount == 0) {
						handler.removeCallbacks(refreshTask);
						Intent intent = new Intent("REFRESH");
						sendBroadcast(intent);
					} else {
						try {
							// A null size text on the last app means sizes are still being filled
							// in, so it checks again in 100 ms; the last entry stands for the
							// whole list.
							if (list.get(loadedCount - 1).getSizeText() == null) {
								
								handler.postDelayed(refreshTask, 100);
								Log.e("SLEEP", "sleep called");
							} else {
								handler.removeCallbacks(refreshTask);

								Intent intent = new Intent("REFRESH");
								sendBroadcast(intent);
								
								SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
								boolean clearCacheOnLaunch = sharedPreferences.getBoolean("clear_cache", false);
								// Offers a cache clear when clear_cache is on and
								// AppCache.cacheSize exceeds 1024*1024/2, which is 524288;
								// isFinishing keeps the dialog off an activity that is closing.
								if (clearCacheOnLaunch && AppCache.cacheSize > (1024*1024/2)) {
									if (!isFinishing()) {
										AppCache.showClearCacheDialog(MainActivity.this);
									}
								}
							}
						} 
						catch (IndexOutOfBoundsException e) {
							
							// The list shrank below loadedCount; for example 40 apps dropping to
							// 38 resets loadedCount to 38, so the next try reads index 37.
							loadedCount = list.size();
							handler.postDelayed(refreshTask, 100);
						}

					}

				}
			};
			

			// loadedCount was just set from a non-empty list, so the first check is always posted
			// 100 ms out.
			if (loadedCount > 0) {
				handler.postDelayed(refreshTask, 100);
				
			}
			// This REFRESH goes out before any size check, so listeners redraw at once with what
			// the list holds now.
			sendBroadcast(new Intent("REFRESH"));
		} else {
			sendBroadcast(new Intent("REFRESH"));
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}
	/**
	 * Holds the active polling task; replacing or nulling it makes every earlier task's pending
	 * runs return immediately.
	 */
	private Runnable refreshTask;


	@Override
	public final void onPageSelected(int itemIndex) {
		// Pager swipes take the drawer path, so currentSection, the checked item and the fragment
		// follow the page.
		selectDrawerItem(itemIndex);
	}

	@Override
	public void onBackPressed() {
		// In a non-pro build the first back press shows an AppBrain interstitial and is consumed;
		// the next press leaves normally.
		if (showAdOnBack && !AppPreferences.isProVersion()) {
			this.showAdOnBack  = false;
			AppBrain.getAds().showInterstitial(this);
		} else { 
			super.onBackPressed();
		}
	}

	private final class PackageChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// getEncodedSchemeSpecificPart drops the package: scheme, so package:com.example.app
			// gives com.example.app; with no data the name stays empty.
			Uri data = intent.getData();
			String packageName = "";
			if (data != null) {
				packageName = data.getEncodedSchemeSpecificPart();
			}

			// Only removal and addition update AppCache and broadcast REFRESH;
			// ACTION_PACKAGE_CHANGED, though in the filter, matches neither branch.
			if (Intent.ACTION_PACKAGE_REMOVED
					.equalsIgnoreCase(action)) {
				AppCache.removeApp(packageName);
				sendBroadcast(new Intent("REFRESH"));
			} else if (Intent.ACTION_PACKAGE_ADDED
					.equalsIgnoreCase(action)) {
				AppCache.addAppByPackage(packageName, MainActivity.this);
				sendBroadcast(new Intent("REFRESH"));

			}
		}
	}
	
	/**
	 * Handled ids fall out of the switch and return true; any other id returns false so the
	 * framework can keep dispatching it.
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

		// Rate and freeapp both open this app's own store listing, built from getPackageName().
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
		// Finishes the activity and then ends the whole process through System.exit.
		case R.id.quit:
			finish();
			System.exit(0);
			break;
		// Shows the cache dialog, then has AppCache fetch app sizes for this activity.
		case R.id.clearcache:
			AppCache.showClearCacheDialog(this);
			AppCache.fetchAppSizes(MainActivity.this);
			break;
		default:
			return false;
		}
		return true;
	}
}
