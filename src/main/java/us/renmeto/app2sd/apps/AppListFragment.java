/*
 * Shows installed apps in a selectable list and offers launch, uninstall, share, store page,
 * settings details and ignore actions, either for one app or for the whole selection. Apps load
 * through a loader with id 1 into onLoadFinished, which fills the shared adapter and starts
 * SortRetryRunnable to sort the list once sizes arrive. A swipe or the reload item restarts the
 * loader, while a REFRESH broadcast rereads the cache directly. Selection lives on the AppInfo
 * items, and an action mode stays open while any item is selected. The sort choice is saved as an
 * int under sortby4 and must map the same way in onPrepareOptionsMenu, onOptionsItemSelected and
 * getSortComparator.
 */
package us.renmeto.app2sd.apps;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Comparator;
import java.util.List;

import us.renmeto.activities.BaseActivity;
import us.renmeto.adapters.AppListAdapter;
import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.cache.AppCache;
import us.renmeto.app2sd.cache.AppListLoader;
import us.renmeto.app2sd.cache.AppPreferences;
import us.renmeto.fragments.StorageInfoFragment;
import us.renmeto.listener.AppActionListener;
import us.renmeto.materialapp2sd.R;
import us.renmeto.model.AppInfo;
import us.renmeto.theme.ToastHelper;

/**
 * initViews must run once rootView and an activity both exist, because it sets activity, registers
 * the receiver and starts the loader. It runs from onCreateView when an activity is attached and
 * from onActivityCreated otherwise. SortRetryRunnable and the dialog listeners in this package
 * read adapter, prefs, handler, loadedCount and reloadRunnable directly, so those fields are
 * package-private.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AppListFragment extends StorageInfoFragment implements LoaderManager.LoaderCallbacks<List<AppInfo>>, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, AppActionListener {
	private View rootView;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Created on the first non-empty load or the first REFRESH broadcast, then reused with new
	 * items; it is null until then, so many handlers check it before use.
	 */
	AppListAdapter adapter;
	private Button backupButton;
	private ImageButton deleteButton;
	private ImageButton checkButton;
	private ListView listView;
	/**
	 * Default preferences, set in initViews and read for the ignore switch here and for
	 * clear_cache and show_appmgr in SortRetryRunnable.
	 */
	SharedPreferences prefs;
	private BroadcastReceiver refreshReceiver;
	private SearchView searchView;
	private ActionMode actionMode;
	/**
	 * First visible row saved in onPause; the REFRESH path scrolls back to it.
	 */
	private int lastPosition;
	private AdView adView;
	private LinearLayout headerProgress;
	/**
	 * Bound to the looper of the thread that builds this fragment; SortRetryRunnable posts its 100
	 * ms retries here.
	 */
	Handler handler = new Handler();
	/**
	 * Size of the last loaded list. SortRetryRunnable reads index loadedCount - 1, resets this
	 * value when the list has shrunk, and stops retrying when it is 0.
	 */
	int loadedCount;
	/**
	 * Kept in a field so SortRetryRunnable can repost itself and cancel its own pending posts with
	 * removeCallbacks.
	 */
	Runnable reloadRunnable;
	/**
	 * Becomes true only when an action-mode item is clicked while an adapter exists; after that,
	 * onResume reloads sizes of selected apps.
	 */
	private boolean dataLoaded = false;

	@Override
	public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
		// This spinner is hidden again at the end of onLoadFinished, in either its empty-result
		// branch or its normal path.
		headerProgress.setVisibility(View.VISIBLE);
		return new AppListLoader(activity, 1);
	}

	@Override
	public void onLoadFinished(Loader<List<AppInfo>> loader, List<AppInfo> result) {
		// Ends the pull-to-refresh spinner that reloadApps turned on.
		swipeLayout.setRefreshing(false);
		// A null or empty result clears the rows instead of leaving the previous list on screen.
		if (result == null || result.isEmpty())
        {
            if(adapter!=null)
            adapter.clearItems();
			headerProgress.setVisibility(View.GONE);
            return;
        }
		int layoutid;
		if (MainActivity.isDarkTheme())
			layoutid = R.layout.card_list_item;
		else
			layoutid = R.layout.card_list_item_light;

		// The first result creates the adapter and sets it on the list unwrapped, unlike the
		// REFRESH path. Later results keep the same adapter and only swap its items.
		if (adapter == null) {
			adapter = new AppListAdapter(activity, this, layoutid);
			adapter.setItems(result);
			adapter.enableAltIcons();
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(result);
			adapter.notifyDataSetChanged();
		}
		String datadir = Environment.getDataDirectory().getPath();
		updateStorageInfo(datadir);
		final List<AppInfo> appList = result;
		// The result is non-empty here, so loadedCount is at least 1 and the run below always
		// happens. It either sorts at once or schedules 100 ms polls until the last item has its
		// size text.
		loadedCount = appList.size();
		reloadRunnable = new SortRetryRunnable(this, appList);
		if (loadedCount > 0)
		{
			reloadRunnable.run();
		}
		headerProgress.setVisibility(View.GONE);
	}

	/**
	 * The loader's data is being dropped, so rows built from it are cleared too.
	 */
	@Override
	public void onLoaderReset(Loader<List<AppInfo>> loader) {
        if(adapter!=null)
		adapter.clearItems();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (BaseActivity.isDarkTheme()) {
			rootView = inflater.inflate(R.layout.fragment_layout, container, false);
		} else {
			rootView = inflater.inflate(R.layout.fragment_layout_light, container, false);
		}
		// Without an attached activity, initViews waits for onActivityCreated.
		if (getActivity() != null)
			initViews();
		return rootView;
	}

	private void initViews() {
		activity = (AppCompatActivity) getActivity();
		// Needed so the fragment gets its options-menu callbacks for search, sorting and reload.
		setHasOptionsMenu(true);
		headerProgress = (LinearLayout) rootView.findViewById(R.id.linlaHeaderProgress);
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.holo_blue_light, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		// This receiver is unregistered in onDestroy; a view made again drops the earlier one first.
		if (refreshReceiver != null) {
			activity.unregisterReceiver(refreshReceiver);
		}
		refreshReceiver = new RefreshReceiver();
		IntentFilter refreshfilter = new IntentFilter("REFRESH");
		activity.registerReceiver(refreshReceiver, refreshfilter);
		// progressBar, totalSizeText and freeSizeText are not declared in this class; they are
		// inherited and assigned from this layout.
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		progressBar.setMax(100);
		checkButton = (ImageButton) rootView.findViewById(R.id.check1);
		// The tag is the select button's state: 0 before any selecting, 1 after selectUnlocked, 2
		// after selectAll. onClick moves it to the next state on each press.
		checkButton.setTag(0);
		checkButton.setOnClickListener(this);
		backupButton = (Button) rootView.findViewById(R.id.bkp);
		deleteButton = (ImageButton) rootView.findViewById(R.id.delete);
		// The button is hidden but keeps its click handler, which opens settings details for each
		// selected app.
		backupButton.setVisibility(View.INVISIBLE);
		backupButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		totalSizeText = (TextView) rootView.findViewById(R.id.tot1);
		freeSizeText = (TextView) rootView.findViewById(R.id.avail1);
		adView = (AdView) rootView.findViewById(R.id.ad);
		Handler handler = new Handler();
		// A zero delay still defers the ad request until the current main-thread message finishes,
		// so view setup completes first. Pro users get no request at all.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!AppPreferences.isProVersion()) {
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
			}
		}, 0);
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		listView = (ListView) rootView.findViewById(R.id.appslist);
		// A view made again while this page lives on shows the rows it had.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		// A fully transparent divider hides the lines between cards.
		listView.getDivider().setAlpha(0);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Icon loading pauses while the list flings and goes on in every other scroll state.
				if (scrollState == SCROLL_STATE_FLING) {
					if (adapter != null) {
						adapter.setImageEnabled(true);
					}
				} else {
					if (adapter != null)
						adapter.setImageEnabled(false);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setFastScrollEnabled(true);
		// initLoader reuses an existing loader with id 1 and redelivers its last result, so a
		// recreated view is refilled without a new load. reloadApps uses restartLoader to force a
		// fresh one.
		LoaderManager lm = activity.getSupportLoaderManager();
		lm.initLoader(1, null, this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers the case where onCreateView skipped initViews and left activity unset.
		if (activity == null)
			initViews();
	}

	@Override
	public final void onRefresh() {
		// The swipe gesture starts a fresh load, the same way the reload menu item does.
		reloadApps();
	}

	@Override
	public void onClick(View view) {
		if (view == backupButton) {
			// Opens one settings details screen per selected app, in list order; with nothing
			// selected, only a toast appears.
			if (adapter != null) {
				if (adapter.getSelectedCount() == 0) {
					ToastHelper.showToast(activity, R.string.no_app_selected, Toast.LENGTH_SHORT);
				} else {
					int size = adapter.getCount();
					for (int i = 0; i < size; i++) {
						if (adapter.getItemAt(i).isSelected()) {
							showAppDetails(adapter.getItemAt(i).getPackageName());
						}
					}
				}
			}
		} else if (view == deleteButton) {
			int count = 0;
			if (adapter != null) {
				count = adapter.getSelectedCount();
			}
			if (count == 0) {
				ToastHelper.showToast(activity, R.string.no_app_selected, Toast.LENGTH_SHORT);
			} else {
				// Uninstalling asks first: the yes button hands the selection to
				// UninstallConfirmListener, and the no button only closes the dialog.
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				String confirmation_text = getActivity().getString(R.string.confirm_uninstall_apps);
				alertDialog.setTitle(getActivity().getString(R.string.uninstall_apps));
				alertDialog.setMessage(confirmation_text);
				alertDialog.setCancelable(true);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.yes), new UninstallConfirmListener(this));
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.no), new DialogDismissListener(this));
				alertDialog.show();
			}
		} else if (view == checkButton && adapter != null) {
			// The tag is an Integer, so equals(0) compares values. With no adapter, a press does
			// nothing and the tag stays as it is.
			if (checkButton.getTag().equals(0)) {
				checkButton.setTag(1);
				checkButton.setImageResource(R.drawable.btn_check_on_disable_holo_light);
				adapter.selectUnlocked();
			} else {
				if (checkButton.getTag().equals(1)) {
					checkButton.setTag(2);
					if (BaseActivity.isDarkTheme())
						checkButton.setImageResource(R.drawable.btn_check_on_holo_dark);
					else
						checkButton.setImageResource(R.drawable.btn_check_on_holo_light);
					adapter.selectAll();
				} else {
					checkButton.setTag(0);
					if (BaseActivity.isDarkTheme())
						checkButton.setImageResource(R.drawable.btn_check_off_holo_dark);
					else
						checkButton.setImageResource(R.drawable.btn_check_off_holo_light);
					adapter.deselectAll();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Selection is stored on the AppInfo item itself, so toggling it and notifying the adapter
		// is enough to redraw the row.
		AppInfo item = (AppInfo) parent.getItemAtPosition(position);
		if (item.isSelected()) {
			item.setSelected(false);
		} else {
			item.setSelected(true);
		}
		adapter.notifyDataSetChanged();
		// The action mode opens on the first selection and is finished when the count drops to 0.
		// While open, its title shows the count, for example "3 selected".
		boolean selected = adapter.getSelectedCount() > 0;
		if (selected && actionMode == null) {
			actionMode = activity.startSupportActionMode(new SelectionActionCallback());
		} else if (!selected && actionMode != null) {
			actionMode.finish();
		}
		if (actionMode != null)
			actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
	}

	@Override
	public void onResume() {
		// Selected apps' sizes are reloaded only for a visible page, and only after an action-mode
		// item has been used, such as after returning from an uninstall prompt.
		if (getUserVisibleHint() && dataLoaded && (adapter != null))
			adapter.loadSelectedSizes(activity);
		// Storage totals are read again on each resume, so changes made while the page was away
		// show up.
		String datadir = Environment.getDataDirectory().getPath();
		updateStorageInfo(datadir);
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public final void onInfoClick(View view, final AppInfo app, int position) {
		// The item ids are the same string resources used as titles, so the switch below matches
		// on R.string values. Order values 0 to 3 group the items in the popup.
		PopupMenu popupMenu = new PopupMenu(activity, view);
		Menu menu = popupMenu.getMenu();
		menu.add(Menu.NONE, R.string.launch, Menu.NONE, R.string.launch);
		menu.add(Menu.NONE, R.string.view, 1, R.string.view);
		menu.add(Menu.NONE, R.string.uninstall, 1, R.string.uninstall);
		menu.add(Menu.NONE, R.string.share, 2, R.string.share);
		menu.add(Menu.NONE, R.string.details, 3, R.string.details);
		menu.add(Menu.NONE, R.string.ignorer, 3, R.string.ignorer);
		menu.add(Menu.NONE, R.string.ignorec, 3, R.string.ignorec);
		popupMenu.show();
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.string.ignorec:
					// Marks the app ignored and stores that in the cache. The row is removed at
					// once only when the ignore preference is on; otherwise it stays and is
					// redrawn.
					app.setIgnored(true);
					AppCache.addToIgnoreList(app, activity);
					if (prefs.getBoolean("ignore", false)) {
						adapter.removeItem(app);
					}
					adapter.notifyDataSetChanged();
					break;
				case R.string.ignorer:
					app.setIgnored(false);
					AppCache.removeFromIgnoreList(app, activity);
					adapter.notifyDataSetChanged();
					break;
				case R.string.share:
					if (adapter != null) {
						// This shares the app whose menu was opened, as the other lists' menus do;
						// the action mode shares the selected apps.
						List<AppInfo> applist = adapter.getItems();
						int size = applist.size();
						String msg = "";
						for (int i = 0; i < size; i++) {
							if (applist.get(i) == app)
								msg = msg.concat(String.format("Name : %s", applist.get(i).getLabel()) + "\n" + String.format("Link : market://details?id=%s", applist.get(i).getPackageName()) + "\n");
						}
						// A footer line is appended after the matched app's name and link.
						msg = msg.concat("send via App2sd" + "\n" + "link:" + "market://details?id=com.example.app2sd");
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
						startActivity(Intent.createChooser(sendIntent, "Share Selected"));
					}
					break;
				case R.string.uninstall:
					// ACTION_DELETE with a package: URI asks the system to show its uninstall
					// prompt for that app.
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
					uninstallIntent.setData(Uri.parse("package:" + app.getPackageName()));
					startActivity(uninstallIntent);
					break;
				case R.string.launch:
					// getLaunchIntentForPackage returns null for an app with no launcher entry. In
					// that case the package name is tried as an intent action, and if no activity
					// handles it, a toast appears.
					Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
					try {
						if (launchIntent != null)
							startActivity(launchIntent);
						else
							startActivity(new Intent(app.getPackageName()));
						break;
					} catch (ActivityNotFoundException e) {
						ToastHelper.showToast(activity, R.string.error_launching_app, Toast.LENGTH_SHORT);
					}
					break;
				case R.string.details:
					showAppDetails(app.getPackageName());
					break;
				case R.string.view:
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(String.format("market://details?id=%s", app.getPackageName())));
					startActivity(intent);
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void onPause() {
		// Saved so the REFRESH path can scroll back to this row.
		lastPosition = listView.getFirstVisiblePosition();
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// The receiver was registered on the activity, so it is unregistered there when this
		// fragment goes away.
		if (refreshReceiver != null) {
			activity.unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	/**
	 * API 9 and above use the app details settings action with a package: URI. Older releases open
	 * the Settings InstalledAppDetails screen and pass the package under "pkg" on API 8 or
	 * "com.android.settings.ApplicationPkgName" before that.
	 */
	public final void showAppDetails(String pkgName) {
		int sdkVersion = Build.VERSION.SDK_INT;
		Intent intent = new Intent();
		if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
			intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkgName));
			startActivity(intent);
		} else {
			final String APP_PKG_NAME = (sdkVersion == Build.VERSION_CODES.FROYO) ? "pkg" : "com.android.settings.ApplicationPkgName";
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(APP_PKG_NAME, pkgName);
			startActivity(intent);
		}
	}

	/**
	 * restartLoader drops the old loader's data and calls onCreateLoader again. onLoadFinished
	 * later turns off the spinner set here.
	 */
	private void reloadApps() {
		swipeLayout.setRefreshing(true);
		LoaderManager lm = activity.getSupportLoaderManager();
		lm.restartLoader(1, null, this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Nothing is inflated here; the search listener is wired only if the menu already holds
		// the search item.
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		if (searchItem != null) {
			searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Submitting collapses the search view and filters with an empty string, while
					// each keystroke filters by the typed text. Returning false keeps the
					// SearchView's default handling.
					MenuItemCompat.collapseActionView(searchItem);
					if (adapter != null)
						adapter.getFilter().filter("");
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					if (adapter != null)
						adapter.getFilter().filter(newText);
					return false;
				}
			});
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// sortby4 codes: 1 name, 2 status, 3 install time, 4 install time descending, 5 name
		// descending, 6 status descending. An unknown code leaves "sort by name" checked.
		SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
		int selected = settings.getInt("sortby4", 1);
		int menuitem = R.id.sortbyname;
		switch (selected) {
		case 1:
			menuitem = R.id.sortbyname;
			break;
		case 2:
			menuitem = R.id.sortbystatus;
			break;
		case 3:
			menuitem = R.id.sortbyinstalltime;
			break;
		case 4:
			menuitem = R.id.sortbyinstalltimed;
			break;
		case 5:
			menuitem = R.id.sortbynamed;
			break;
		case 6:
			menuitem = R.id.sortbystatusd;
			break;
		}
		if (menu.findItem(menuitem) != null)
			menu.findItem(menuitem).setChecked(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = true;
		SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
		switch (menuItem.getItemId()) {
		case R.id.sortbyname:
			// Each sort item saves its code with commit, sorts the rows now on screen and checks
			// itself. Later loads and REFRESH broadcasts read this code through getSortComparator.
			settings.edit().putInt("sortby4", 1).commit();
			sortApps(new NameComparator());
			menuItem.setChecked(true);
			break;
		case R.id.sortbynamed:
			settings.edit().putInt("sortby4", 5).commit();
			sortApps(new NameDescComparator());
			menuItem.setChecked(true);
			break;
		case R.id.sortbystatus:
			settings.edit().putInt("sortby4", 2).commit();
			sortApps(new StatusComparator());
			menuItem.setChecked(true);
			break;
		case R.id.sortbystatusd:
			settings.edit().putInt("sortby4", 6).commit();
			sortApps(new StatusDescComparator());
			menuItem.setChecked(true);
			break;
		case R.id.sortbyinstalltime:
			settings.edit().putInt("sortby4", 3).commit();
			sortApps(new InstallTimeComparator());
			menuItem.setChecked(true);
			break;
		case R.id.sortbyinstalltimed:
			settings.edit().putInt("sortby4", 4).commit();
			sortApps(new InstallTimeDescComparator());
			menuItem.setChecked(true);
			break;
		case R.id.reload:
			reloadApps();
			break;
		default:
			// Items not handled here go to the superclass, and its answer is returned.
			handled = super.onOptionsItemSelected(menuItem);
		}
		return handled;
	}

	private void sortApps(Comparator<AppInfo> comparator) {
		if (adapter != null)
			adapter.sortItems(comparator);
	}

	/**
	 * Builds a new comparator from the saved code; unknown codes fall back to name order, matching
	 * onPrepareOptionsMenu.
	 */
	final Comparator<AppInfo> getSortComparator() {
		SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
		int selected = settings.getInt("sortby4", 1);
		Comparator<AppInfo> comp;
		switch (selected) {
		case 1:
			comp = new NameComparator();
			break;
		case 2:
			comp = new StatusComparator();
			break;
		case 3:
			comp = new InstallTimeComparator();
			break;
		case 4:
			comp = new InstallTimeDescComparator();
			break;
		case 5:
			comp = new NameDescComparator();
			break;
		case 6:
			comp = new StatusDescComparator();
			break;
		default:
			comp = new NameComparator();
			break;
		}
		return comp;
	}

	/**
	 * Shown while any app is selected. Its menu matches the per-app popup, but each action applies
	 * to every selected row.
	 */
	private final class SelectionActionCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add(Menu.NONE, R.string.launch, Menu.NONE, R.string.launch);
			menu.add(Menu.NONE, R.string.view, 1, R.string.view);
			menu.add(Menu.NONE, R.string.uninstall, 1, R.string.uninstall);
			menu.add(Menu.NONE, R.string.share, 2, R.string.share);
			menu.add(Menu.NONE, R.string.details, 3, R.string.details);
			menu.add(Menu.NONE, R.string.ignorer, 3, R.string.ignorer);
			menu.add(Menu.NONE, R.string.ignorec, 3, R.string.ignorec);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the action mode its menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (adapter != null) {
				// Records that an action ran, which lets onResume reload the selected apps' sizes.
				dataLoaded = true;
				// size is read once from getCount; only the ignore branch lowers it as it removes
				// rows.
				int size = adapter.getCount();
				boolean handled = false;
				switch (item.getItemId()) {
				case R.string.share:
					List<AppInfo> applist = adapter.getItems();
					int listsize = applist.size();
					String msg = "";
					// Only selected rows add a Name and Link pair; the footer is appended even
					// when none match.
					for (int i = 0; i < listsize; i++) {
						if (applist.get(i).isSelected())
							msg = msg.concat(String.format("Name : %s", applist.get(i).getLabel()) + "\n" + String.format("Link : market://details?id=%s", applist.get(i).getPackageName()) + "\n");
					}
					msg = msg.concat("send via App2sd" + "\n" + "link:" + "market://details?id=com.example.app2sd");
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
					startActivity(Intent.createChooser(sendIntent, "Share Selected"));
					handled = true;
					break;
				case R.string.uninstall:
					// Starts one uninstall prompt per selected app, all in a single pass.
					for (int i = 0; i < size; i++) {
						if (adapter.getItemAt(i).isSelected()) {
							Intent intent = new Intent(Intent.ACTION_DELETE);
							intent.setData(Uri.parse("package:" + adapter.getItemAt(i).getPackageName()));
							startActivity(intent);
						}
					}
					handled = true;
					break;
				case R.string.launch:
					// Launches each selected app in turn; if one fails, a toast appears and the
					// loop goes on.
					for (int i = 0; i < size; i++) {
						if (adapter.getItemAt(i).isSelected()) {
							AppInfo launchapp = adapter.getItemAt(i);
							Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(launchapp.getPackageName());
							try {
								if (launchIntent != null)
									startActivity(launchIntent);
								else
									startActivity(new Intent(launchapp.getPackageName()));
							} catch (ActivityNotFoundException e) {
								ToastHelper.showToast(activity, R.string.error_launching_app, Toast.LENGTH_SHORT);
							}
						}
					}
					handled = true;
					break;
				case R.string.details:
					for (int i = 0; i < size; i++) {
						if (adapter.getItemAt(i).isSelected()) {
							showAppDetails(adapter.getItemAt(i).getPackageName());
						}
					}
					handled = true;
					break;
				case R.string.view:
					for (int i = 0; i < size; i++) {
						if (adapter.getItemAt(i).isSelected()) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(String.format("market://details?id=%s", adapter.getItemAt(i).getPackageName())));
							startActivity(intent);
						}
					}
					handled = true;
					break;
				case R.string.ignorec:
					// The preference is read once before the loop, so every removal in this pass
					// follows the same setting.
					boolean ignore = prefs.getBoolean("ignore", false);
					for (int i = 0; i < size; i++) {
						if (adapter.getItemAt(i).isSelected()) {
							adapter.getItemAt(i).setIgnored(true);
							AppCache.addToIgnoreList(adapter.getItemAt(i), activity);
							if (ignore) {
								// After a removal, the item that slid into slot i is checked
								// next; size is lowered so the loop stays in range.
								adapter.removeAt(i);
								size = size - 1;
								i = i - 1;
							}
						}
					}
					adapter.notifyDataSetChanged();
					handled = true;
					break;
				case R.string.ignorer:
					for (int i = 0; i < size; i++) {
						if (adapter.getItemAt(i).isSelected()) {
							adapter.getItemAt(i).setIgnored(false);
							AppCache.removeFromIgnoreList(adapter.getItemAt(i), activity);
						}
					}
					adapter.notifyDataSetChanged();
					handled = true;
					break;
				}
				// The mode is not finished after an action, so the selection stays until the user
				// closes it.
				return handled;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Closing the mode clears every selection. actionMode is set to null only when it is
			// this mode, so a newer mode started meanwhile is kept.
			if (adapter != null)
				adapter.deselectAll();
			if (actionMode != null)
				actionMode.setTitle("0 selected");
			if (mode == actionMode) {
				actionMode = null;
			}
		}
	}

	/**
	 * Handles REFRESH by reading the non-ignored apps straight from AppCache instead of the
	 * loader. It then sorts them by the saved order and scrolls back to the row saved in onPause.
	 */
	private final class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Uri data = intent.getData();
			if (data != null) {
				data.getEncodedSchemeSpecificPart();
			}
			if ("REFRESH".equalsIgnoreCase(action)) {
				System.out.println("refresh intent received");
				int layoutid;
				if (MainActivity.isDarkTheme())
					layoutid = R.layout.card_list_item;
				else
					layoutid = R.layout.card_list_item_light;

				// With no adapter yet, one is made and set on the list wrapped by AppBrain's ad
				// list adapter; otherwise only its items are replaced.
				if (adapter == null) {
					adapter = new AppListAdapter(activity, AppListFragment.this, layoutid);
					List<AppInfo> nonIgnoredApps = AppCache.getNonIgnoredApps(activity);
					adapter.setItems(nonIgnoredApps);
					adapter.enableAltIcons();
					listView.setAdapter(AppBrain.getAds().wrapListAdapter(activity, adapter));
				} else {
					List<AppInfo> nonIgnoredApps = AppCache.getNonIgnoredApps(activity);
					adapter.setItems(nonIgnoredApps);
				}
				Comparator<AppInfo> comparator = getSortComparator();
				adapter.sortItems(comparator);
				adapter.notifyDataSetChanged();
				String datadir = Environment.getDataDirectory().getPath();
				updateStorageInfo(datadir);
				listView.setSelection(lastPosition);
				headerProgress.setVisibility(View.GONE);
				swipeLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * Applies the same action-mode rules as onItemClick for selection changes reported through
	 * this listener. The adapter must already exist when this runs.
	 */
	@Override
	public final void onSelectionChanged() {
		int selectedCount = adapter.getSelectedCount();
		boolean selected = selectedCount > 0;
		if (selected && actionMode == null) {
			actionMode = activity.startSupportActionMode(new SelectionActionCallback());
		} else if (!selected && actionMode != null) {
			actionMode.finish();
		}
		if (actionMode != null)
			actionMode.setTitle(String.valueOf(selectedCount) + " selected");
	}

	/**
	 * Orders labels case-insensitively after toString, so "apple" sorts before "Banana".
	 */
	private final class NameComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			AppInfo app1 = (AppInfo) object1;
			AppInfo app2 = (AppInfo) object2;
			return app1.getLabel().toString().compareToIgnoreCase(app2.getLabel().toString());
		}
	}

	/**
	 * Negates the name result, so "Banana" sorts before "apple".
	 */
	private final class NameDescComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			AppInfo app1 = (AppInfo) object1;
			AppInfo app2 = (AppInfo) object2;
			return -app1.getLabel().toString().compareToIgnoreCase(app2.getLabel().toString());
		}
	}

	/**
	 * Orders by getSize: sizes 10 and 20 set order to 1, which is returned as -1, so 10 comes
	 * first. A NaN size fails all three tests and compares equal to anything.
	 */
	private final class StatusComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			AppInfo app1 = (AppInfo) object1;
			AppInfo app2 = (AppInfo) object2;
			// The casts above let null through, so null items are rejected here.
			if (app1 == null || app2 == null) {
				throw new ClassCastException();
			}
			double size1 = app1.getSize();
			double size2 = app2.getSize();
			int order = 0;
			if (size1 > size2) {
				order = -1;
			} else if (size1 == size2) {
				order = 0;
			} else if (size1 < size2) {
				order = 1;
			}
			// Negating order gives ascending status order; StatusDescComparator returns order
			// itself for descending order.
			return -order;
		}
	}

	/**
	 * Uses the same tests as StatusComparator but returns order as is: sizes 10 and 20 give 1, so
	 * 20 comes first.
	 */
	private final class StatusDescComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			AppInfo app1 = (AppInfo) object1;
			AppInfo app2 = (AppInfo) object2;
			if (app1 == null || app2 == null) {
				throw new ClassCastException();
			}
			double size1 = app1.getSize();
			double size2 = app2.getSize();
			int order = 0;
			if (size1 > size2) {
				order = -1;
			} else if (size1 == size2) {
				order = 0;
			} else if (size1 < size2) {
				order = 1;
			}
			return order;
		}
	}

	/**
	 * Compares getLastUpdated values: 100 against 200 gives order 1, returned as -1, so 100 comes
	 * first.
	 */
	private final class InstallTimeComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			AppInfo app1 = (AppInfo) object1;
			AppInfo app2 = (AppInfo) object2;
			int order = 0;
			if (app1.getLastUpdated() > app2.getLastUpdated()) {
				order = -1;
			} else if (app1.getLastUpdated() == app2.getLastUpdated()) {
				order = 0;
			} else if (app1.getLastUpdated() < app2.getLastUpdated()) {
				order = 1;
			}
			// Negating order gives oldest installs first; InstallTimeDescComparator returns
			// order itself for newest first.
			return -order;
		}
	}

	/**
	 * Returns order unchanged, so 200 sorts ahead of 100.
	 */
	private final class InstallTimeDescComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			AppInfo app1 = (AppInfo) object1;
			AppInfo app2 = (AppInfo) object2;
			int order = 0;
			if (app1.getLastUpdated() > app2.getLastUpdated()) {
				order = -1;
			} else if (app1.getLastUpdated() == app2.getLastUpdated()) {
				order = 0;
			} else if (app1.getLastUpdated() < app2.getLastUpdated()) {
				order = 1;
			}
			return order;
		}
	}

}
