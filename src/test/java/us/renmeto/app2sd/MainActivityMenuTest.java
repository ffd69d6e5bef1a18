/*
 * Checks that the main screen's drawer rows and options menu items lead to the right section or
 * page. setUp registers the sample packages and sets the drawer-learned preference before it
 * builds MainActivity, then settles the looper. Each tap or pick is followed by a read of the
 * shadow's next started intent. Drawer rows 0 to 2 only swap the section fragment, so the test
 * reads them through section(). Later rows and every menu item start another activity.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.renmeto.materialapp2sd.R;

/** The drawer items and the options menu of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMenuTest {
	/**
	 * The Robolectric application; packages and preferences written through it are what the
	 * activity built in setUp sees.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity activity;

	/**
	 * Packages and the preference are written before the activity is built so that it starts over
	 * them.
	 */
	@Before
	public void setUp() {
		SamplePackages.install(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("navigation_drawer_learned", true)
				.commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets loaders over the sample packages finish before a test reads the screen.
		SamplePackages.settle();
	}

	/** Taps the drawer row at position and returns the started activity's intent, if any. */
	private Intent tapDrawer(int position) {
		// The navigation-drawer fragment's root view is its ListView, so the cast fails if that
		// layout changes.
		ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)
				.getView();
		// performItemClick needs no row view here, only the position and the adapter's id for it.
		drawer.performItemClick(null, position, drawer.getItemIdAtPosition(position));
		SamplePackages.settle();
		// Null when the tap only switched sections in place, as for rows 0 to 2.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Joins the action bar title with the shown fragment's "type" argument. After tapping row 2
	 * this gives "Freeze Apps 2", so one string checks both the title and the section.
	 */
	private String section() {
		return activity.getSupportActionBar().getTitle() + " "
				+ activity.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getInt("type");
	}

	private Intent pick(int menuItemId) {
		shadowOf(activity).clickMenuItem(menuItemId);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void drawerItemsSwitchSectionsAndOpenPages() {
		assertEquals("App2SD 0", section());
		tapDrawer(2);
		assertEquals("Freeze Apps 2", section());
		tapDrawer(1);
		assertEquals("App Manager 1", section());
		tapDrawer(0);
		assertEquals("App2SD 0", section());

		// Rows 3 to 7 each open a store page; stores[i - 3] maps row 3 to the first name, so row 5
		// expects the third, "appbackup".
		String[] stores = { "materialcachecleaner", "installer", "appbackup", "materialtaskiller", "appshare" };
		for (int i = 3; i <= 7; i++)
			assertEquals("market://details?id=us.renmeto." + stores[i - 3], tapDrawer(i).getDataString());
		assertEquals(SettingActivity.class.getName(), tapDrawer(8).getComponent().getClassName());
		assertEquals("market://search?q=ExampleDeveloper", tapDrawer(9).getDataString());
		// Row 10 wraps the feedback mail in a chooser, and the send intent itself sits in the
		// chooser's EXTRA_INTENT.
		Intent chooser = tapDrawer(10);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void optionsMenuItemsOpenPages() {
		// rate and freeapp both open this app's own store page.
		assertEquals("market://details?id=us.renmeto.materialapp2sd", pick(R.id.rate).getDataString());
		assertEquals("market://search?q=ExampleDeveloper", pick(R.id.more).getDataString());
		assertEquals("market://details?id=us.renmeto.materialapp2sd", pick(R.id.freeapp).getDataString());
		assertEquals("market://details?id=us.renmeto.materialapp2sdpro", pick(R.id.gopro).getDataString());
		assertEquals(SettingActivity.class.getName(), pick(R.id.setting).getComponent().getClassName());
		// The setting item is picked last, so these are the transition animations that opening
		// settings sets.
		assertEquals(R.anim.enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.exit, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}
}
