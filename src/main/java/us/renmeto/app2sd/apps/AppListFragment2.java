/*
 * Shows the installed non-system apps as a selectable list, with search, six sort orders,
 * uninstall, a storage summary and ads. A freeze action opens the system details page of each
 * selected app. setupViews registers a receiver and asks the host activity to start its loader.
 * The list is filled only when a REFRESH broadcast arrives: the receiver builds or refills the
 * adapter from AppCache, re-sorts it by the stored sort code and clears the progress views.
 * Pull-to-refresh and the reload item restart the loader, and after a freeze request onResume
 * updates the selected apps and broadcasts REFRESH itself.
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
import android.os.Environment;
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
import java.util.List;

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

public class AppListFragment2 extends StorageInfoFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
		AppActionListener {
    /**
     * Set once the freeze button has opened details screens; from then on, onResume refreshes the
     * selected apps whenever this page is visible.
     */
    private boolean freezeRequested = false;
	/**
	 * Inner adapter, which the list view holds inside an ad-wrapping adapter. It stays null until
	 * the first REFRESH broadcast, so handlers check it before use.
	 */
	AppListAdapter adapter;
	private ListView listView;
	private ImageButton checkButton, deleteButton;
	private Button freezeButton;
	private AdView adView;
	private LinearLayout headerProgress;
	private View rootView;
	private SearchView searchView;
	/**
	 * First visible row, saved in onPause and restored by the receiver after each reload.
	 */
	private int scrollPosition;
	/**
	 * Kept so the same registration can be removed in setupViews or onDestroy.
	 */
	private BroadcastReceiver refreshReceiver;
	private SwipeRefreshLayout swipeRefresh;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The theme picks the dark or light layout, and both must contain every view that
		// setupViews looks up.
		if (MainActivity.isDarkTheme()) {
			rootView = inflater.inflate(R.layout.fragment_layout, container,
					false);
		} else {
			rootView = inflater.inflate(R.layout.fragment_layout_light,
					container, false);
		}
		// Without an attached activity, setup waits for onActivityCreated, which runs it when
		// activity is still null.
		if (getActivity() != null) {
			setupViews();
		}
		return rootView;
	}

	private void setupViews() {
		// activity is an inherited field; once it is non-null, onActivityCreated knows setup has
		// already run.
		activity = (AppCompatActivity) getActivity();
		setHasOptionsMenu(true);
		headerProgress = (LinearLayout) rootView.findViewById(R.id.linlaHeaderProgress);
		headerProgress.setVisibility(View.VISIBLE);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);

		swipeRefresh.setColorSchemeResources(R.color.holo_blue_light,
				R.color.holo_green_light,
				R.color.holo_orange_light,
				R.color.holo_red_light);

		// A view made again registers anew, so the earlier registration goes.
		if (refreshReceiver != null) {
			activity.unregisterReceiver(refreshReceiver);
		}
		refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"REFRESH");
		intentFilter.addAction("theme_color_changed");
		// Registered ahead of the loader start on the next line, so the receiver is already
		// listening when loading begins; the host must be a MaterialActivity for that cast.
		activity.registerReceiver(refreshReceiver, intentFilter);
		((MaterialActivity) activity).initOrRestartLoader();

		// These inherited fields are assigned here, ahead of the updateStorageInfo calls in
		// onResume and in the receiver.
		progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
		progressBar.setMax(100);
		totalSizeText = (TextView) rootView.findViewById(R.id.tot1);
		freeSizeText = (TextView) rootView.findViewById(R.id.avail1);

		adView = (AdView) rootView.findViewById(R.id.ad);
		// A zero delay still defers the ad request to a later pass of the main looper, after setup
		// returns, and the pro check is made at that moment.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if(!AppPreferences.isProVersion()){
					final AdRequest adRequest = new AdRequest.Builder()
							.build();
					adView.loadAd(adRequest);
					}

			}
		}, 0l);

		checkButton = (ImageButton) rootView.findViewById(R.id.check1);
		// The tag holds the select-all state as an Integer 0, 1 or 2, which onClick cycles.
		checkButton.setTag(0);
		checkButton.setOnClickListener(this);
		freezeButton = (Button) rootView.findViewById(R.id.bkp);

		freezeButton.setText(getResources().getString(R.string.freeze));
		deleteButton = (ImageButton) rootView.findViewById(R.id.delete);

		freezeButton.setOnClickListener(this);
		// The receiver reapplies this accent color on each refresh and on a theme color change.
		freezeButton.setTextColor(MainActivity.accentColor);
		deleteButton.setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.appslist);
		// A view made again while this page lives on shows the rows it had.
		if (adapter != null) {
			listView.setAdapter(AppBrain.getAds().wrapListAdapter(activity, adapter));
		}
		listView.setOnItemClickListener(this);
		// A fully transparent divider drawable hides the row separators.
		listView.getDivider().setAlpha(0);

		listView.setFastScrollEnabled(true);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Icon loading pauses while flinging and goes on at rest or in touch scrolling.
				if (scrollState == SCROLL_STATE_FLING) {
					// Apply flag
					if (adapter != null)
						adapter.setImageEnabled(true);
				} else {
					// Remove flag
					if (adapter != null)
						adapter.setImageEnabled(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only true when onCreateView skipped setup because no activity was attached.
		if (activity == null) {
			setupViews();
		}
	}

	@Override
	public final void onRefresh() {

		// Reload the apps list.
		refreshApps();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// The flag lives on the AppInfo itself, which is what the freeze and uninstall loops read
		// later; notifyDataSetChanged then redraws the rows.
		final AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
		if (appInfo.isSelected()) {
			appInfo.setSelected(false);
		} else {
			appInfo.setSelected(true);
		}
		adapter.notifyDataSetChanged();
	}

	private void refreshApps() {
		// Both progress indicators stay on until the receiver handles the next REFRESH; restarting
		// the host activity's loader is what starts the reload.
		headerProgress.setVisibility(View.VISIBLE);
		swipeRefresh.setRefreshing(true);
		((MaterialActivity) activity).restartLoader2();
    }

	@Override
	public final void onInfoClick(final View view, final AppInfo appInfo,
			final int position) {

		// Item ids are the string resource ids themselves, so one constant serves as title and as
		// switch key; order values 0 to 3 place launch first and details last.
		final PopupMenu popup = new PopupMenu(activity, view);
		final Menu menu = popup.getMenu();
		menu.add(Menu.NONE, R.string.launch, Menu.NONE, R.string.launch);
		menu.add(Menu.NONE, R.string.view, 1, R.string.view);
		menu.add(Menu.NONE, R.string.uninstall, 1, R.string.uninstall);
		menu.add(Menu.NONE, R.string.share, 2, R.string.share);
		menu.add(Menu.NONE, R.string.details, 3, R.string.details);

		popup.show();
		popup.setOnMenuItemClickListener(
				new PopupMenu.OnMenuItemClickListener() {

					public boolean onMenuItemClick(final MenuItem item) {
						switch (item.getItemId()) {
							case R.string.launch:
								// Without a launch intent it falls back to an intent whose action
								// is the package name; if nothing handles either, the
								// ActivityNotFoundException becomes a short error toast.
								final Intent launchIntent = activity.getPackageManager()
										.getLaunchIntentForPackage(appInfo.getPackageName());
								try {
									if (launchIntent != null) {
										startActivity(launchIntent);
									} else {
										startActivity(new Intent(appInfo
												.getPackageName()));
									}
								} catch (ActivityNotFoundException ifex) {
									ToastHelper.showToast(activity, R.string.error_launching_app, Toast.LENGTH_SHORT);
								}
								break;

							case R.string.share:
								final Intent shareIntent = new Intent(
										Intent.ACTION_SEND);
								// The shared text has two lines: the app's label, then a market
								// details link built from its package name.
								shareIntent.setType("text/plain");
								shareIntent
										.putExtra(
												Intent.EXTRA_TEXT,
												String.format("Name : %s",
														appInfo.getLabel())
														+ "\n"
														+ String.format(
														"Link : market://details?id=%s",
														appInfo.getPackageName()));
								startActivity(Intent.createChooser(shareIntent,
										"Share via"));
								break;

							case R.string.view:
								final Intent viewIntent = new Intent(
										Intent.ACTION_VIEW);
								// Opens the app's store listing through a market details URI.
								viewIntent.setData(Uri.parse(String.format(
										"market://details?id=%s",
										appInfo.getPackageName())));
								startActivity(viewIntent);
								break;

							case R.string.uninstall:
								// ACTION_DELETE with a package URI asks the system uninstaller to
								// confirm removal of that app.
								final Intent uninstallIntent = new Intent(
										Intent.ACTION_DELETE, Uri.parse("package:"
										+ appInfo.getPackageName()));
								startActivity(uninstallIntent);
								break;
							case R.string.details:
								openAppDetails(appInfo.getPackageName());
								break;
							default:
								break;
						}

						return false;
					}
				});
	}

	@Override
	public void onResume() {
		// Runs only after a freeze request and while this page is the visible one. Each selected
		// app is refreshed through the app cache, then a single REFRESH broadcast after the loop
		// rebuilds the list.
		if (getUserVisibleHint() && freezeRequested){
            final Context context = activity;
            if (adapter != null) {
                final int count = adapter.getCount();
                final List<AppInfo> items = adapter.getItems();
                for (int i = 0; i < count; i++) {
                    if (items.get(i).isSelected()) {
                        AppCache.refreshAppState(
                                items.get(i), context);

                    }
                }

                context.sendBroadcast(new Intent(
                        "REFRESH"));
            }
        }
		// Storage figures are taken for the data directory, that is internal storage, on every
		// resume.
		updateStorageInfo(Environment.getDataDirectory().getPath());
		super.onResume();
		if (adView != null) {
			adView.resume();
		}

	}
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		// Saved here and passed to setSelection by the receiver, so a reload comes back to the
		// same row index; listView must already be set by setupViews.
		scrollPosition = listView.getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	public void onDestroy() {

		// Pairs with the registration in setupViews and goes through the same activity reference.
		activity.unregisterReceiver(refreshReceiver);
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	public final void openAppDetails(final String packageName) {
		// Picks the details screen by API level: from 9 on, the public settings action with a
		// package URI; below that, an explicit settings component whose package extra is named pkg
		// on API 8 and com.android.settings.ApplicationPkgName earlier.
		final int apiLevel = Build.VERSION.SDK_INT;
		// Only the pre-9 branch fills in this intent.
		final Intent intent = new Intent();
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3 and above
			startActivity(new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
					.parse("package:" + packageName)));
		} else { // below 2.3
			final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
					: "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);

			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
			startActivity(intent);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		final MenuItem searchItem = menu.findItem(R.id.action_search);

		// The search item must be present in the menu, since its action view is used without a
		// check.
		searchView =
				(SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting collapses the search field and resets the filter to an empty query.
				MenuItemCompat.collapseActionView(searchItem);
				if (adapter != null) {
					adapter.getFilter().filter("");
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (adapter != null) {
					// Each keystroke filters the adapter, and returning false leaves the search
					// view its default handling.
					adapter.getFilter().filter(newText);
				}
				return false;
			}
		});
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		int prefKey;

		// Maps the stored sort code to the item to check: 1 name asc, 5 name desc, 2 size asc
		// (sortbystatus), 6 size desc, 3 date asc, 4 date desc. With nothing stored, the default 1
		// checks sort by name, and any other code checks sortbystatus.
		switch (activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby5", 1)) {
			case 5:
				prefKey = R.id.sortbynamed;
				break;
			case 1:
				prefKey = R.id.sortbyname;
				break;
			case 6:
				prefKey = R.id.sortbystatusd;
				break;
			case 2:
				prefKey = R.id.sortbystatus;
				break;
			case 4:
				prefKey = R.id.sortbyinstalltimed;
				break;
			case 3:
				prefKey = R.id.sortbyinstalltime;
				break;
			default:
				prefKey = R.id.sortbystatus;
				break;

		}
		// The item is looked up first because it may be missing from this menu.
		if (menu.findItem(prefKey) != null) {
			menu.findItem(prefKey).setChecked(true);
		}
	}

	@Override
	public void onClick(final View v) {
		if (v == freezeButton) {
			// The count is 0 both with no adapter and with nothing selected, and both cases give
			// the same toast.
			final int count = adapter != null ? adapter.getSelectedCount() : 0;
			if (count == 0) {
				ToastHelper.showToast(activity, R.string.no_app_selected, Toast.LENGTH_SHORT);
			} else if (adapter != null) {
				final int num = adapter.getCount();
				// Each selected app gets its own details screen and its own hint toast, so with
				// three apps selected, three screens and three toasts are started and
				// freezeRequested is set.
				for (int i = 0; i < num; i++) {

					if (adapter.getItemAt(i).isSelected()) {
						openAppDetails(adapter.getItemAt(i).getPackageName());
						ToastHelper.showToast(activity, R.string.freeze_apps_hint, Toast.LENGTH_LONG);
						freezeRequested = true;
					}
				}
			}
		} else if (v == deleteButton) {
			// A count above 0 means the adapter exists, and the yes handler below relies on that
			// when it loops without a check.
			final int count = adapter != null ? adapter.getSelectedCount() : 0;
			if (count == 0) {
				ToastHelper.showToast(activity, R.string.no_app_selected, Toast.LENGTH_SHORT);
			} else {
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
				AlertDialog alertDialog = alertDialogBuilder.create();
				String message = getActivity().getString(R.string.confirm_uninstall_apps);
				String title = getActivity().getString(R.string.uninstall_apps);
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setCancelable(true);

				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								final int num = adapter.getCount();
								for (int i = 0; i < num; i++) {
									if (adapter.getItemAt(i).isSelected()) {
										// One ACTION_DELETE is sent per selected app, so each app
										// gets its own uninstall prompt.
										Intent intent = new Intent(Intent.ACTION_DELETE);
										intent.setData(Uri.parse("package:" + adapter.getItemAt(i).getPackageName()));
										startActivity(intent);
									}
								}
							}
						});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							/*
							 * Invoked when user presses cancel on alert dialog
							 */
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				alertDialog.show();

			}
		} else if (v == checkButton) {
			if (adapter != null) {
				// Cycles from 0 to 1 to 2 and back to 0: state 1 selects the unlocked apps with a
				// dimmed check icon, state 2 selects all, and state 0 clears. Nothing changes
				// while the adapter is null.
				if (checkButton.getTag().equals(0)) {
					checkButton.setTag(1);
					checkButton.setImageResource(R.drawable.btn_check_on_disable_holo_light);
					adapter.selectUnlocked();
				} else if (checkButton.getTag().equals(1)) {
					checkButton.setTag(2);
					if (MainActivity.isDarkTheme()) {
						checkButton.setImageResource(R.drawable.btn_check_on_holo_dark);
					} else {
						checkButton.setImageResource(R.drawable.btn_check_on_holo_light);
					}
					adapter.selectAll();
				} else {
					checkButton.setTag(0);
					if (MainActivity.isDarkTheme()) {
						checkButton.setImageResource(R.drawable.btn_check_off_holo_dark);
					} else {
						checkButton.setImageResource(R.drawable.btn_check_off_holo_light);
					}
					adapter.deselectAll();
				}
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Each sort item sorts the list, checks itself and commits its code for
		// onPrepareOptionsMenu and the receiver. With no adapter yet, the choice is neither
		// applied nor stored, yet the item still counts as handled.
		boolean ret = true;
		final SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefsEditor;
		switch (item.getItemId()) {
			case R.id.sortbyname:
				if (adapter != null) {
					adapter.sortItems(new AppComparators.NameAscComparator());
					item.setChecked(true);
					prefsEditor = prefs.edit();
					// commit writes synchronously, so the code is stored before the next REFRESH
					// reads it.
					prefsEditor.putInt("sortby5", 1).commit();
				}
				break;
			case R.id.sortbystatus:
				if (adapter != null) {
					adapter.sortItems(new AppComparators.SizeAscComparator());
					item.setChecked(true);
					// Store this sorting preference
					prefsEditor = prefs.edit();
					prefsEditor.putInt("sortby5", 2).commit();
				}
				break;
			case R.id.sortbyinstalltime:
				if (adapter != null) {
					adapter.sortItems(new AppComparators.DateAscComparator());
					item.setChecked(true);
					// Store this sorting preference
					prefsEditor = prefs.edit();
					prefsEditor.putInt("sortby5", 3).commit();
				}
				break;
			case R.id.sortbyinstalltimed:
				if (adapter != null) {
					adapter.sortItems(new AppComparators.DateDescComparator());
					item.setChecked(true);
					// Store this sorting preference
					prefsEditor = prefs.edit();
					prefsEditor.putInt("sortby5", 4).commit();
				}
				break;
			case R.id.sortbynamed:
				if (adapter != null) {
					adapter.sortItems(new AppComparators.NameDescComparator());
					item.setChecked(true);
					prefsEditor = prefs.edit();
					prefsEditor.putInt("sortby5", 5).commit();
				}
				break;
			case R.id.sortbystatusd:
				if (adapter != null) {
					adapter.sortItems(new AppComparators.SizeDescComparator());
					item.setChecked(true);
					// Store this sorting preference
					prefsEditor = prefs.edit();
					prefsEditor.putInt("sortby5", 6).commit();
				}
				break;
			case R.id.reload:
				if (adapter != null) {
					refreshApps();
				}
				break;
			default:
				// Unknown items return false so other handlers can take them.
				ret = false;
		}
		return ret;
	}
	@Override
	public final void onSelectionChanged() {
	}
	/**
	 * Handles both the list refresh and the theme color change; it is registered in setupViews and
	 * removed in onDestroy.
	 */
	private final class RefreshReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Actions are compared ignoring case.
			if ("REFRESH"
					.equalsIgnoreCase(action)) {
				System.out.println("refresh intent received");
				// The adapter is created on the first refresh only. Its list adapter is wrapped by
				// AppBrain.getAds().wrapListAdapter before being set on the ListView, while sorting and selection keep
				// working on the inner adapter.
				if (adapter == null) {
					final int layout = MainActivity.isDarkTheme() ? R.layout.card_list_item
							: R.layout.card_list_item_light;
					adapter = new AppListAdapter(activity, AppListFragment2.this, layout);
					adapter.setItems(AppCache.getNonSystemApps());
					listView.setAdapter(AppBrain.getAds().wrapListAdapter(activity, adapter));

				} else {
					adapter.setItems(AppCache.getNonSystemApps());
				}

				// Alternate icons, storage figures and the accent color are reapplied on every
				// refresh, not only the first.
				adapter.enableAltIcons();
				updateStorageInfo(Environment
                        .getDataDirectory().getPath());
				freezeButton.setTextColor(MainActivity.accentColor);

				Comparator<AppInfo> comparator;
				// Uses the same code table as onPrepareOptionsMenu, and an unknown code falls back
				// to name ascending; for example, a stored 6 sorts by size descending.
				switch (activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby5", 1)) {
					case 5:
						comparator = new AppComparators.NameDescComparator();
						break;
					case 1:
						comparator = new AppComparators.NameAscComparator();
						break;
					case 6:
						comparator = new AppComparators.SizeDescComparator();
						break;
					case 2:
						comparator = new AppComparators.SizeAscComparator();
						break;
					case 4:
						comparator = new AppComparators.DateDescComparator();
						break;
					case 3:
						comparator = new AppComparators.DateAscComparator();
						break;
					default:
						comparator = new AppComparators.NameAscComparator();
						break;
				}
				adapter.sortItems(comparator);
				// Runs after sorting, so the saved row index is shown even if the items at that
				// index have changed.
				listView.setSelection(scrollPosition);
				// These two calls end the progress shown by setupViews and refreshApps.
				headerProgress.setVisibility(View.GONE);
				swipeRefresh.setRefreshing(false);
			} else if ("theme_color_changed"
					.equalsIgnoreCase(action)) {
				System.out.println("color change intent received");
				// A theme color change recolors only the freeze button's text.
				if (freezeButton != null) {
					freezeButton.setTextColor(MainActivity.accentColor);
				}

			}
		}
    }
}
