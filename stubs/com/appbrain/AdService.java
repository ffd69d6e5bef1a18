// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.widget.ListAdapter;

/**
 * Stand-in for the AppBrain SDK's ad service: no ad ever shows; list adapters are wrapped without
 * adding ad rows.
 */
public final class AdService {

	AdService() {
	}

	/** The exit ad never shows: nothing happens. */
	public void showInterstitial(Activity activity) {
	}

	/** Wraps the adapter for the list; the wrapper shows exactly the adapter's rows. */
	public AdListAdapter wrapListAdapter(Context context, ListAdapter adapter) {
		return new AdListAdapter(adapter);
	}
}
