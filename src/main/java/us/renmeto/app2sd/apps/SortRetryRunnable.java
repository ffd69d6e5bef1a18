/*
 * Runs on the fragment's handler after a load and checks the item at index loadedCount - 1,
 * reposting fragment.reloadRunnable every 100 ms while that item's size text is null. Once the
 * text is set, it sorts with getSortComparator and cancels pending posts. It then shows the
 * clear-cache dialog if both preferences are on and AppCache.cacheSize exceeds 524288.
 */
package us.renmeto.app2sd.apps;

import android.util.Log;

import java.util.List;

import us.renmeto.app2sd.cache.AppCache;
import us.renmeto.model.AppInfo;

final class SortRetryRunnable implements Runnable {
	final AppListFragment fragment;
	final List items;

	SortRetryRunnable(AppListFragment fragment, List items) {
		this.fragment = fragment;
		this.items = items;
	}

	@Override
	public final void run() {
		if (fragment.loadedCount == 0)
		{
			fragment.handler.removeCallbacks(fragment.reloadRunnable);
			return;
		}
		// Retries until the last item has its size info, then sorts the list
		try {
			if (((AppInfo) items.get(fragment.loadedCount - 1)).getSizeText() == null) {
				fragment.handler.postDelayed(fragment.reloadRunnable, 100);
				Log.e("SLEEP", "sleep called");
			} else {
				fragment.adapter.sortItems(fragment.getSortComparator());
				fragment.handler.removeCallbacks(fragment.reloadRunnable);
				boolean showclearcache = fragment.prefs.getBoolean("clear_cache", false);
				boolean showappmgr = fragment.prefs.getBoolean("show_appmgr", false);
				boolean checksize = AppCache.cacheSize > 512 * 1024;
				if (showclearcache && showappmgr && checksize) {
					AppCache.showClearCacheDialog(fragment.activity);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// A shrunken list resets loadedCount to the current size and retries; an empty list
			// sets it to 0, so the next run stops.
			fragment.loadedCount = items.size();
			fragment.handler.postDelayed(fragment.reloadRunnable, 100);
			return;
		}
	}
}
