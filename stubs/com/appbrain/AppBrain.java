// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the AppBrain SDK's entry point: no ad ever shows and nothing goes to the network.
 */
public final class AppBrain {

	private static final AdService ADS = new AdService();

	/** Nothing to set up, as no ad is ever fetched. */
	public static void init(Context context) {
	}

	public static AdService getAds() {
		return ADS;
	}
}
