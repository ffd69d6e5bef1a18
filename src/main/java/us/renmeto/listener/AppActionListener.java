package us.renmeto.listener;

import android.view.View;

import us.renmeto.model.AppInfo;

/**
 * Callbacks for a click on the info button of one entry, for a change of the selected entries and
 * for a refresh request.
 */
public interface AppActionListener {
	public void onInfoClick(View view, AppInfo app, int position);

	public void onSelectionChanged();

	public void onRefresh();
}
