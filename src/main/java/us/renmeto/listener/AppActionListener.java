package us.renmeto.listener;

import android.view.View;

import us.renmeto.model.AppInfo;

/**
 * Callbacks for a click on one entry and for a refresh request.
 */
public interface AppActionListener {
	public void onItemClick(View view, AppInfo song, int position);

	public void onRefresh();
}
