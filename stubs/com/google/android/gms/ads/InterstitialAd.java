// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: no ad ever loads, so isLoaded() stays
 * false and the listener is never called.
 */
public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	/** The unit id is not needed, as no request is ever sent. */
	public void setAdUnitId(String adUnitId) {
	}

	/** No ad ever loads: the request is dropped. */
	public void loadAd(AdRequest request) {
	}

	/** No ad ever loads, so the listener would never be called and is not kept. */
	public void setAdListener(AdListener listener) {
	}

	public boolean isLoaded() {
		return false;
	}

	/** Callers show only a loaded ad, and none ever loads: nothing to show. */
	public void show() {
	}
}
