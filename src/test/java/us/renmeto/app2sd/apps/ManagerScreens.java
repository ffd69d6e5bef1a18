package us.renmeto.app2sd.apps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.SamplePackages;
import us.renmeto.materialapp2sd.R;
import us.renmeto.model.AppInfo;

/** Test helper: starts MainActivity on the sample packages and reads its lists and started screens. */
final class ManagerScreens {
	/** The sample labels plus the app itself, in name order. */
	static final String APP = "Apps2SD", BANK = "Bank", CAMERA = "Camera Plus", MAPS = "Maps Offline",
			NOTES = "Notes", RADIO = "Radio";

	/** Installs the samples, sets the given default preferences on, starts MainActivity and settles. */
	static MainActivity start(String... prefsOn) {
		Context context = RuntimeEnvironment.getApplication();
		SamplePackages.install(context);
		// The preferences are committed before the activity is built, so it reads them during
		// setup.
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("navigation_drawer_learned", true);
		for (String key : prefsOn)
			editor.putBoolean(key, true);
		// commit writes synchronously, unlike apply, so the values are in place when setup runs.
		editor.commit();
		// setup() runs create, start and resume, leaving the activity in front.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SamplePackages.settle();
		return activity;
	}

	/** Picks a drawer item as the drawer's callback does and settles. */
	static void drawer(MainActivity activity, int item) {
		activity.selectDrawerItem(item);
		SamplePackages.settle();
	}

	/** The page fragment at the given tab of the shown section. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T page(MainActivity activity, int tab) {
		Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// Assumes the pager added its pages in tab order, so the list index equals the tab.
		return (T) tabs.getChildFragmentManager().getFragments().get(tab);
	}

	/** The labels of the rows a list shows, in order. */
	static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			labels.add(((AppInfo) list.getItemAtPosition(i)).getLabel());
		return labels;
	}

	/** The screens started since the last call, oldest first, as "action data" (or the chooser's shared text). */
	static List<String> started(MainActivity activity) {
		List<String> started = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			// A chooser wraps the real intent in EXTRA_INTENT, so its shared text is recorded in
			// place of action and data.
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			started.add(inner != null ? "chooser " + inner.getStringExtra(Intent.EXTRA_TEXT)
					: intent.getAction() + " " + intent.getData());
		}
		// The shadow hands out the newest start first, so reversing gives oldest first.
		Collections.reverse(started);
		return started;
	}
}
