/*
 * Dialog button listener that only dismisses the dialog; the fragment uses it as the No button of
 * its uninstall confirmation.
 */
package us.renmeto.app2sd.apps;

import android.content.DialogInterface;

final class CancelClickListener implements
		DialogInterface.OnClickListener {
	final AppListFragment6 fragment;

	CancelClickListener(final AppListFragment6 fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {
		dialog.dismiss();
	}
}
