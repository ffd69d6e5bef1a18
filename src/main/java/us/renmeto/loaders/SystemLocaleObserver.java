package us.renmeto.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import us.renmeto.app2sd.cache.AppListLoader;

/**
 * Tells the loader that its content changed when the system locale changes, since app labels and
 * their sort order depend on it. It registers itself on the loader's context; the loader
 * unregisters it on reset.
 */
public final class SystemLocaleObserver extends BroadcastReceiver
{
	private final AppListLoader loader;

	public SystemLocaleObserver(AppListLoader loader)
	{
		this.loader = loader;

		// No data scheme, because the locale broadcast carries no data URI.
		IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
		loader.getContext().registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// As with package changes, a started loader reloads at once and a stopped one reloads on
		// its next start.
		loader.onContentChanged();
	}
}
