/*
 * Handles the uninstall dialog's yes button by starting a separate ACTION_DELETE prompt with a
 * package: URI for every selected app in the adapter's items. Nothing happens when the adapter is
 * null.
 */
package us.renmeto.app2sd.apps;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import us.renmeto.model.AppInfo;

final class UninstallConfirmListener implements DialogInterface.OnClickListener {
	final AppListFragment fragment;

	UninstallConfirmListener(AppListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (fragment.adapter != null) {
			List<AppInfo> applist = fragment.adapter.getItems();
			int size = applist.size();
			for (int i = 0; i < size; i++) {
				if (applist.get(i).isSelected()) {
					Intent intent = new Intent(Intent.ACTION_DELETE);
					intent.setData(Uri.parse("package:" + applist.get(i).getPackageName()));
					fragment.startActivity(intent);
				}
			}
		}
	}
}
