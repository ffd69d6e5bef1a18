package us.renmeto.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import us.renmeto.app2sd.cache.AppListLoader;

/**
 * Tells the loader that its content changed when a package is installed, removed or changed. It
 * registers itself on the loader's context; the loader unregisters it on reset.
 */
public final class InstalledAppsObserver extends BroadcastReceiver
{
	private final AppListLoader loader;

	public InstalledAppsObserver(AppListLoader loader)
	{
		this.loader = loader;

		// Package broadcasts carry a package: URI, so the filter needs the "package" scheme.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Updating an app also sends REMOVED before ADDED, so one update may trigger two reloads.
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		// Registering in the constructor means every new observer adds another receiver.
		loader.getContext().registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A started loader reloads at once, a stopped one on its next start.
		loader.onContentChanged();
	}
}
