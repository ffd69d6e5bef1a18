// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK's AdView: an empty frame that layouts inflate and that
 * wraps no content; no ad ever loads and nothing goes to the network.
 */
public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No ad ever loads: the request is dropped. */
	public void loadAd(AdRequest request) {
	}

	/** Nothing runs, so there is nothing to pause. */
	public void pause() {
	}

	/** Nothing was paused, so there is nothing to resume. */
	public void resume() {
	}

	/** No ad is held, so there is nothing to free. */
	public void destroy() {
	}
}
