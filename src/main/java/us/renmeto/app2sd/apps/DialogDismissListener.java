/*
 * Handles the uninstall dialog's no button; it only dismisses the dialog and leaves the selection
 * untouched.
 */
package us.renmeto.app2sd.apps;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	final AppListFragment fragment;

	DialogDismissListener(AppListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
