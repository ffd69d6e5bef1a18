/*
 * Handles the Yes button of the fragment's uninstall confirmation by sending one system uninstall
 * request per selected app.
 */
package us.renmeto.app2sd.apps;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UninstallClickListener implements
		DialogInterface.OnClickListener {
	final AppListFragment6 fragment;

	UninstallClickListener(final AppListFragment6 fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {
		// Reads the fragment's adapter at click time, so it walks the list shown when Yes is
		// pressed; with two apps selected, two ACTION_DELETE intents go out in list order.
		for (int i = 0, len = fragment.adapter.getCount(); i < len; i++) {
			if (fragment.adapter.getItemAt(i).isSelected()) {
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
				uninstallIntent.setData(Uri.parse("package:"
						+ fragment.adapter.getItemAt(i)
								.getPackageName()));
				fragment.startActivity(uninstallIntent);
			}
		}
	}
}
