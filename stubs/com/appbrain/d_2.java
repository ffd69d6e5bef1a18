// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.widget.ListAdapter;

/**
 * Stand-in for the AppBrain SDK's entry point (its ProGuard name d_2): no ad ever shows and
 * nothing goes to the network; list adapters are wrapped without adding ad rows.
 */
public final class d_2 {

	private static final d_2 INSTANCE = new d_2();

	/** Nothing to set up, as no ad is ever fetched. */
	public static void a(Context context) {
	}

	public static d_2 a() {
		return INSTANCE;
	}

	/** The exit ad never shows: nothing happens. */
	public void b(Activity activity) {
	}

	/** Wraps the adapter for the list; the wrapper shows exactly the adapter's rows. */
	public a_2 a(Context context, ListAdapter adapter) {
		return new a_2(adapter);
	}
}
