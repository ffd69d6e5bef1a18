/*
 * Shows a swipeable pager with a sliding tab strip above it, coloured to match the app theme. It
 * recolours the strip whenever a "theme_color_changed" broadcast arrives. setupViews looks up the
 * views and registers the receiver; it runs from onCreateView when an activity is available, and
 * otherwise from onActivityCreated. A host fills the pager by calling createAdapter, then addTab
 * for each page, then setupPager, since addTab uses the adapter and setupPager attaches it to the
 * views.
 */
package us.renmeto.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import us.renmeto.R;
import us.renmeto.activities.BaseActivity;
import us.renmeto.adapters.PagerTabsAdapter;
import us.renmeto.theme.ThemePrefs;

public class PagerFragment extends Fragment implements ViewPager.OnPageChangeListener
{
    private ViewPager viewPager;
    private PagerTabsAdapter pagerAdapter;
    private PagerSlidingTabStrip slidingTabs;
    /**
     * Created with the fragment and registered each time setupViews runs.
     */
    private ColorChangeReceiver colorReceiver = new ColorChangeReceiver();
    /**
     * Taken from getActivity in onCreate or onCreateView; a null value makes onActivityCreated
     * perform the setup itself.
     */
    protected AppCompatActivity activity;
    private View rootView;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getActivity() != null)
        {
            activity = (AppCompatActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching, because the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_pager, container, false);
        if (getActivity() != null)
        {
            activity = (AppCompatActivity) getActivity();
             setupViews();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs the setup only when no activity was available earlier, so in the usual flow the
        // views and receiver are set up once.
        if (activity == null)
        {
            activity = (AppCompatActivity) getActivity();
            setupViews();
        }
        setHasOptionsMenu(true);
    }

    public final void setupPager()
    {
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive: with 3 tabs the limit becomes 3, so no page is destroyed while
        // swiping; a count of 0 leaves the pager's default limit.
        if (pagerAdapter.getCount() > 0)
        {
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        }
        slidingTabs.setIndicatorColor(ContextCompat.getColor(activity, R.color.background_dark));
        slidingTabs.setUnderlineColorResource(R.color.background_dark);
        // Comes after setAdapter, because the strip builds its tabs from the pager's adapter.
        slidingTabs.setViewPager(viewPager);
        // Routes page events on to this fragment, whose listener methods are empty.
        slidingTabs.delegatePageListener = this;
    }

    private void setupViews()
    {
        viewPager = ((ViewPager) rootView.findViewById(R.id.pager));
        slidingTabs = ((PagerSlidingTabStrip) rootView.findViewById(R.id.tabs));
        // Stretches the tabs to share the strip's full width.
        slidingTabs.setShouldExpand(true);

        if (BaseActivity.isLightTheme())
        {
            viewPager.setBackgroundResource(R.color.background_light);
        }
        else
        {
            viewPager.setBackgroundResource(R.color.background_dark);
        }

        // Colours the strip once at setup; later changes arrive through colorReceiver.
        applyTabStripBackground();

        final IntentFilter colorFilter = new IntentFilter("theme_color_changed");
        activity.registerReceiver(colorReceiver, colorFilter);

    }

    @Override
    public void onDestroy()
    {
        // Unregister receivers; a screen closed before it started never set up the views that
        // register them.
        if (viewPager != null)
        {
            activity.unregisterReceiver(colorReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onPageSelected(final int position)
    {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
    {
    }

    @Override
    public final void onPageScrollStateChanged(final int position)
    {
    }

    /**
     * Must run before addTab, which adds pages to this adapter.
     */
    public final void createAdapter()
    {
        pagerAdapter = new PagerTabsAdapter(activity, this);
    }

    public final void addTab(final Class<?> clss, final String title)
    {
        pagerAdapter.addPage(clss, title);
    }

    private void applyTabStripBackground()
    {
        if (slidingTabs != null)
        {
            // With a solid action bar the strip takes the stored theme colour; otherwise it takes
            // the light or dark action bar drawable, so it matches the bar above it.
            if (ThemePrefs.isSolidActionBar())
            {
                slidingTabs.setBackgroundColor(ThemePrefs.getSafeThemeColor(activity));
            }
            else
            {
                if (BaseActivity.isLightTheme())
                {
                    slidingTabs.setBackgroundResource(R.drawable.action_bar_light);
                }
                else
                {
                    slidingTabs.setBackgroundResource(R.drawable.action_bar_dark);
                }
            }
        }
    }

    /**
     * Public entry point for recolouring the strip, called by the receiver and available to the
     * host.
     */
    public final void refreshColors()
    {
        applyTabStripBackground();
    }

    private final class ColorChangeReceiver extends BroadcastReceiver
    {
        private ColorChangeReceiver()
        {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent)
        {
            if ("theme_color_changed".equals(intent.getAction()))
            {
                intent.getIntExtra("color", ThemePrefs.accentColor);
                // Recolours from the stored preferences through applyTabStripBackground.
                refreshColors();
            }
        }
    }


}
