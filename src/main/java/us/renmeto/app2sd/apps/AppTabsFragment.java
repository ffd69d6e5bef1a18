/*
 * Builds a tabbed pager whose tabs depend on the "type" argument that newInstance stores: type 0
 * gives three storage lists, type 1 the app manager list, and type 2 the freezable and frozen
 * lists. The type is read in onViewCreated after the superclass has set up the view, and each case
 * creates the adapter, adds its tabs and then sets up the pager.
 */
package us.renmeto.app2sd.apps;

import android.os.Bundle;
import android.view.View;

import us.renmeto.listener.DrawerItemListener;
import us.renmeto.fragments.PagerFragment;
import us.renmeto.materialapp2sd.R;

public final class AppTabsFragment extends PagerFragment implements
		DrawerItemListener {

	@Override
	public final void onPageSelected(int pos) {

	}

	/**
	 * The type is stored in the arguments bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static AppTabsFragment newInstance(int type) {
		AppTabsFragment fragment = new AppTabsFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onCreate(Bundle instance) {
		super.onCreate(instance);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without arguments the type defaults to 0, while an unknown type adds no tabs and never
		// calls setupPager.
		int type = 0;
		if (getArguments() != null) {
			type = getArguments().getInt("type", 0);
		}
		switch (type) {
		// Each case creates the adapter, adds its tabs, and then calls setupPager. Tabs are added
		// before setup, and in the order they appear in the pager.
		case 0:
			createAdapter();
			addTab(AppListFragment5.class, getResources().getString(
					R.string.movable));
			addTab(AppListFragment6.class, getResources().getString(
					R.string.onsd));
			addTab(AppListFragment4.class, getResources().getString(
					R.string.internal));
			setupPager();
			break;
		case 1:
			createAdapter();
			addTab(AppListFragment.class, getResources().getString(
					R.string.app_mgr));
			setupPager();
			break;
		case 2:
			createAdapter();
			addTab(AppListFragment2.class, getResources().getString(
					R.string.freezable));
			addTab(AppListFragment3.class, getResources().getString(
					R.string.frozen));
			setupPager();
			break;
		default:
			break;
		}
	}
}
