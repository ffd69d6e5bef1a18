/*
 * Shows a swipe-refreshable list of the apps from AppCache.getOtherLocationApps(), together with
 * storage figures for the data directory. initViews builds the views and registers a receiver for
 * the "REFRESH" broadcast. The first broadcast creates the adapter and later ones replace its
 * items. Each broadcast then sorts the items by the code stored under "sortby2" and returns to the
 * scroll position saved in onPause. A swipe or the reload item shows progress and asks the host
 * activity to restart its loader. The sort menu sorts the list, stores the chosen code and marks
 * the checked item, and rows open settings, store, uninstall, share or launch actions.
 */
package us.renmeto.app2sd.apps;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Comparator;

import us.renmeto.adapters.AppListAdapter;
import us.renmeto.activities.MaterialActivity;
import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.cache.AppCache;
import us.renmeto.app2sd.cache.AppComparators;
import us.renmeto.app2sd.cache.AppPreferences;
import us.renmeto.listener.AppActionListener;
import us.renmeto.model.AppInfo;
import us.renmeto.fragments.StorageInfoFragment;
import us.renmeto.materialapp2sd.R;
import us.renmeto.theme.ToastHelper;

/**
 * Acts as its own swipe listener, row click listener and AppActionListener, so popup menus for
 * rows arrive through onInfoClick.
 */
public class AppListFragment4 extends StorageInfoFragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AppActionListener {

    private SwipeRefreshLayout swipeRefresh;
    private ListView appList;

    /**
     * Stays null until the first REFRESH broadcast, so every use outside the receiver checks it
     * first.
     */
    private AppListAdapter adapter;

    /**
     * Position of the last tapped row, 0 until a tap; onResume passes it to adapter.loadSizeAt.
     */
    private int selectedIndex;
    private LinearLayout progressHeader;
    private SearchView searchView;
    /**
     * At most one is registered at a time, because initViews unregisters the previous receiver
     * before it registers a new one.
     */
    private RefreshReceiver refreshReceiver;
    /**
     * First visible row saved in onPause and applied with setSelection after each refresh; 0
     * before the first pause.
     */
    private int scrollPosition;
    private View rootView;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The row layout chosen in the receiver follows the same dark or light choice.
        if (MainActivity.isDarkTheme()) {
            rootView = inflater.inflate(R.layout.fragment_layout2, container,
                    false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_layout2_light,
                    container, false);
        }
        // Each view is set up as it is made; without an activity yet, setup waits for
        // onActivityCreated.
        if(getActivity() != null){
            initViews();
        }
        return rootView;
    }
    
    /**
     * Runs once per view: onActivityCreated skips it once the activity field is set. It registers
     * a receiver that onDestroy unregisters, and drops the one an earlier view registered.
     */
    private void initViews(){
        // Setting this inherited field is what makes onActivityCreated skip a second setup.
        activity = (AppCompatActivity) getActivity();

        // Without this, onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected would
        // not be called for this fragment.
        setHasOptionsMenu(true); // here you are registering menu for this
                                                                                    // fragment
        progressHeader = (LinearLayout) rootView
                .findViewById(R.id.linlaHeaderProgress);
        // The header stays visible until the receiver hides it after the list is filled.
        progressHeader.setVisibility(View.VISIBLE);
        swipeRefresh = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_container);
        // A swipe goes through onRefresh to startRefresh.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.holo_blue_light, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        // Without this, a second view would leave two receivers, and both would handle every
        // REFRESH.
        if (refreshReceiver != null) {
            activity.unregisterReceiver(refreshReceiver);
        }
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "REFRESH");
        activity.registerReceiver(refreshReceiver, intentFilter);
        // These inherited fields are bound to this view before updateStorageInfo is first called.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setMax(100);
        totalSizeText = (TextView) rootView.findViewById(R.id.tot1);
        freeSizeText = (TextView) rootView.findViewById(R.id.avail1);
        // Loading ad
        adView = (AdView) rootView.findViewById(R.id.ad);
        // The zero delay posts the ad load to run after the current callback returns, and the pro
        // check is made only at that moment.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!AppPreferences.isProVersion()) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // Load the adView with the ad request.
                    adView.loadAd(adRequest);
                }
            }
        }, 0);

        appList = (ListView) rootView.findViewById(R.id.appslist);
        // A view made again while this page lives on shows the rows it had.
        if (adapter != null) {
            // The AppBrain wrapper sits between the list and the adapter, so onItemClick reads
            // rows through the wrapper.
            appList.setAdapter(AppBrain.getAds().wrapListAdapter(activity, adapter));
        }
        appList.setOnItemClickListener(this);
        // A zero alpha hides the divider lines while keeping their spacing.
        appList.getDivider().setAlpha(0);
        appList.setFastScrollEnabled(true);
        appList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Icon loading pauses while flinging and goes on in every other scroll state,
                // including idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // The user can scroll before the first broadcast has built the adapter.
                    if (adapter != null) {
                        adapter.setImageEnabled(true);
                    }
                } else {
                    if (adapter != null) {
                        adapter.setImageEnabled(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(activity == null){
            initViews();
        }
    }

    /**
     * Registered without a handler, it runs on the main thread, so it can change views directly.
     */
    private final class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already limits delivery to the "REFRESH" action, so this test passes for
            // every delivered intent.
            if ("REFRESH".equalsIgnoreCase(action)) {
                System.out.println("refresh intent received");
                // The first broadcast builds the adapter and wraps it in the AppBrain adapter
                // before it goes into the list. Later broadcasts only replace the items, so the
                // wrapper is built once.
                if (adapter == null) {
                    int layout;
                    if (MainActivity.isDarkTheme()) {
                        layout = R.layout.card_list_item;
                    } else {
                        layout = R.layout.card_list_item_light;
                    }
                    adapter = new AppListAdapter(activity,
                            AppListFragment4.this, layout);
                    adapter.hideCheckboxes();
                    adapter.setItems(AppCache.getOtherLocationApps());
                    appList.setAdapter(AppBrain.getAds().wrapListAdapter(activity, adapter));
                } else {
                    adapter.setItems(AppCache.getOtherLocationApps());
                }
                // Called after every refresh, for both a new and a reused adapter.
                adapter.enableAltIcons();
                updateStorageInfo(Environment.getDataDirectory().getPath());

                // Codes 1 to 6 match the ones onOptionsItemSelected stores, and any other value
                // keeps the name-ascending default; for example, a stored 4 selects
                // DateDescComparator.
                int sortBy = activity.getPreferences(Context.MODE_PRIVATE)
                        .getInt("sortby2", 1);
                Comparator<AppInfo> comparator = new AppComparators.NameAscComparator();
                switch (sortBy) {
                    case 1:
                        comparator = new AppComparators.NameAscComparator();
                        break;
                    case 2:
                        comparator = new AppComparators.SizeAscComparator();
                        break;
                    case 3:
                        comparator = new AppComparators.DateAscComparator();
                        break;
                    case 4:
                        comparator = new AppComparators.DateDescComparator();
                        break;
                    case 5:
                        comparator = new AppComparators.NameDescComparator();
                        break;
                    case 6:
                        comparator = new AppComparators.SizeDescComparator();
                        break;
                }
                // The sort runs after setItems, so fresh items also follow the stored order.
                adapter.sortItems(comparator);
                // Returns to the row that was first visible at the last pause.
                appList.setSelection(scrollPosition);
                progressHeader.setVisibility(View.GONE);
                // The spinner stops here whether the refresh came from a swipe, the reload item or
                // another sender of the broadcast.
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public final void onRefresh() {
        startRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through the parent, which holds the wrapped adapter.
        AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
        // Kept so that onResume can reload this row's size after the user returns.
        this.selectedIndex = position;
        openAppDetails(appInfo.getPackageName());
    }

    @Override
    public final void onInfoClick(View anchor, final AppInfo app, int index) {
        // The string resource ids serve as item ids, so the click switch below tests R.string
        // values. The order arguments put launch first (0), then view and uninstall (1, in the
        // order they are added), then share (2) and details (3).
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, R.string.launch, Menu.NONE, R.string.launch);
        menu.add(Menu.NONE, R.string.view, 1, R.string.view);
        menu.add(Menu.NONE, R.string.uninstall, 1, R.string.uninstall);
        menu.add(Menu.NONE, R.string.share, 2, R.string.share);
        menu.add(Menu.NONE, R.string.details, 3, R.string.details);
        popupMenu.show();
        // The listener is set after show(), but it is in place before any tap can reach it.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.string.view:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(String.format(
                                "market://details?id=%s", app.getPackageName())));
                        startActivity(intent);
                        break;
                    case R.string.share:
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        String shareBody = String.format("Name : %s",
                                app.getLabel())
                                + "\n"
                                + String.format(
                                "Link : market://details?id=%s",
                                app.getPackageName());
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(shareIntent,
                                "Share via"));
                        break;
                    case R.string.launch:
                        PackageManager pm = activity.getPackageManager();
                        // This is null when the package has no launcher activity, and the fallback
                        // then uses the package name as an intent action. If neither resolves, the
                        // catch shows the error toast.
                        Intent launchIntent = pm.getLaunchIntentForPackage(app
                                .getPackageName());
                        try {
                            if (launchIntent != null) {
                                startActivity(launchIntent);
                            } else {
                                startActivity(new Intent(app.getPackageName()));
                            }
                        } catch (ActivityNotFoundException anfe) {
                            ToastHelper.showToast(activity,
                                    R.string.error_launching_app,
                                    Toast.LENGTH_SHORT);
                        }
                        break;
                    case R.string.uninstall:
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                        uninstallIntent.setData(Uri.parse("package:" + app.getPackageName()));
                        startActivity(uninstallIntent);
                        break;
                    case R.string.details:
                        openAppDetails(app.getPackageName());
                        break;
                }
                return false;
            }
        });
    }

    @SuppressLint("InlinedApi")
    public final void openAppDetails(String packageName) {
        // From API 9 on, the public details-settings action with a package: URI is used. Older
        // releases target the Settings app's InstalledAppDetails class directly, passing the
        // package under "pkg" on API 8 and under the longer key on API 7 and below.
        final int apiLevel = Build.VERSION.SDK_INT;
        // Used only in the pre-2.3 branch.
        Intent intent = new Intent();
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3 and above
            startActivity(new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                    .parse("package:" + packageName)));
        } else { // below 2.3
            final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
            final String APP_PKG_NAME_22 = "pkg";
            final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
            final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22
                    : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,
                    APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        // The user-visible hint is true only for the pager page currently shown, so hidden tabs
        // skip the reload.
        if ((getUserVisibleHint()) && (adapter != null)) {
            adapter.loadSizeAt(selectedIndex, activity);
        }
        // Storage figures are refreshed on every resume as well as after each broadcast.
        updateStorageInfo(Environment.getDataDirectory().getPath());
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (refreshReceiver != null) {
            activity.unregisterReceiver(refreshReceiver);
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Read back by the receiver on the next refresh.
        scrollPosition = appList.getFirstVisiblePosition();
        super.onPause();
    }

    /**
     * The list only changes when the REFRESH broadcast arrives; the receiver then hides the header
     * and stops the spinner.
     */
    private void startRefresh() {
        progressHeader.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(true);
        ((MaterialActivity) activity).restartLoader2();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu is inflated here; the fragment looks up the search item in the menu it is given.
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat
                .getActionView(myActionMenuItem);

        searchView
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting collapses the search view and filters with an empty string,
                        // which brings back the full list; typing filters as each character
                        // changes.
                        MenuItemCompat.collapseActionView(myActionMenuItem);
                        if (adapter != null) {
                            adapter.getFilter().filter("");
                        }
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (adapter != null) {
                            adapter.getFilter().filter(newText);
                        }
                        return false;
                    }
                });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Maps the stored code back to its menu item with the same 1 to 6 table the receiver uses,
        // falling back to sortbyname for other values.
        int selectedId = R.id.sortbyname;
        int sortby = activity.getPreferences(Context.MODE_PRIVATE).getInt(
                "sortby2", 1);
        switch (sortby) {
            case 1:
                selectedId = R.id.sortbyname;
                break;
            case 2:
                selectedId = R.id.sortbystatus;
                break;
            case 3:
                selectedId = R.id.sortbyinstalltime;
                break;
            case 4:
                selectedId = R.id.sortbyinstalltimed;
                break;
            case 5:
                selectedId = R.id.sortbynamed;
                break;
            case 6:
                selectedId = R.id.sortbystatusd;
                break;
        }

        // The lookup is guarded because the menu passed in may not contain the sort items.
        if (menu.findItem(selectedId) != null) {
            menu.findItem(selectedId).setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final SharedPreferences prefs = activity
                .getPreferences(Context.MODE_PRIVATE);
        // Each sort case sorts, checks the item and stores its code with commit, which writes
        // synchronously. The codes must stay in step with the receiver and onPrepareOptionsMenu.
        // Without an adapter, nothing is sorted or stored, but the item is still consumed.
        switch (item.getItemId()) {
            case R.id.sortbyname:
                if (adapter != null) {
                    adapter.sortItems(new AppComparators.NameAscComparator());
                    item.setChecked(true);
                    prefs.edit().putInt("sortby2", 1).commit();
                }
                return true;
            case R.id.sortbystatus:
                if (adapter != null) {
                    adapter.sortItems(new AppComparators.SizeAscComparator());
                    item.setChecked(true);
                    prefs.edit().putInt("sortby2", 2).commit();
                }
                return true;
            case R.id.sortbyinstalltime:
                if (adapter != null) {
                    adapter.sortItems(new AppComparators.DateAscComparator());
                    item.setChecked(true);
                    prefs.edit().putInt("sortby2", 3).commit();
                }
                return true;
            case R.id.sortbyinstalltimed:
                if (adapter != null) {
                    adapter.sortItems(new AppComparators.DateDescComparator());
                    item.setChecked(true);
                    prefs.edit().putInt("sortby2", 4).commit();
                }
                return true;
            case R.id.sortbynamed:
                if (adapter != null) {
                    adapter.sortItems(new AppComparators.NameDescComparator());
                    item.setChecked(true);
                    prefs.edit().putInt("sortby2", 5).commit();
                }
                return true;
            case R.id.sortbystatusd:
                if (adapter != null) {
                    adapter.sortItems(new AppComparators.SizeDescComparator());
                    item.setChecked(true);
                    prefs.edit().putInt("sortby2", 6).commit();
                }
                return true;
            // Reload is ignored until the first broadcast has built the adapter.
            case R.id.reload:
                if (adapter != null) {
                    startRefresh();
                }
                return true;
            default:

                break;
        }

        // Returning false lets the activity or other fragments handle items not listed here.
        return false;
    }

    /**
     * Does nothing; this list's adapter has its checkboxes hidden.
     */
    @Override
    public final void onSelectionChanged() {
    }
}
