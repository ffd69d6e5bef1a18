/*
 * Shows the installed apps that AppCache reports in a list or a grid, lets the user select them,
 * and then opens the system details screen of each selected app or asks to uninstall it. The
 * "move_layout" option picks the layout in onCreateView, and setupViews, onPause and
 * RefreshReceiver check the same option to choose between the ListView and the GridView field.
 * setupViews registers RefreshReceiver and starts the host activity's loader. A REFRESH broadcast
 * then fills and sorts the adapter, attaches it to the view and hides the loading indicators. The
 * "sortby" preference (codes 1 to 6) is shared by the receiver, the menu check marks and the sort
 * menu handlers, and each refresh restores the first visible position saved in onPause.
 */
package us.renmeto.app2sd.apps;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.preference.PreferenceManager;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Comparator;

import us.renmeto.activities.MaterialActivity;
import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.cache.AppCache;
import us.renmeto.app2sd.cache.AppComparators;
import us.renmeto.app2sd.cache.AppPreferences;
import us.renmeto.adapters.AppListAdapter;
import us.renmeto.listener.AppActionListener;
import us.renmeto.model.AppInfo;
import us.renmeto.fragments.StorageInfoFragment;
import us.renmeto.materialapp2sd.R;
import us.renmeto.theme.ToastHelper;

/**
 * Acts as its own listener for swipe refresh, button clicks, row clicks and the per-app actions
 * that AppListAdapter reports, because RefreshReceiver builds the adapter with this fragment as
 * its listener.
 */
public class AppListFragment5  extends StorageInfoFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener  ,AppActionListener  {

    private GridView gridView;

    


    /**
     * Stays null until the first REFRESH broadcast creates it, which is why most handlers check it
     * before use. It is package-private so ConfirmUninstallListener can read the selected items.
     */
    AppListAdapter adapter;

    private Button moveButton;
    private ImageButton deleteButton, checkButton;
  




    /**
     * Set only when "move_layout" is disabled, and gridView only when it is enabled. Both are
     * looked up under the same view id, appslist.
     */
    private ListView listView;
    /**
     * Saved in onPause and passed to setSelection on the next refresh. It starts at 0, the top of
     * the list.
     */
    private int scrollPosition;

    private SwipeRefreshLayout swipeRefresh;
    private View rootView;
    private LinearLayout progressHeader;
    private SearchView searchView;
    private AdView adView;
    /**
     * Registered on the activity rather than the fragment, so it has to be unregistered
     * explicitly. setupViews replaces it and onDestroy removes it.
     */
    private BroadcastReceiver refreshReceiver;
 
    
	@Override
	public void onDestroyView() {
        super.onDestroyView();
      
       // Only logs here. The broadcast receiver stays registered until onDestroy.
       System.out.println("on destroy called");
	}


	@Override
	public void onAttach(Activity activity) {
	
		super.onAttach(activity);
	
	       System.out.println("on attach called");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("on detach called");
	}
	
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	
		super.onSaveInstanceState(outState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
     
    	// With "move_layout" disabled, the list layout is chosen by isDarkTheme. Otherwise the
    	// grid layout is used in either theme.
    	if(AppPreferences.isOptionDisabled("move_layout")){
    		if(MainActivity.isDarkTheme())
    		  rootView = inflater.inflate(R.layout.fragment_layout, container, false);
    		else
     	    rootView = inflater.inflate(R.layout.fragment_layout_light, container, false);
    	}else{
    				rootView = inflater.inflate(R.layout.grid_base, container,
    						false);
    	
    	}
		
            
        // With no activity attached yet, setup waits for onActivityCreated, which runs it while
        // the activity field is still null.
        if(getActivity()!=null){
        setupViews();
        }
        return rootView;
        
    }
    
    
    
    
    /**
     * Looks up the views, registers the broadcast receiver and starts the loader. It runs once per
     * view; each call drops the receiver of the view before, and onDestroy unregisters the last.
     */
    private void setupViews() {
    	// Stored in the inherited activity field. The later casts to MaterialActivity expect the
    	// host to be one.
    	activity = (AppCompatActivity) getActivity();
        // Needed so that onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected are
        // called for this fragment.
        setHasOptionsMenu(true);
        progressHeader = (LinearLayout)  rootView.findViewById(R.id.linlaHeaderProgress);
        // Stays visible until a REFRESH broadcast has filled the list.
        progressHeader.setVisibility(View.VISIBLE);
        swipeRefresh = (SwipeRefreshLayout)  rootView.findViewById( R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        
		swipeRefresh.setColorSchemeResources(R.color.holo_blue_light, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);
        // A view made again registers anew, so the earlier registration goes.
        if (this.refreshReceiver != null)
            this.activity.unregisterReceiver(this.refreshReceiver);
        this.refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter("REFRESH");
        filter.addAction("theme_color_changed");
        this.activity.registerReceiver(this.refreshReceiver, filter);
        ((MaterialActivity)activity).initOrRestartLoader();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Progress values for this bar are on a 0 to 100 scale.
        progressBar.setMax(100);
        totalSizeText = (TextView) rootView.findViewById(R.id.tot1);
        freeSizeText = (TextView)rootView.findViewById(R.id.avail1);
      
        adView=(AdView)rootView.findViewById(R.id.ad);
        final Handler adHandler = new Handler();
        
        // A zero delay runs the ad request on a later pass of this thread's message loop, after
        // setupViews returns. Pro users get no request at all.
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if(AppPreferences.isProVersion()==false){
                AdRequest adRequest =  new AdRequest.Builder().build();
                adView.loadAd(adRequest);

            	}

            }
        }, 0);
        
        checkButton = (ImageButton) rootView.findViewById(R.id.check1);
        // The tag holds the select state that onClick cycles through: 0 means none selected, 1
        // means unlocked apps selected, 2 means all selected.
        checkButton.setTag(0);
        checkButton.setOnClickListener(this);
        
        // The move button takes the accent color here. RefreshReceiver and the theme broadcast
        // apply it again later.
        moveButton = (Button) rootView.findViewById(R.id.bkp);
        deleteButton = (ImageButton) rootView.findViewById(R.id.delete);
        moveButton.setOnClickListener(this);
        moveButton.setText(R.string.move);
        moveButton.setTextColor(MainActivity.accentColor);
        deleteButton.setOnClickListener(this);
        if(AppPreferences.isOptionDisabled("move_layout")){
            // The cast has to match the layout that onCreateView chose from the same option, since
            // both layouts use the id appslist.
            listView = (ListView) rootView.findViewById(R.id.appslist);
            // Alpha 0 makes the divider drawable invisible without removing it from the list.
            listView.getDivider().setAlpha(0);
           listView.setOnItemClickListener(this);
           listView.setOnScrollListener(new AbsListView.OnScrollListener() {

               @Override
               public void onScrollStateChanged(AbsListView view, int scrollState) {

                   // Icon loading pauses while the list is flinging and goes on in every other
                   // scroll state. The same rule is repeated in the grid branch below.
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
           listView.setFastScrollEnabled(true);
    	
    	}else{
    		 gridView = (GridView) rootView.findViewById(R.id.appslist);
        	gridView .setOnItemClickListener(this);
        
    		 gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

                 @Override
                 public void onScrollStateChanged(AbsListView view, int scrollState) {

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
    		 gridView.setFastScrollEnabled(true);
    	}
    	
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // views were not set up in onCreateView when no activity was attached yet
        if (activity == null)
            setupViews();
    }
   
    
    /**
     * Handles the refresh and theme color change broadcasts and updates the app list.
     */
    private final class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Actions are compared ignoring case. Only REFRESH and theme_color_changed are in the
            // filter, so no other action reaches here.
            if ("REFRESH".equalsIgnoreCase(action)) {
                System.out.println("refresh intent received");
                // The adapter is built once, with the row layout of the theme in use at that
                // moment. Later refreshes only replace its items, so the row layout is not swapped
                // afterwards.
                if (adapter == null) {
                	int layout;
                	if(MainActivity.isDarkTheme())
                	  layout=R.layout.card_list_item;
                	else
                	  layout=	R.layout.card_list_item_light;

                    adapter = new AppListAdapter(activity, AppListFragment5.this, layout);
                }
                // Each refresh replaces the adapter's items with the current list from AppCache
                // before sorting.
                adapter.setItems(AppCache.getInternalApps(activity));

               

                adapter.enableAltIcons();
                // The stored sortby code picks the comparator. Code 1 is the default, and any code
                // outside 1 to 6 also sorts by name ascending. For example, choosing the
                // descending size menu item stores 6, so the next refresh sorts with
                // SizeDescComparator.
                int sortby = activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby", 1);
                Comparator<AppInfo> cmp;
                switch (sortby) {
                    case 1:
                        cmp = new AppComparators.NameAscComparator();
                        break;
                    case 2:
                        cmp = new AppComparators.SizeAscComparator();
                        break;
                    case 3:
                        cmp = new AppComparators.DateAscComparator();
                        break;
                    case 4:
                        cmp = new AppComparators.DateDescComparator();
                        break;
                    case 5:
                        cmp = new AppComparators.NameDescComparator();
                        break;
                    case 6:
                        cmp = new AppComparators.SizeDescComparator();
                        break;
                    default:
                        cmp = new AppComparators.NameAscComparator();
                        break;

                }
                // Sorted before it is attached to the view below.
                adapter.sortItems(cmp);
             // The same option as in onCreateView decides which view gets the adapter.
             // setSelection then restores the position saved in onPause, or 0 on the first load.
             if(AppPreferences.isOptionDisabled("move_layout")){
            	 
                listView.setAdapter(adapter);
             
             listView.setSelection(scrollPosition);
                
                
             }else{
            	    
            		 gridView.setAdapter(adapter);
                 
            		 gridView.setSelection(scrollPosition);
                    
                    
                 }
             
              

                // Applies the accent color again, since it may have changed after the button was
                // set up.
                moveButton.setTextColor(MainActivity.accentColor);

                // Storage figures are taken for the internal data directory.
                updateStorageInfo(Environment.getDataDirectory().getPath());

                // Ends the loading state that setupViews or refreshApps started.
                progressHeader.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            } else if ("theme_color_changed".equalsIgnoreCase(action)) {
                System.out.println("color change intent received");
                // A theme color change only recolors the move button; the list is not rebuilt.
                if (moveButton != null)
                    moveButton.setTextColor(MainActivity.accentColor);
            }
        }

    }

    /* (non-Javadoc)
     * @see android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener#onRefresh()
     */
    @Override
    public final void onRefresh() {
    	 // A swipe takes the same path as the Reload menu item.
    	 refreshApps();

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row toggles its selection. The redraw shows the new state, and
        // getSelectedCount counts it later for the move and delete buttons.
        AppInfo app = (AppInfo) parent.getItemAtPosition(position);
        if (app.isSelected())
            app.setSelected(false);
        else
            app.setSelected(true);

        adapter.notifyDataSetChanged();
    	
    }

    @Override
    public void onResume() {
        // Storage figures are refreshed on every resume, before super.onResume. This picks up
        // changes made while the system details screens were open.
        updateStorageInfo(Environment.getDataDirectory().getPath());
        super.onResume();
       // adView is null if setupViews never ran.
       if(adView!=null)
    	   adView.resume();
       
    }

    @Override
    public void onPause() {
        // The same option as in onCreateView chooses which view's position is saved for the next
        // refresh.
        if(AppPreferences.isOptionDisabled("move_layout"))
            scrollPosition = listView.getFirstVisiblePosition();
        else
            scrollPosition = gridView.getFirstVisiblePosition();




        if(adView!=null)
            adView.pause();
        super.onPause();
 
    }

    @Override
    public void onDestroy() {

        // The receiver was registered on the activity, so it is unregistered there. It is null if
        // setupViews never ran.
        if(refreshReceiver!=null)
            this.activity.unregisterReceiver(refreshReceiver);

        if(adView!=null)
        adView.destroy();
        
   
        super.onDestroy();
        
        

    }

    /**
     * Opens the default Application manager for managing application details.
     * @param packageName Package name of the application.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public final void openAppDetails(String packageName)
    {
        int apiLevel = Build.VERSION.SDK_INT;
        // Only the pre-Gingerbread branch uses this intent.
        Intent intent = new Intent();
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD)
        {
            // From Gingerbread on, the public details-settings action takes a package URI, for
            // example package:com.example.notes.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
        }
        else
        {
            // Before Gingerbread, the Settings InstalledAppDetails screen is started by class
            // name. The package goes in an extra whose key is "pkg" on Froyo and the longer key on
            // older levels.
            String appPkgName = "com.android.settings.ApplicationPkgName";
            if (apiLevel == Build.VERSION_CODES.FROYO) {
                appPkgName = "pkg";
            }
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            // setFlags replaces the flags, so only the second value, FLAG_ACTIVITY_NEW_TASK, remains
            // on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(appPkgName, packageName);
            startActivity(intent);
        }
    }


    /* (non-Javadoc)
     * @see us.renmeto.listener.AppActionListener#onInfoClick(android.view.View, us.renmeto.model.AppInfo, int)
     */
    @Override
    public final void onInfoClick(final View aView, final AppInfo app, int position) {
      
        // Each item id is the string resource id of its title, so the switch below matches on
        // R.string values. The third argument sets the display order.
        PopupMenu popup = new PopupMenu(activity,aView);
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, R.string.launch, Menu.NONE, R.string.launch);
        menu.add(Menu.NONE, R.string.view, 1, R.string.view);
        menu.add(Menu.NONE,R.string.uninstall,1,R.string.uninstall);
		menu.add(Menu.NONE,R.string.share,2,R.string.share);
		menu.add(Menu.NONE,R.string.details,3,R.string.details);
        // Only one of the two ignore items is added, matching the app's current ignored state.
        if(app.isIgnored())
            menu.add(Menu.NONE,R.string.ignorer,3,R.string.ignorer);
        else
            menu.add(Menu.NONE,R.string.ignorec,3,R.string.ignorec);

        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch(item.getItemId()){
                	
                	case R.string.launch: {
                		// If the package has no launcher activity, an intent whose action is the
                		// package name is tried instead. If neither intent is handled,
                		// ActivityNotFoundException leads to an error toast.
                		MaterialActivity mainActivity = (MaterialActivity) activity;
                		Intent launchIntent = mainActivity.getPackageManager()
                                .getLaunchIntentForPackage(app.getPackageName());
                		try {
                			if (launchIntent != null)
                				mainActivity.startActivity(launchIntent);
                			else
                				mainActivity.startActivity(new Intent(app.getPackageName()));
                		} catch (ActivityNotFoundException e) {
                			Toast.makeText(mainActivity, R.string.error_launching_app, Toast.LENGTH_SHORT).show();
                		}
                		break;
                	}
                	case R.string.uninstall:
                		Intent uninstallIntent=new Intent(Intent.ACTION_DELETE);
                        uninstallIntent.setData(Uri.parse("package:" + app.getPackageName()));
                       startActivity(uninstallIntent);
                            break;
                    case R.string.details:
                        openAppDetails(app.getPackageName());
                        break;
                    case R.string.ignorec:
                        // Ignoring stores the app in the ignore list. When the default-preferences
                        // "ignore" flag is on, the app also leaves the visible list at once.
                        app.setIgnored(true);
                        AppCache.addToIgnoreList(app,activity);
                        if(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ignore",false))
                            adapter.removeItem(app);
                        adapter.notifyDataSetChanged();
                        break;
                    case R.string.ignorer:
                        // Un-ignoring updates the flag and the stored list. It does not re-add an
                        // app that was removed from the adapter earlier.
                        app.setIgnored(false);
                        AppCache.removeFromIgnoreList(app,activity);
                        adapter.notifyDataSetChanged();
                        break;


                    case R.string.share: {
                    	MaterialActivity mainActivity = (MaterialActivity) activity;
                    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    	shareIntent.setType("text/plain");
                    	shareIntent.putExtra(Intent.EXTRA_TEXT,
                    			String.format("Name : %s", app.getLabel()) + "\n"
                    			+ String.format("Link : market://details?id=%s", app.getPackageName()));
                    	mainActivity.startActivity(Intent.createChooser(shareIntent, "Share via"));
                        break;
                    }
                    case R.string.view:
                    	// Opens the app's market details page through a market URI.
                    	Intent intent = new Intent(Intent.ACTION_VIEW);
        				intent.setData(Uri.parse(String.format(
        						"market://details?id=%s", app.getPackageName())));
        				startActivity(intent);

                        break;

                }
                // Returning false does not mark the click as consumed. The chosen action has
                // already run by this point.
                return false;
            }
        });

    }

    /* (non-Javadoc)
     * @see us.renmeto.listener.AppActionListener#onSelectionChanged()
     */
    @Override
    public final void onSelectionChanged() {
    }


    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

    	
    	
        // Buttons are matched by identity. Move and delete both need at least one selected app;
        // the check button does not.
        if (v.equals(moveButton)) {

            // An absent adapter counts as zero selected apps, so the user gets the toast instead
            // of an error.
            int count = adapter != null ? adapter.getSelectedCount() : 0;
            if (count == 0) {
                ToastHelper.showToast(activity, R.string.no_app_selected, Toast.LENGTH_SHORT);
            } else {

               // The hint text is different on Marshmallow and later.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ToastHelper.showToast(activity, R.string.move_apps_hint_marshmallow, Toast.LENGTH_LONG);
                } else {
                    ToastHelper.showToast(activity, R.string.move_apps_hint, Toast.LENGTH_LONG);

                }


                // Opens one details screen for each selected app, in list order. With three apps
                // selected, three settings activities are started one after another.
                int j = adapter.getCount();
                for (int i = 0; i < j; i++) {
                    if(adapter.getItemAt(i).isSelected()){
                        openAppDetails(adapter.getItemAt(i).getPackageName());
                    }
                }
            }
        } else if (v.equals(deleteButton)) {
            int count = (adapter != null) ? adapter.getSelectedCount() : 0;
            if (count == 0) {
                ToastHelper.showToast(activity, R.string.no_app_selected, Toast.LENGTH_SHORT);
            } else {

                // Nothing is uninstalled until the user confirms. The positive button passes the
                // selection to ConfirmUninstallListener, and the negative button only dismisses
                // the dialog.
                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                String msg = activity.getString(R.string.confirm_uninstall_apps);
                dialog.setTitle(activity.getString(R.string.uninstall_apps));
                dialog.setMessage(msg);
                // Back or a tap outside closes the dialog without taking any action.
                dialog.setCancelable(true);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        activity.getString(R.string.yes), new ConfirmUninstallListener(this));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.no),
                        new CancelDialogListener(this));
                dialog.show();

            }


      } else if (v.equals(checkButton)) {
            // Each tap moves the tag one step. 0 selects the unlocked apps and shows the partial
            // icon, 1 selects all apps, and any other value deselects all and goes back to 0.
            // Without an adapter, taps do nothing and the tag stays as it is.
            if (adapter != null) {
                // getTag returns the boxed Integer set above, so equals(0) compares values, not
                // references.
                if (checkButton.getTag().equals(0)) {
                    checkButton.setTag(1);
                    checkButton.setImageResource(R.drawable.btn_check_on_disable_holo_light);
                    adapter.selectUnlocked();
                } else if (checkButton.getTag().equals(1)) {
                    checkButton.setTag(2);
                    if(MainActivity.isDarkTheme())
                      checkButton.setImageResource(R.drawable.btn_check_on_holo_dark);
                    else
                      checkButton.setImageResource(R.drawable.btn_check_on_holo_light);
                    adapter.selectAll();
                } else {
                    checkButton.setTag(0);
                    if(MainActivity.isDarkTheme())
                      checkButton.setImageResource(R.drawable.btn_check_off_holo_dark);
                    else
                      checkButton.setImageResource(R.drawable.btn_check_off_holo_light);
                    adapter.deselectAll();
                }
            }


        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item is only looked up here, not inflated, so action_search must already be
        // in the menu when this runs.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting collapses the search box and filters with an empty query, which
                // brings back the full list.
                MenuItemCompat.collapseActionView(searchItem);
                if (adapter != null) {
                    adapter.getFilter().filter("");
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                if (adapter != null) {
                    // The list is filtered again on every keystroke using the text typed so far.
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {


        // Checks the menu item for the stored sortby code, using the same code table as
        // RefreshReceiver and onOptionsItemSelected. An unknown code leaves the by-name item
        // selected.
        int sortby = activity.getPreferences(Context.MODE_PRIVATE)
                .getInt("sortby", 1);
        int id = R.id.sortbyname;
        switch(sortby){
            case 1:
                id = R.id.sortbyname;
                break;
            case 2:
                id = R.id.sortbystatus;
                break;
            case 3:
                id = R.id.sortbyinstalltime;
                break;
            case 4:
                id = R.id.sortbyinstalltimed;
                break;
            case 5:
                id = R.id.sortbynamed;
                break;
            case 6:
                id = R.id.sortbystatusd;
                break;
        }

        // findItem returns null when the menu has no such item, so it is checked before use.
        if(menu.findItem(id)!=null)
            menu.findItem(id).setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort item sorts the current adapter, checks itself and stores its code with commit,
        // which writes synchronously. Without an adapter, nothing is sorted or stored, yet the
        // item still counts as handled.
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);

        switch (item.getItemId()) {
            case R.id.sortbyname:
                if(adapter!=null){
                    adapter.sortItems(new AppComparators.NameAscComparator());
                    item.setChecked(true);
                    prefs.edit().putInt("sortby", 1).commit();
                }

                break;

            case R.id.sortbynamed:
                if(adapter!=null){
                    adapter.sortItems(new AppComparators.NameDescComparator());
                    item.setChecked(true);
                    prefs.edit().putInt("sortby", 5).commit();
                }
                break;

            case R.id.sortbystatus:
                if(adapter!=null){
                    adapter.sortItems(new AppComparators.SizeAscComparator());
                    item.setChecked(true);
                    prefs.edit().putInt("sortby", 2).commit();
                }
                break;

            case R.id.sortbystatusd:
                if(adapter!=null){
                    adapter.sortItems(new AppComparators.SizeDescComparator());
                    item.setChecked(true);
                    prefs.edit().putInt("sortby", 6).commit();
                }
                break;
            case R.id.sortbyinstalltimed:
                if(adapter!=null){
                    adapter.sortItems(new AppComparators.DateDescComparator());
                    item.setChecked(true);
                    prefs.edit().putInt("sortby", 4).commit();
                }
                break;

            case R.id.sortbyinstalltime:

                if(adapter!=null){
                    adapter.sortItems(new AppComparators.DateAscComparator());
                    item.setChecked(true);
                    prefs.edit().putInt("sortby", 3).commit();
                }

                break;
            case R.id.reload:
                refreshApps();
                break;

            default:
                // Unhandled ids return false so that other menu handlers can process them.
                return false;
        }


        return true;
    }


    private void refreshApps() {
        // Shows both loading indicators and restarts the activity's loader. RefreshReceiver hides
        // the indicators again when the next REFRESH broadcast arrives.
        progressHeader.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(true);
        ((MaterialActivity) activity).restartLoader2();
    }

   }
