/*
 * Shows the system apps held by AppCache in a swipe-to-refresh list with sorting, text filtering,
 * a per-row action popup and an ad banner. initViews binds the views and registers a receiver for
 * the "REFRESH" broadcast. That receiver builds the adapter on the first broadcast, refills it on
 * each later one, sorts it by the code saved under "sortby6", restores the scroll position and
 * hides the progress indicators. A swipe or the reload menu item shows those indicators and calls
 * restartLoader2 on the hosting MaterialActivity, while onResume sends REFRESH itself. The options
 * menu writes and checks the saved sort code, and the receiver reads it, so the two must keep the
 * same code-to-comparator mapping.
 */
package us.renmeto.app2sd.apps;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import java.util.List;

import us.renmeto.adapters.AppListAdapter;
import us.renmeto.activities.MaterialActivity;
import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.cache.AppCache;
import us.renmeto.app2sd.cache.AppPreferences;
import us.renmeto.app2sd.cache.AppComparators.DateAscComparator;
import us.renmeto.app2sd.cache.AppComparators.DateDescComparator;
import us.renmeto.app2sd.cache.AppComparators.NameAscComparator;
import us.renmeto.app2sd.cache.AppComparators.NameDescComparator;
import us.renmeto.app2sd.cache.AppComparators.SizeAscComparator;
import us.renmeto.app2sd.cache.AppComparators.SizeDescComparator;
import us.renmeto.fragments.StorageInfoFragment;
import us.renmeto.listener.AppActionListener;
import us.renmeto.materialapp2sd.R;
import us.renmeto.model.AppInfo;
import us.renmeto.theme.ToastHelper;

/**
 * Acts as its own swipe listener, row click listener and AppActionListener; the adapter is built
 * with this fragment, so onInfoClick and onSelectionChanged are its callbacks. The fields
 * activity, progressBar, totalSizeText and freeSizeText are not declared here and come from the
 * superclass.
 */
public class AppListFragment3 extends StorageInfoFragment
		implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener,AppActionListener {
	
    /**
     * A single receiver instance exists per fragment, and it is unregistered and registered again
     * each time initViews runs, so it is never registered twice.
     */
    private BroadcastReceiver refreshReceiver = new RefreshReceiver();
    /**
     * Stays null until the first REFRESH broadcast, which is why every handler below checks it
     * before use.
     */
    private AppListAdapter adapter;
    private ListView appList;
    private LinearLayout progressHeader;
    /**
     * Written in onPause and applied by the receiver after each reload, so a refresh keeps the
     * user near the row they last saw.
     */
    private int scrollPosition;
    private AdView adView;
    private SwipeRefreshLayout refreshLayout;
    private SearchView searchView;
    private View rootView;
   

    /**
     * Needs rootView to be inflated already, since every lookup below goes through it.
     */
    private void initViews() {
        // A view made again registers the receiver anew, so the earlier registration goes.
        if (activity != null) {
            // This must run before activity is reassigned, so the unregister call goes to the same
            // activity the receiver was registered on.
            activity.unregisterReceiver(refreshReceiver);
        }
        activity = (AppCompatActivity) getActivity();
        setHasOptionsMenu(true);
        //ListView
        progressHeader =  (LinearLayout) rootView.findViewById(R.id.linlaHeaderProgress);
        progressHeader.setVisibility(View.VISIBLE);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.holo_blue_light,R.color.holo_green_light,R.color.holo_orange_light,R.color.holo_red_light);
       
        // Storage size views
        IntentFilter intentFilter = new IntentFilter("REFRESH");
        // The receiver is registered on the activity, so the broadcast sent from onResume through
        // that same context reaches it.
        activity.registerReceiver(refreshReceiver, intentFilter);
        progressBar= (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setMax(100);
        totalSizeText = (TextView) rootView.findViewById(R.id.tot1);
        freeSizeText = (TextView) rootView.findViewById(R.id.avail1);
        adView = (AdView) rootView.findViewById(R.id.ad);
       //AdView
       Handler handler = new Handler();
        // A zero delay still posts the work to the end of the message queue, so the ad request
        // runs after view setup returns; in the pro version no ad is loaded.
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
		        if(!AppPreferences.isProVersion()){
		    		AdRequest adRequest = new AdRequest.Builder().build();
		    		adView.loadAd(adRequest);
		    	}
			}
		},0);
        //List
        appList = (ListView) rootView.findViewById(R.id.appslist);
        // A view made again while this page lives on shows the rows it had.
        if (adapter != null) {
            // The same adapter is wrapped again for the new ListView, so its items and sort order
            // carry over without waiting for a broadcast.
            appList.setAdapter(AppBrain.getAds().wrapListAdapter(activity, adapter));
        }
        appList.setOnItemClickListener(this);
        // Setting the divider's alpha to 0 hides the row separators without removing the divider
        // drawable.
        appList.getDivider().setAlpha(0);
        appList.setFastScrollEnabled(true);
        appList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Icon loading pauses while the list is flinging and goes on in every other
				// scroll state. The adapter can be null before the first REFRESH broadcast
				// arrives.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
		    		if(adapter != null){
		    			adapter.setImageEnabled(true);
		        	}
		    	}
		    	else{
		    		if(adapter != null){
		    			adapter.setImageEnabled(false);
		        	}
		    	}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// The theme chooses between two layouts, and both must contain every view id that
    	// initViews looks up.
    	if(MainActivity.isDarkTheme()){
			 rootView = inflater.inflate(
					R.layout.fragment_layout2, container, false);
		}
		else{
			 rootView = inflater.inflate(
					R.layout.fragment_layout2_light, container, false);
		}
        
        // initViews runs for each view made; without an activity yet, onActivityCreated runs it,
        // and its check on activity being null keeps a second call from the same view.
        if(getActivity() != null){
            initViews();
        }
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(activity == null){
            initViews();
        }
    }

	@Override
	public final void onRefresh() {
		reloadApps();
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is taken from the list's adapter, which is the AppBrain wrapper, and then cast
		// to AppInfo.
		AppInfo info = (AppInfo) parent.getItemAtPosition(position);
		openAppDetails(info.getPackageName());
	}
	
	@Override
	public final void onInfoClick(View v,final AppInfo appInfo,int position) {
       // Each menu item uses its string resource id as its item id, and the click switch below
       // matches on those ids. Launch has order 0, view and uninstall share order 1, share has 2
       // and details has 3.
       PopupMenu popupMenu = new PopupMenu(activity, v);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE,R.string.launch,Menu.NONE, R.string.launch);
        menu.add(Menu.NONE,R.string.view,1, R.string.view);
        menu.add(Menu.NONE,R.string.uninstall,1, R.string.uninstall);
        menu.add(Menu.NONE,R.string.share,2, R.string.share);
        menu.add(Menu.NONE,R.string.details,3, R.string.details);
        popupMenu.show();
        // The listener is set after show(), which still works because clicks are only delivered
        // later.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                 switch (item.getItemId()) {
	                  case R.string.uninstall: {
	                      Intent intent = new Intent(	Intent.ACTION_DELETE);
	                      	// ACTION_DELETE with a "package:<name>" URI asks the system to
	                      	// uninstall that package.
	                      	intent.setData(Uri.parse("package:"
	                      	+ appInfo.getPackageName()));
	                      	startActivity(intent);
	                      	break;
	                  }
	                  case R.string.view: {
	                      Intent viewIntent = new Intent(Intent.ACTION_VIEW);
	                      viewIntent.setData(Uri
	                      	.parse(String
	                      	.format("market://details?id=%s",appInfo.getPackageName())));
	                      	startActivity(viewIntent);
	                      	break;
	                  }
	                  case R.string.details: {
	                      	openAppDetails(appInfo.getPackageName());
	                      	break;}
	                  case R.string.launch: {
	                       // getLaunchIntentForPackage gives null when the package has no
	                       // launchable activity. In that case the package name itself is used as
	                       // an intent action, and if nothing handles it the
	                       // ActivityNotFoundException becomes a toast.
	                       Intent launchIntent = activity.getPackageManager()
	                      	.getLaunchIntentForPackage(appInfo.getPackageName());
	                       	try {
	                       		if (launchIntent != null)
	                       			activity.startActivity(launchIntent);
	                       		else
	                       			startActivity(new Intent(appInfo.getPackageName()));
	                       		}
	                     	catch (ActivityNotFoundException e) {
	                      		ToastHelper.showToast(activity,R.string.error_launching_app, Toast.LENGTH_SHORT);
	                       	 }
	                       		break;
	                     }
                	case R.string.share: {
                      Intent sendIntent = new Intent();
                      sendIntent.setAction(Intent.ACTION_SEND);
                      String extra = String.format("Name : %s",
                      	appInfo.getLabel());
                      extra += "\n"
                      + String.format(
                      	"Link : market://details?id=%s",appInfo
                      	.getPackageName());
                      sendIntent
                      	.putExtra(Intent.EXTRA_TEXT, extra);
                      sendIntent.setType("text/plain");
                      startActivity(Intent
                      	.createChooser(sendIntent,"Share via"));
                      break;
                  }
                    default: {

                        break;
                    }

                }
                // Returns false for every item, including the ones it handled.
                return false;
            }
        });
    }

	@Override
	public void onResume() {
		 // Runs only for the visible page. It refreshes cached state for selected items,
		 // then broadcasts "REFRESH" so the receiver re-sorts and redraws the list.
		 if(getUserVisibleHint()){
			 final Context context = activity;
		 if(adapter != null){
			 int count = adapter.getCount();
		 	List<AppInfo> items = adapter.getItems();
		 	for(int i = 0; i < count; i++){
		 		if(items.get(i).isSelected()){
		 			// AppCache refreshes the cached state of each selected item before the
		 			// broadcast makes the receiver reload the list.
		 			AppCache.refreshAppState(items.get(i),context);
		 		}
		 	}
		 	context.sendBroadcast(new Intent("REFRESH"));
		 	}
		 }
		 // Runs on every resume, whether or not the page is visible.
		 updateDataStorage();
		super.onResume();	
		if(adView != null)
			adView.resume();
	}


	@Override
	public void onDestroy() {
		activity.unregisterReceiver(refreshReceiver);
		if(adView != null)
			adView.destroy();
		super.onDestroy();
	}



	@Override
	public void onPause() {
		if(adView != null)
			adView.pause();
		// Only the first visible row is kept, not its pixel offset, so a restored list lines up on
		// a row boundary.
		scrollPosition = appList.getFirstVisiblePosition();
		super.onPause();
	}



	@Override
	public final void onSelectionChanged() {
		// Nothing to do here
		
	}

	 public final void openAppDetails( final String packageName) {
	        // On API 9 and up, the system app details settings screen opens with a package: URI.
	        // Older releases use the Settings InstalledAppDetails activity, and the package name
	        // goes in an extra keyed "pkg" on Froyo (API 8) and
	        // "com.android.settings.ApplicationPkgName" below that.
	        final int apiLevel = Build.VERSION.SDK_INT;
	        Intent intent = new Intent();
	        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // API 9 and above
	            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
	                    Uri.parse("package:" + packageName));
	            startActivity(intent);
	        } else {
	            final String appPkg = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
	                    : "com.android.settings.ApplicationPkgName");
	            intent.setAction(Intent.ACTION_VIEW);
	            intent.setClassName("com.android.settings",
	                    "com.android.settings.InstalledAppDetails");
	            intent.putExtra(appPkg, packageName);
	            startActivity(intent);
	        }
	    }
	 private void reloadApps(){
			// The header and the refresh spinner stay on until the receiver hides them when a
			// REFRESH broadcast is handled.
			progressHeader.setVisibility(View.VISIBLE);
			refreshLayout.setRefreshing(true);
			((MaterialActivity)activity).restartLoader2();
		}
		//SearchViews
		public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater){
		    final MenuItem searchItem = menu.findItem(R.id.action_search);
			// The search item must exist in the menu inflated elsewhere, or the SearchView here is
			// null.
			searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				
				@Override
				public boolean onQueryTextSubmit(String query) {
					 MenuItemCompat.collapseActionView(searchItem);
			            if (adapter != null) {
			                // Submitting closes the search field and clears the filter by passing
			                // an empty string, so the full list shows again.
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
			// Stored code 1, and any code not listed below, checks the name-ascending item.
			int id = R.id.sortbyname;
			SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
			// Codes: 1 name ascending, 5 name descending, 2 and 6 the "status" items, 3 and 4 the
			// install-time items. The same mapping is used by onOptionsItemSelected and the
			// receiver.
			int sortBy = prefs.getInt("sortby6", 1);
			switch (sortBy){
			case 5:
				id = R.id.sortbynamed;
				break;
			case 2:
				id = R.id.sortbystatus;
				break;
			case 6:
				id = R.id.sortbystatusd;
				break;
			case 3:
				id = R.id.sortbyinstalltime;
				break;
			case 4:
				id = R.id.sortbyinstalltimed;
				break;
			}
			// The checked item is skipped when the menu has no item with that id.
			if(menu.findItem(id)!= null){
				menu.findItem(id).setChecked(true);
			}
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// A sort is applied, checked and saved only when the adapter exists; before the first
			// REFRESH, a sort choice changes nothing and is not stored. commit() writes the
			// preference synchronously.
			SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
				switch (item.getItemId()){
				case R.id.sortbyname:
					if(adapter != null) {
						adapter.sortItems(new NameAscComparator());
						item.setChecked(true);
						prefs.edit().putInt("sortby6", 1).commit();
					}
					break;
				case R.id.sortbystatus:
					if(adapter != null){
						// The "status" item sorts with SizeAscComparator and stores code 2, and
						// the receiver maps 2 back to that comparator.
						adapter.sortItems(new SizeAscComparator());
						item.setChecked(true);
						prefs.edit().putInt("sortby6", 2).commit();
					}
					break;
				case R.id.sortbynamed:
					if(adapter != null){
						adapter.sortItems(new NameDescComparator());
						item.setChecked(true);
						prefs.edit().putInt("sortby6", 5).commit();
					}
					break;
				case R.id.sortbystatusd:
					if(adapter != null){
						adapter.sortItems(new SizeDescComparator());
						item.setChecked(true);
						prefs.edit().putInt("sortby6", 6).commit();
					}
					break;
				case R.id.sortbyinstalltime:
					if(adapter != null){
						adapter.sortItems(new DateAscComparator());
						item.setChecked(true);
						prefs.edit().putInt("sortby6", 3).commit();
					}
					break;
				case R.id.sortbyinstalltimed:
					if(adapter != null){
						adapter.sortItems(new DateDescComparator());
						item.setChecked(true);
						prefs.edit().putInt("sortby6", 4).commit();
					}
					break;
				case R.id.reload:
					// Reload goes through the same path as a swipe.
					reloadApps();
					break;
				default:
					// Returning false for unknown ids lets the activity or other fragments handle
					// them.
					return false;
				}
			return true;
		}
		// Reloads the list when a REFRESH broadcast arrives
		private final class RefreshReceiver extends BroadcastReceiver{


			@Override
			public final void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
		        // equalsIgnoreCase means an action such as "refresh" also triggers a reload.
		        if ("REFRESH".equalsIgnoreCase(action)) {
		          System.out.println("refresh intent received");
		          // The adapter is created once, on the first broadcast; each broadcast fills it
		          // from AppCache.getSystemApps.
		          if(adapter == null) {
		        	  int resId;
			        	if(MainActivity.isDarkTheme()){
			        	 resId = R.layout.card_list_item;
			      		}
			      		else{
			      			resId = R.layout.card_list_item_light;
			      		}
						// The row layout follows the theme, just as onCreateView chooses the
						// fragment layout.
						adapter = new AppListAdapter(activity,AppListFragment3.this,resId);
						// Checkboxes are hidden on the rows of this list.
						adapter.hideCheckboxes();
						adapter.setItems(AppCache.getSystemApps());
						// The list is given the wrapper returned by AppBrain, not the adapter itself.
						// Sorting and notifying still go through the adapter.
	      				appList.setAdapter(AppBrain.getAds().wrapListAdapter(activity, adapter));
		          	}
		          else
		        	  adapter.setItems(AppCache.getSystemApps());
		          updateDataStorage();
					// enableAltIcons is called on every broadcast, not only when the adapter is
					// first made.
					adapter.enableAltIcons();
					final SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
					final int sortBy = prefs.getInt("sortby6", 1);
					Comparator<AppInfo> comparator;
					// Example: a stored 6 picks SizeDescComparator. An unknown value falls back to
					// name ascending, the same as code 1, so a bad preference never leaves the
					// list unsorted.
					switch (sortBy){
					case 1:
						comparator = new NameAscComparator();
						break;
					case 5:
						comparator = new NameDescComparator();
						break;
					case 2:
						comparator = new SizeAscComparator();
						break;
					case 6:
						comparator = new SizeDescComparator();
						break;
					case 3:
						comparator = new DateAscComparator();
						break;
					case 4:
						comparator = new DateDescComparator();
						break;
					default:
						comparator = new NameAscComparator();
					}
					adapter.sortItems(comparator);
					// The scroll position is restored before notifyDataSetChanged, using the row
					// index saved in onPause.
					appList.setSelection(scrollPosition);
					adapter.notifyDataSetChanged();
					// Hides the indicators shown by initViews and reloadApps, which ends a swipe
					// or menu reload.
					progressHeader.setVisibility(View.GONE);
					refreshLayout.setRefreshing(false);
		        }
				
			}
			
		}
}
