/*
 * Shows the apps in AppCache's SD card list as a list that can be selected, sorted and searched,
 * with actions for one app and for all selected apps. Loading is indirect: a swipe or the reload
 * item calls the host activity's restartLoader2, and the list is rebuilt only when a REFRESH
 * broadcast reaches the inner receiver, which also applies the saved sort and hides the progress
 * views. The sort choice is shared state, an int under "sortby1" in the activity's private
 * preferences. The sort menu items write it, and the receiver and onPrepareOptionsMenu read it.
 * Views are set up through initViews, which onActivityCreated calls only if onCreateView could
 * not.
 */
package us.renmeto.app2sd.apps;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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
 * Implements the refresh, click, row click and row action callbacks itself, so the swipe layout,
 * buttons, list and adapter all call back into this one object.
 */
@SuppressWarnings("deprecation")
public class AppListFragment6 extends StorageInfoFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, AppActionListener {

	/**
	 * Banner ad, loaded only for non-pro users and paused, resumed and destroyed along with the
	 * fragment.
	 */
	private AdView adView;
	private ListView listView;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Listens for REFRESH and theme_color_changed broadcasts; registered on the activity in
	 * initViews and kept so it can be unregistered later.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Package-private so UninstallClickListener can read the selection; null until the first
	 * REFRESH broadcast, and several handlers check for that.
	 */
	AppListAdapter adapter;

	private SearchView searchView;
	private ImageButton deleteButton;
	private View rootView;
	private Button backupButton;
	private LinearLayout progressHeader;
	private ImageButton checkAllButton;
	/**
	 * Scroll position saved in onPause and restored after the receiver rebuilds the list.
	 */
	private int firstVisiblePosition;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Picks the dark or light layout by the current theme; both must hold every view id that
		// initViews looks up.
		if (MainActivity.isDarkTheme()) {
			rootView = inflater.inflate(R.layout.fragment_layout, container,
					false);
		} else {
			rootView = inflater.inflate(R.layout.fragment_layout_light,
					container, false);
		}
		// When no activity is attached yet, setup is left to onActivityCreated.
		if (getActivity() != null) {
			initViews();
		}
		return rootView;
	}

	private void initViews() {
		// activity is an inherited field; setting it here is also the mark onActivityCreated
		// checks to avoid a second setup.
		activity = (AppCompatActivity) getActivity();
		setHasOptionsMenu(true);

		progressHeader = (LinearLayout) rootView
				.findViewById(R.id.linlaHeaderProgress);
		// The progress header is visible from the start and is hidden only by the REFRESH handling
		// in RefreshReceiver.
		progressHeader.setVisibility(View.VISIBLE);
		swipeRefresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(R.color.holo_blue_light, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);

		// Registered on the activity, not the fragment, so it has to be unregistered in onDestroy
		// through the same activity reference. A view made again drops the earlier registration.
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
		receiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter("REFRESH");
		intentFilter.addAction("theme_color_changed");
		activity.registerReceiver(receiver, intentFilter);

		// progressBar, totalSizeText and freeSizeText are inherited fields, assigned here so they
		// exist before onResume or the receiver call updateExternalStorage.
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		progressBar.setMax(100);

		totalSizeText = (TextView) rootView.findViewById(R.id.tot1);
		freeSizeText = (TextView) rootView.findViewById(R.id.avail1);
		adView = (AdView) rootView.findViewById(R.id.ad);

		// Posting with zero delay defers the ad request until the current main thread work,
		// including this view creation, has finished.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!AppPreferences.isProVersion()) {
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
			}
		}, 0);

		checkAllButton = (ImageButton) rootView.findViewById(R.id.check1);
		// The tag holds the select-all cycle state: 0 none, 1 unlocked apps, 2 all; onClick
		// advances it.
		checkAllButton.setTag(0);
		checkAllButton.setOnClickListener(this);

		backupButton = (Button) rootView.findViewById(R.id.bkp);
		backupButton.setText(getResources().getString(R.string.movephone));

		deleteButton = (ImageButton) rootView.findViewById(R.id.delete);

		backupButton.setOnClickListener(this);
		backupButton.setTextColor(MainActivity.accentColor);

		deleteButton.setOnClickListener(this);

		listView = (ListView) rootView.findViewById(R.id.appslist);
		// A view made again while this page lives on shows the rows it had.
		if (adapter != null) {
			listView.setAdapter(AppBrain.getAds().wrapListAdapter(activity, adapter));
		}
		listView.setOnItemClickListener(this);

		// A fully transparent divider hides the separator lines between rows.
		listView.getDivider().setAlpha(0);
		listView.setFastScrollEnabled(true);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Sets the flag that pauses icon loading only while flinging and clears it on
				// every other scroll state.
				if (scrollState == SCROLL_STATE_FLING) {
					if (adapter != null)
						adapter.setImageEnabled(true);
				} else {
					if (adapter != null)
						adapter.setImageEnabled(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// True only when onCreateView skipped initViews because no activity was attached yet.
		if (activity == null) {
			initViews();
		}
	}

	@Override
	public final void onRefresh() {
		// The swipe gesture reloads the same way as the reload menu item, but without its adapter
		// check.
		reloadApps();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads from the list's own adapter, which is the ad-wrapped one, so the clicked position
		// is used as the list reports it.
		AppInfo item = (AppInfo) parent.getItemAtPosition(position);
		if (item.isSelected()) {
			item.setSelected(false);
		} else {
			item.setSelected(true);
		}
		// Redraws the rows so the toggled checked state shows.
		adapter.notifyDataSetChanged();
	}

	private void reloadApps() {
		// Both indicators stay on until a REFRESH broadcast arrives, since nothing else in this
		// class turns them off. The host activity must be a MaterialActivity, or the cast throws
		// ClassCastException.
		progressHeader.setVisibility(View.VISIBLE);
		swipeRefresh.setRefreshing(true);
		((MaterialActivity) activity).restartLoader2();
	}

	@Override
	public final void onInfoClick(View view, final AppInfo item,
			final int position) {
		PopupMenu popup = new PopupMenu(activity, view);
		Menu menu = popup.getMenu();
		// String resource ids double as menu item ids, which is how the switch below tells the
		// items apart; the third argument orders them, launch first and details last.
		menu.add(Menu.NONE, R.string.launch, Menu.NONE, R.string.launch);
		menu.add(Menu.NONE, R.string.view, 1, R.string.view);
		menu.add(Menu.NONE, R.string.uninstall, 1, R.string.uninstall);
		menu.add(Menu.NONE, R.string.share, 2, R.string.share);
		menu.add(Menu.NONE, R.string.details, 3, R.string.details);

		popup.show();
		// The listener is set after show, which works because no item can be picked before this
		// method returns.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
				case R.string.launch:
					Intent launchIntent = activity.getPackageManager()
							.getLaunchIntentForPackage(item.getPackageName());
					try {
						// getLaunchIntentForPackage gives null for a package without a launcher
						// activity; the fallback then uses the package name as an intent action,
						// and if nothing handles it the catch shows an error toast.
						if (launchIntent != null) {
							startActivity(launchIntent);
						} else {
							startActivity(new Intent(item.getPackageName()));
						}
					} catch (ActivityNotFoundException e) {
						ToastHelper.showToast(activity,
								R.string.error_launching_app,
								Toast.LENGTH_SHORT);
					}
					break;
				case R.string.view:
					Uri packageUri = Uri.parse(String.format(
							"market://details?id=%s", item.getPackageName()));
					Intent appDetailIntent = new Intent(
							Intent.ACTION_VIEW, packageUri);
					startActivity(appDetailIntent);
					break;
				case R.string.uninstall:
					// ACTION_DELETE with a package: URI asks the system to show its uninstall
					// prompt for that one app.
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
					uninstallIntent.setData(Uri.parse("package:"
							+ item.getPackageName()));
					startActivity(uninstallIntent);
					break;
				case R.string.share:
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					String text = String.format(
							"Name : %s",
							item.getLabel())
							+ "\n"
							+ String.format(
									"Link : market://details?id=%s",
									item.getPackageName());
					sendIntent.putExtra(Intent.EXTRA_TEXT, text);
					startActivity(Intent.createChooser(sendIntent,
							"Share via"));
					break;
				case R.string.details:
					openAppDetails(item.getPackageName());
					break;
				}
				// Returning false reports the click as not consumed here.
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		// Storage figures are refreshed each time the page comes back into view.
		updateExternalStorage();
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		// Saved for the receiver, which restores it after swapping in a new adapter.
		firstVisiblePosition = listView
				.getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Unregisters through the same activity that registered the receiver in initViews.
		if (receiver != null)
			activity.unregisterReceiver(receiver);
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	/**
	 * Opens the system app info screen for one package. On API 9 and up it uses the public
	 * settings action. Below that it names the settings component directly, with an extra whose
	 * key depends on the level: API 8 sends the package under "pkg", and API 7 sends it under
	 * "com.android.settings.ApplicationPkgName".
	 */
	public final void openAppDetails(final String packageName) {
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
			// 2.3 and above
			startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse("package:" + packageName)));
		} else {
			// below 2.3
			final String value = apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
					: "com.android.settings.ApplicationPkgName";
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra(value, packageName);
			startActivity(intent);
		}
	}

	/**
	 * Rebuilds the list on REFRESH and recolours the backup button on theme_color_changed; it runs
	 * on the main thread, so it can touch views directly.
	 */
	private final class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action match ignores case, so "refresh" also triggers a rebuild.
			if ("REFRESH".equalsIgnoreCase(action)) {
				System.out.println("refresh intent received");
				int resid;
				if (MainActivity.isDarkTheme()) {
					resid = R.layout.card_list_item;
				} else {
					resid = R.layout.card_list_item_light;
				}
				// A fresh adapter is built from AppCache each time and replaces the old adapter
				// entirely.
				adapter = new AppListAdapter(activity,
						AppListFragment6.this, resid);
				adapter.setItems(AppCache.getSdCardApps());
				adapter.enableAltIcons();
				listView.setAdapter(AppBrain.getAds().wrapListAdapter(activity, adapter));

				updateExternalStorage();
				final SharedPreferences sharedPreferences = activity
						.getPreferences(Context.MODE_PRIVATE);
				// Sort codes: 1 name ascending (also the fallback for any other value), 2 size
				// ascending, 3 date ascending, 4 date descending, 5 name descending, 6 size
				// descending; onOptionsItemSelected writes these same codes.
				int pref = sharedPreferences.getInt("sortby1", 1);
				Comparator<AppInfo> comparator;
				switch (pref) {
				case 3:
					comparator = new AppComparators.DateAscComparator();
					break;
				case 4:
					comparator = new AppComparators.DateDescComparator();
					break;
				case 5:
					comparator = new AppComparators.NameDescComparator();
					break;
				case 2:
					comparator = new AppComparators.SizeAscComparator();
					break;
				case 6:
					comparator = new AppComparators.SizeDescComparator();
					break;
				case 1:
				default:
					comparator = new AppComparators.NameAscComparator();
					break;
				}
				adapter.sortItems(comparator);
				// Restores the scroll position saved in onPause; it is zero on the first load.
				listView.setSelection(firstVisiblePosition);
				backupButton.setTextColor(MainActivity.accentColor);
				adapter.notifyDataSetChanged();
				// Ends the loading state that reloadApps started.
				progressHeader.setVisibility(View.GONE);
				swipeRefresh.setRefreshing(false);
			} else if ("theme_color_changed"
					.equalsIgnoreCase(action)) {
				System.out.println("color change intent received");

				// Only the backup button follows the accent colour here; the list rows are not
				// recoloured.
				if (backupButton != null) {
					backupButton.setTextColor(MainActivity.accentColor);
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		// The search item is looked up, not inflated, so the menu must already hold
		// R.id.action_search.
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting closes the search view and clears the filter so all rows show again;
				// typing filters live through onQueryTextChange.
				MenuItemCompat.collapseActionView(searchItem);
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
	public void onPrepareOptionsMenu(final Menu menu) {
		// Checks the menu item for the saved sort code each time the menu is shown. Codes 1 to 6
		// map to the items that pick the receiver's comparators, and any other value checks the
		// sortbystatus item.
		final SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
		int defValue = 1;
		final int pref = preferences.getInt("sortby1", defValue);

		int menuitem;
		switch (pref) {
		case 1:
			menuitem = R.id.sortbyname;
			break;

		case 5:
			menuitem = R.id.sortbynamed;
			break;

		case 3:
			menuitem = R.id.sortbyinstalltime;
			break;

		case 4:
			menuitem = R.id.sortbyinstalltimed;
			break;

		case 2:
			menuitem = R.id.sortbystatus;
			break;

		case 6:
			menuitem = R.id.sortbystatusd;
			break;

		default:
			menuitem = R.id.sortbystatus;
			break;
		}

		// Skips quietly when the menu lacks that item.
		if (menu.findItem(menuitem) != null) {
			menu.findItem(menuitem).setChecked(true);
		}
	}

	@Override
	public final void onSelectionChanged() {
		// not used in this implementation
	}

	@Override
	public void onClick(View v) {
		// Both buttons only show a toast when no app is selected. selected stays 0 when adapter is
		// null, so the later branches run only when an adapter exists.
		if (v == backupButton) {
			int selected = 0;
			if (adapter != null)
				selected = adapter.getSelectedCount();
			if (selected == 0) {
				ToastHelper.showToast(activity,
						R.string.no_app_selected, Toast.LENGTH_SHORT);
			} else {
				// Opens one app info screen per selected app, in list order; with three selected,
				// three activities start and the last one ends up in front.
				for (int i = 0, len = adapter.getCount(); i < len; i++) {
					if (adapter.getItemAt(i).isSelected()) {
						openAppDetails(adapter.getItemAt(i).getPackageName());
					}
				}
			}
		} else if (v == deleteButton) {
			int selected = 0;
			if (adapter != null)
				selected = adapter.getSelectedCount();
			if (selected == 0) {
				ToastHelper.showToast(activity,
						R.string.no_app_selected, Toast.LENGTH_SHORT);
			} else {
				// Yes and No are handled by separate listener classes given this fragment, and the
				// selection is read only when Yes is pressed.
				final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(
						activity).create();
				final String msg = getActivity().getString(
						R.string.confirm_uninstall_apps);
				alertDialog.setTitle(getActivity().getString(
						R.string.uninstall_apps));
				alertDialog.setMessage(msg);
				alertDialog.setCancelable(true);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getActivity().getString(R.string.yes),
						new UninstallClickListener(this));
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getActivity().getString(R.string.no),
						new CancelClickListener(this));
				alertDialog.show();
			}
		} else if (v == checkAllButton) {
			if (adapter != null) {
				// Cycle example: at tag 0 a click selects unlocked apps and sets 1, the next
				// selects all and sets 2, and the next clears the selection and returns to 0. The
				// partial state uses the disabled check drawable.
				if (checkAllButton.getTag().equals(0)) {
					checkAllButton.setTag(1);
					checkAllButton
							.setImageResource(R.drawable.btn_check_on_disable_holo_light);
					adapter.selectUnlocked();
				} else if (checkAllButton.getTag().equals(1)) {
					checkAllButton.setTag(2);
					if (MainActivity.isDarkTheme()) {
						checkAllButton
								.setImageResource(R.drawable.btn_check_on_holo_dark);
					} else {
						checkAllButton
								.setImageResource(R.drawable.btn_check_on_holo_light);
					}
					adapter.selectAll();
				} else {
					checkAllButton.setTag(0);
					if (MainActivity.isDarkTheme()) {
						checkAllButton
								.setImageResource(R.drawable.btn_check_off_holo_dark);
					} else {
						checkAllButton
								.setImageResource(R.drawable.btn_check_off_holo_light);
					}
					adapter.deselectAll();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
		// Each sort item sorts the current rows, checks itself and saves its code with commit,
		// which writes at once. With no adapter nothing is sorted or saved, yet the click is still
		// consumed.
		switch (item.getItemId()) {
		case R.id.sortbystatusd:
			if (adapter != null) {
				adapter.sortItems(new AppComparators.SizeDescComparator());
				item.setChecked(true);
				preferences.edit().putInt("sortby1", 6).commit();
			}
			return true;
		case R.id.sortbystatus:
			if (adapter != null) {
				adapter.sortItems(new AppComparators.SizeAscComparator());
				item.setChecked(true);
				preferences.edit().putInt("sortby1", 2).commit();
			}
			return true;
		case R.id.sortbyname:
			if (adapter != null) {
				adapter.sortItems(new AppComparators.NameAscComparator());
				item.setChecked(true);
				preferences.edit().putInt("sortby1", 1).commit();
			}
			return true;
		case R.id.sortbynamed:
			if (adapter != null) {
				adapter.sortItems(new AppComparators.NameDescComparator());
				item.setChecked(true);
				preferences.edit().putInt("sortby1", 5).commit();
			}
			return true;
		case R.id.sortbyinstalltime:
			if (adapter != null) {
				adapter.sortItems(new AppComparators.DateAscComparator());
				item.setChecked(true);
				preferences.edit().putInt("sortby1", 3).commit();
			}
			return true;
		case R.id.sortbyinstalltimed:
			if (adapter != null) {
				adapter.sortItems(new AppComparators.DateDescComparator());
				item.setChecked(true);
				preferences.edit().putInt("sortby1", 4).commit();
			}
			return true;
		case R.id.reload:
			// Reload runs only once a list exists, unlike the swipe gesture, which always reloads.
			if (adapter != null) {
				reloadApps();
			}
			return true;
		}
		// Unhandled ids return false so the activity or other fragments can handle them.
		return false;
	}
}
