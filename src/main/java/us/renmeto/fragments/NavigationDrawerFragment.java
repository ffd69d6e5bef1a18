/*
 * Hosts a navigation drawer as a list whose rows come from a label-and-icon adapter, and reports
 * taps to the hosting activity through NavigationDrawerCallbacks. onCreateView builds the list
 * with an empty adapter. setUp must be called afterwards with the drawer layout, titles and icons
 * before the drawer works, because it writes to that adapter. The selected row survives recreation
 * through the saved state bundle. A shared preference records whether the user has ever opened the
 * drawer, which decides whether setUp opens it automatically. An ActionBarDrawerToggle links the
 * action bar home button to the drawer and rebuilds the options menu whenever the drawer opens or
 * closes.
 */
package us.renmeto.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import us.renmeto.R;
import us.renmeto.activities.MaterialActivity;
import us.renmeto.adapters.LabelIconAdapter;

public class NavigationDrawerFragment extends Fragment
{
    /**
     * Public so the host can change the rows; it stays null until onCreateView runs, which refresh
     * checks for.
     */
    public LabelIconAdapter drawerAdapter;
    private ListView drawerListView;
    /**
     * Loaded from default shared preferences in onCreate and set to true the first time the drawer
     * opens; while it is false and no state is being restored, setUp opens the drawer for the
     * user.
     */
    private boolean userLearnedDrawer;
    /**
     * True only when onCreate received a saved state, so a recreated screen never reopens the
     * drawer automatically.
     */
    private boolean fromSavedInstanceState;
    private View fragmentContainerView;
    /**
     * Index of the checked row: 0 on first start, restored from the bundle after recreation and
     * written back in onSaveInstanceState.
     */
    private int currentSelectedPosition = 0;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set from the activity in onAttach and cleared in onDetach, so taps after detaching reach no
     * listener.
     */
    private NavigationDrawerCallbacks callbacks;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read before the view exists so that setUp already knows whether to show the drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userLearnedDrawer = sp.getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null)
        {
            currentSelectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedInstanceState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // Picks one of two list layouts; both must have a ListView as their root, because the
        // inflated view is cast directly.
        if (MaterialActivity.isMaterial())
        {
            drawerListView = (ListView) inflater.inflate(R.layout.drawer_list_material, parent, false);
        }
        else
        {
            drawerListView = (ListView) inflater.inflate(R.layout.drawer_list, parent, false);
        }
        drawerListView.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                // The position is stored first so it is saved with instance state even when the
                // drawer layout or callbacks are not set yet.
                currentSelectedPosition = position;
                if (drawerListView != null)
                {
                    drawerListView.setItemChecked(position, true);
                }
                if (drawerLayout != null)
                {
                    // Closes the drawer by the container view found in setUp; before setUp
                    // drawerLayout is null and the check skips this.
                    drawerLayout.closeDrawer(fragmentContainerView);
                }
                if (callbacks != null)
                {
                    callbacks.onNavigationDrawerItemSelected(position);
                }
            }
        });

        // Starts with empty arrays; setUp replaces the data, so the list shows no rows until then.
        drawerAdapter = new LabelIconAdapter(getActivity(), new String[] { }, new int[] { });

        drawerListView.setAdapter(drawerAdapter);
        // Restores the checked row, for example 2 after a rotation where the third row had been
        // chosen.
        drawerListView.setItemChecked(currentSelectedPosition, true);
        return drawerListView;
    }

    public final boolean isDrawerOpen()
    {
        // Returns false, instead of failing, before setUp has supplied a drawer layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    /**
     * fragmentId must name the view in the activity layout that contains this fragment, since the
     * drawer is opened and closed by that view. The selected value only marks a row in the
     * adapter; it does not change currentSelectedPosition or call the callbacks.
     */
    public final void setUp(final int fragmentId, final DrawerLayout drawerLayout, final int[] icons, final String[] titles, final int selected)
    {

        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerAdapter.setData(titles, icons);
        drawerAdapter.setSelectedPosition(selected);
        drawerAdapter.notifyDataSetChanged();
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // getActionBar casts the host to AppCompatActivity, so the host needs a support action bar
        // for these calls.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, R.string.drawer_open, R.string.drawer_close)
        {
            @Override
            public void onDrawerClosed(final View drawerView)
            {
                super.onDrawerClosed(drawerView);
                // The drawer can finish closing after the fragment has been removed, when
                // getActivity would return null.
                if (!isAdded())
                {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(final View drawerView)
            {
                super.onDrawerOpened(drawerView);
                if (!isAdded())
                {
                    return;
                }

                // The flag is written only once; later openings skip the write.
                if (!userLearnedDrawer)
                {
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // commit writes synchronously, so the flag is stored before the menu is
                    // rebuilt.
                    sp.edit().putBoolean("navigation_drawer_learned", true).commit();
                }

                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Opens the drawer for a user who has never opened it, but not when the screen is being
        // rebuilt from saved state.
        if (!userLearnedDrawer && !fromSavedInstanceState)
        {
            this.drawerLayout.openDrawer(fragmentContainerView);
        }

        // syncState is posted so it runs after the layout has restored the drawer's state, and the
        // indicator then matches whether the drawer is open.
        this.drawerLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                drawerToggle.syncState();
            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that cannot receive selections fails here with a clear message rather than
            // later on a tap.
            callbacks = (NavigationDrawerCallbacks) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", currentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Requires setUp to have run, since drawerToggle is created there.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        // The drawer menu is added only while the drawer is open; the toggle callbacks invalidate
        // the menu, so this check runs again on each open and close.
        if (drawerLayout != null && isDrawerOpen())
        {
            inflater.inflate(R.menu.drawer, menu);
            getActionBar().setDisplayShowTitleEnabled(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Lets the toggle handle the home button tap that opens or closes the drawer before any
        // other handler sees it.
        if (drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar()
    {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public final void refresh()
    {
        if (drawerAdapter != null)
        {
            drawerAdapter.notifyDataSetChanged();
        }
    }

    public interface NavigationDrawerCallbacks
    {
        void onNavigationDrawerItemSelected(final int position);
    }
}
