package us.renmeto.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;

import us.renmeto.R;
import us.renmeto.fragments.NavigationDrawerFragment;
import us.renmeto.fragments.ThemedActionBarFragment;

/**
 * 
 * this class is the base of the screens with a navigation drawer: the content goes into
 * R.id.container and a drawer item selection goes to selectDrawerItem. It attaches the fragment
 * that colours the action bar and status bar and follows theme changes; the settings screen does
 * not, as it restarts itself and colours its own action bar.
 * 
 * 
 */
public abstract class MaterialActivity extends BaseActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks, LoaderManager.LoaderCallbacks {

	/**
	 * null until initSlideNav runs. setChecked and isDrawerOpen check for that.
	 */
	private NavigationDrawerFragment drawerFragment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a configuration change the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			// Added without a container because it has no view. Its tag lets it be found again.
			getSupportFragmentManager().beginTransaction()
					.add(new ThemedActionBarFragment(), "themed_action_bar").commit();
		}
	}

	/**
	 * @return true on Lollipop and later, where the drawer uses its material layout.
	 */
	public static boolean isMaterial() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Sets the drawer layout as the content and fills the drawer.
	 * 
	 * @param icons
	 *            icon resources, one for each title.
	 * @param titles
	 *            the drawer item titles.
	 * @param selected
	 *            the item shown as selected.
	 */
	public final void initSlideNav(final int[] icons, final String[] titles,
			final int selected) {
		// Inflating the layout creates the drawer fragment and its list, which setUp needs.
		setContentView(R.layout.activity_material);
		drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		// icons and titles are matched by index, so both arrays need the same length.
		drawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout), icons, titles,
				selected);
	}

	/**
	 * Marks the drawer item at position as the selected one.
	 */
	public final void setChecked(final int position) {
		if (drawerFragment != null) {
			// The adapter's selection changes first; refresh then redraws the list with it.
			drawerFragment.drawerAdapter.setSelectedPosition(position);
			drawerFragment.refresh();
		}
	}

	public final boolean isDrawerOpen() {
		return drawerFragment != null && drawerFragment.isDrawerOpen();
	}

	/**
	 * Acts on a tap on the drawer item at position.
	 */
	public abstract void selectDrawerItem(int position);

	/**
	 * Starts loader 2, the list loader of the app list and freeze sections, or restarts it when
	 * it was reset. The list fragments call it through this class, so both main screens serve
	 * them with their own loader callbacks.
	 */
	public final void initOrRestartLoader() {
		// Id 2 must match in all three loader calls. getLoader returns null if it was never
		// started.
		Loader loader = getSupportLoaderManager().getLoader(2);
		
		// initLoader reuses an existing loader as it is, so a reset one is restarted to make it
		// load anew.
		if( loader != null && loader.isReset() ) {
			restartLoader2();
		} else { // normal loading process
			getSupportLoaderManager().initLoader(2, null, this);
		}
	}

	public final void restartLoader2() {
		 // Drops the old loader's data and loads again, with this activity as the callbacks.
		 getSupportLoaderManager().restartLoader(2, null, this);
	}

	@Override
	public final void onNavigationDrawerItemSelected(final int position) {
		selectDrawerItem(position);
	}
}
