/*
 * Checks the app manager reached through drawer row 1. open() starts the main screen with the
 * given preference keys, switches sections and keeps the first page and its ListView in fields
 * that every helper then uses. Rows are sorted by name, so row 1 is Bank and row 4 is Notes.
 * Selections are driven through the action mode held in the page's private field and through each
 * row's popup menu. The tests read the results from started intents, the "ignore" preferences file
 * and the list's labels. Sort choices must persist into a fresh open().
 */
package us.renmeto.app2sd.apps;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.app2sd.Screens.list;
import static us.renmeto.app2sd.apps.ManagerScreens.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.SamplePackages;
import us.renmeto.materialapp2sd.R;

/** The app manager (drawer item 1): its list, selection actions, row menu, uninstall, sort, search and ignore list. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
	private static final String NOTES_PKG = "com.example.notes", BANK_PKG = "com.example.bank",
			CAMERA_PKG = "com.example.camera";

	private MainActivity activity;
	/**
	 * Set by open() and replaced on each call. Every helper reads these fields, so a test must
	 * call open() first.
	 */
	private AppListFragment manager;
	private ListView list;

	private void open(String... prefsOn) {
		activity = start(prefsOn);
		drawer(activity, 1);
		manager = page(activity, 0);
		list = list(manager);
	}

	/**
	 * Reads the page's private "actionMode" field by reflection. It is null once nothing is
	 * selected, and renaming the field breaks this helper.
	 */
	private ActionMode actionMode() throws Exception {
		Field field = AppListFragment.class.getDeclaredField("actionMode");
		field.setAccessible(true);
		return (ActionMode) field.get(manager);
	}

	/** Opens the row's info menu and picks the item with the given id. */
	private void rowMenu(int position, int itemId) {
		// Measuring and laying out the list creates its child views. getChildAt indexes only
		// laid-out children, so the position must fit within the 2000-pixel height from the top.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		list.getChildAt(position).findViewById(R.id.app_info).performClick();
		// The row's info button shows a popup whose content is a ListView of MenuItems. The items
		// are matched by id, and these ids are the string resource ids.
		ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < popup.getCount(); i++)
			if (((MenuItem) popup.getItemAtPosition(i)).getItemId() == itemId)
				popup.performItemClick(null, i, i);
	}

	private String ignoreAll() {
		return activity.getSharedPreferences("ignore", 0).getString("ignoreall", null);
	}

	@Test
	public void listsAllAppsAndActsOnTheSelection() throws Exception {
		open();
		assertEquals("App Manager", activity.getSupportActionBar().getTitle());
		assertEquals(asList(APP, BANK, CAMERA, MAPS, NOTES, RADIO), labels(list));
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 4, 4);
		ActionMode mode = actionMode();
		// Rows 1 and 4 select Bank and Notes.
		assertEquals("2 selected", mode.getTitle());

		mode.getMenu().performIdentifierAction(R.string.launch, 0);
		mode.getMenu().performIdentifierAction(R.string.view, 0);
		mode.getMenu().performIdentifierAction(R.string.uninstall, 0);
		mode.getMenu().performIdentifierAction(R.string.details, 0);
		mode.getMenu().performIdentifierAction(R.string.share, 0);
		// Each action starts one intent per selected app, Bank before Notes. Share starts a single
		// chooser whose text lists both apps.
		assertEquals(asList(BANK_PKG + " null", NOTES_PKG + " null",
				"android.intent.action.VIEW market://details?id=" + BANK_PKG, "android.intent.action.VIEW market://details?id=" + NOTES_PKG,
				"android.intent.action.DELETE package:" + BANK_PKG, "android.intent.action.DELETE package:" + NOTES_PKG,
				"android.settings.APPLICATION_DETAILS_SETTINGS package:" + BANK_PKG,
				"android.settings.APPLICATION_DETAILS_SETTINGS package:" + NOTES_PKG,
				"chooser Name : Bank\nLink : market://details?id=" + BANK_PKG + "\nName : Notes\nLink : market://details?id="
						+ NOTES_PKG + "\nsend via App2sd\nlink:market://details?id=com.example.app2sd"), started(activity));

		mode.getMenu().performIdentifierAction(R.string.ignorec, 0);
		// Notes is recorded before Bank, each followed by a comma.
		assertEquals(NOTES_PKG + "," + BANK_PKG + ",", ignoreAll());
		mode.getMenu().performIdentifierAction(R.string.ignorer, 0);
		assertEquals("", ignoreAll());

		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 4, 4);
		// Clicking the same rows again clears the selection, and the action mode ends with it.
		assertNull(actionMode());
	}

	@Test
	public void rowMenuActsOnItsRowsApp() {
		open();
		rowMenu(1, R.string.launch);
		rowMenu(1, R.string.view);
		rowMenu(1, R.string.uninstall);
		rowMenu(1, R.string.details);
		assertEquals(asList(BANK_PKG + " null", "android.intent.action.VIEW market://details?id=" + BANK_PKG,
				"android.intent.action.DELETE package:" + BANK_PKG, "android.settings.APPLICATION_DETAILS_SETTINGS package:" + BANK_PKG),
				started(activity));
		// Share from a row's menu sends its app, though none is selected.
		rowMenu(1, R.string.share);
		assertEquals(asList("chooser Name : Bank\nLink : market://details?id=" + BANK_PKG
				+ "\nsend via App2sd\nlink:market://details?id=com.example.app2sd"), started(activity));
		// Ignoring from a row's menu records only that row's package.
		rowMenu(1, R.string.ignorec);
		assertEquals(BANK_PKG + ",", ignoreAll());
		// With the ignore setting off, the ignored app stays listed.
		assertEquals(6, list.getCount());
		rowMenu(1, R.string.ignorer);
		assertEquals("", ignoreAll());
	}

	@Test
	public void uninstallSelectedAsksFirst() {
		open();
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 4, 4);
		manager.getView().findViewById(R.id.delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Uninstall Apps", shadowOf(dialog).getTitle());
		// Cancelling closes the dialog without starting anything. Confirming below starts one
		// DELETE per selected app, in row order.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the dismissal that the button click posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(Collections.emptyList(), started(activity));

		manager.getView().findViewById(R.id.delete).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(asList("android.intent.action.DELETE package:" + BANK_PKG, "android.intent.action.DELETE package:" + NOTES_PKG),
				started(activity));
	}

	@Test
	public void sortsRemembersTheOrderAndFilters() {
		open();
		int[] items = { R.id.sortbynamed, R.id.sortbystatus, R.id.sortbystatusd, R.id.sortbyinstalltime, R.id.sortbyinstalltimed, R.id.sortbyname };
		// orders[i] is the list after picking items[i]. The last pick, by name, brings the list
		// back to its starting order.
		List<?>[] orders = { asList(RADIO, NOTES, MAPS, CAMERA, BANK, APP), asList(APP, NOTES, RADIO, CAMERA, BANK, MAPS),
				asList(MAPS, BANK, CAMERA, RADIO, NOTES, APP), asList(APP, MAPS, RADIO, NOTES, BANK, CAMERA),
				asList(CAMERA, BANK, NOTES, RADIO, MAPS, APP), asList(APP, BANK, CAMERA, MAPS, NOTES, RADIO) };
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			assertEquals(orders[i], labels(list));
		}
		shadowOf(activity).clickMenuItem(R.id.sortbystatusd);
		// Picking descending status stores 6 under "sortby4" in the activity's own preferences,
		// and the reopened manager below shows orders[2] again.
		assertEquals(6, activity.getPreferences(0).getInt("sortby4", 0));

		SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
		// "pL" still matches "Camera Plus", so the filter ignores case; settle lets the filtering
		// finish.
		search.setQuery("pL", false);
		SamplePackages.settle();
		assertEquals(asList(CAMERA), labels(list));
		// Clearing the query brings back every row in the last chosen order, not name order.
		search.setQuery("", false);
		SamplePackages.settle();
		assertEquals(orders[2], labels(list));

		// A new start of the app manager sorts its list the remembered way.
		open();
		assertEquals(orders[2], labels(list));
	}

	@Test
	public void ignoredAppsLeaveTheLists() throws Exception {
		open("ignore");
		// With the ignore setting on, Notes in row 4 leaves the list at once.
		rowMenu(4, R.string.ignorec);
		assertEquals(asList(APP, BANK, CAMERA, MAPS, RADIO), labels(list));
		// Two neighbouring rows ignored at once both leave.
		list.performItemClick(null, 1, 1);
		// After Notes left, rows 1 and 2 are Bank and Camera.
		list.performItemClick(null, 2, 2);
		actionMode().getMenu().performIdentifierAction(R.string.ignorec, 0);
		assertEquals(asList(APP, MAPS, RADIO), labels(list));
		assertEquals(CAMERA_PKG + "," + BANK_PKG + "," + NOTES_PKG + ",", ignoreAll());

		// The movable tab leaves out ignored apps too.
		drawer(activity, 0);
		// The movable apps are Camera, Notes and Radio, and with Camera and Notes ignored only
		// Radio remains.
		assertEquals(asList(RADIO), labels(list(page(activity, 0))));
	}
}
