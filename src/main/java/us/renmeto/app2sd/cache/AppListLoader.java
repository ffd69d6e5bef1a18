package us.renmeto.app2sd.cache;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

import us.renmeto.loaders.InstalledAppsObserver;
import us.renmeto.loaders.SystemLocaleObserver;
import us.renmeto.model.AppInfo;

/**
 * Loader that builds the app list off the main thread. Mode 2 narrows the result to non-system
 * apps; any other mode returns every app that was loaded.
 */
public final class AppListLoader extends AsyncTaskLoader<List<AppInfo>>
{
	public int mode = 0;
	private List<AppInfo> apps;
	private InstalledAppsObserver appsObserver;
	private SystemLocaleObserver localeObserver;
	/**
	 * Orders apps by label with the default locale's collation rules, so accented and mixed-case
	 * labels sort the way a reader expects rather than by raw char code.
	 */
	private static final Comparator<AppInfo> SORT_COMPARATOR = new Comparator()
	{
		Collator collator = Collator.getInstance();
							
		@Override
		public final int compare(Object item1, Object item2)
		{
			AppInfo app1 = (AppInfo) item1;
			AppInfo app2 = (AppInfo) item2;
			return collator.compare(app1.getLabel(), app2.getLabel());
		}
	};

	public AppListLoader(Activity parentActivity, int mode)
	{
		super(parentActivity);
		this.mode = mode;
	}
	
	/* Runs on a worker thread */
	@Override
	public final List<AppInfo> loadInBackground()
	{
		Log.i("ADP_AppListLoader", "+++ loadInBackground() called! +++");
		
		// The "checkbox_preference" setting decides whether system apps are included. It is read
		// on every load, so a changed setting applies from the next reload.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext()); 
		boolean includeSystemApps = preferences.getBoolean("checkbox_preference", false);
		System.out.println(includeSystemApps);
		// Mode 2 loads everything, then keeps only the non-system apps
		if(mode==2){
			// The full load has to run first, because getNonSystemApps filters the static list
			// that loadInstalledApps has just rebuilt.
			apps = AppCache.loadInstalledApps(includeSystemApps, getContext());
			apps = AppCache.getNonSystemApps();
		}else
		apps = AppCache.loadInstalledApps(includeSystemApps, getContext());
		/* Return the list */
		return apps;
	}
	
	@Override
	public final void deliverResult(List<AppInfo> apps)
	{
		// When the loader is reset, a non-null result is dropped so that a late list does not
		// replace the cleared state.
		if (isReset())
		{
			// An async query came in while the loader is reset
			Log.w("ADP_AppListLoader", "+++ Warning! An async query came in while the Loader was reset! +++");
			
			if (apps != null)
				return;
		}
		
		// Assign the newly loaded data to the member variable
		List<AppInfo> oldApps = this.apps;
		// The list is stored before delivery so that a later onStartLoading can hand it back
		// without reloading.
		this.apps = apps;
		
		// If the Loader is in a started state, have the superclass
		// deliver the results to the client
		if (isStarted())
		{
			Log.i("ADP_AppListLoader", "+++ Delivering results to the LoaderManager for the ListFragment to display! +++");
			super.deliverResult(apps);
		}
		
		// The old data is no longer needed
		if (oldApps != null && oldApps != apps)
		{
			Log.i("ADP_AppListLoader", "+++ Releasing any old data associated with this Loader. +++");
		}
	}
	
	/** Starts an asynchronous load of the app list data, when the loader is in a started state. 
	 * When the load is complete, onLoadFinished() will be called on the main thread. */
	@Override
	protected final void onStartLoading()
	{
		Log.i("ADP_AppListLoader", "+++ onStartLoading() called! +++");
		
		// Any cached data goes to the client at once. A reload starts only if content changed or
		// nothing is cached yet.
		if (apps != null)
		{
			// If we currently have a result available, deliver it immediately
			Log.i("ADP_AppListLoader", "+++ Delivering previously loaded data to the client...");
			deliverResult(apps);
		}
		
		// Start watching for package and locale changes; each observer registers itself
		if (appsObserver == null)
			appsObserver = new InstalledAppsObserver(this);
		if (localeObserver == null)
			localeObserver = new SystemLocaleObserver(this);
		
		// Has there been any content changes
		if (takeContentChanged())
		{
			Log.i("ADP_AppListLoader", "+++ A content change has been detected... so force load! +++");
			forceLoad();
		}
		else if (apps == null)	{
			// If the current data is null then we should kick off the loader
			Log.i("ADP_AppListLoader", "+++ The current data is data is null... so force load! +++");
			forceLoad();
		}
	}
	
	@Override
	protected final void onStopLoading()
	{
		Log.i("ADP_AppListLoader", "+++ onStopLoading() called! +++");
		
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}
	
	
	@Override
	public final void onCanceled(List<AppInfo> apps)
	{
		Log.i("ADP_AppListLoader", "+++ onCanceled() called! +++");
		
		super.onCanceled(apps);
	}
	
	@Override
	protected final void onReset()
	{
		Log.i("ADP_AppListLoader", "+++ onReset() called! +++");
		
		// Ensure the loader is stopped
		onStopLoading();
		
		// Clearing the cached list forces a fresh load on the next start.
		if (apps != null)
			apps = null;
		
		// Stop monitoring for changes
		if (appsObserver != null)
		{
			// Each observer is nulled after it is unregistered, so a second reset does not
			// unregister it again.
			getContext().unregisterReceiver(appsObserver);
			appsObserver = null;
		}
		
		if (localeObserver != null)	{
			getContext().unregisterReceiver(localeObserver);
			localeObserver = null;
		}
	}
	
	// Force an asynchronous load
	@Override
	public final void forceLoad()
	{
		Log.i("ADP_AppListLoader", "+++ forceLoad() called! +++");
		
		super.forceLoad();
	}
}
