/*
 * Tests AppListAdapter's selection count and its label filter on three AppInfo items that have
 * only labels set. filtered() starts the adapter's filter, waits for pending work so the filter
 * has finished and published its result, and returns the labels of the items the adapter now
 * holds.
 */
package us.renmeto.adapters;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import us.renmeto.R;
import us.renmeto.app2sd.SamplePackages;
import us.renmeto.model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class AppListAdapterTest {
	private AppListAdapter adapter;

	@Before
	public void setUp() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		adapter = new AppListAdapter(activity, null, R.layout.card_list_item_light);
		List<AppInfo> apps = new ArrayList<>();
		for (String label : asList("Notes", "Camera Plus", "Maps Offline")) {
			AppInfo app = new AppInfo();
			app.setLabel(label);
			apps.add(app);
		}
		adapter.setItems(apps);
	}

	private List<String> filtered(CharSequence constraint) {
		adapter.getFilter().filter(constraint);
		// Android's Filter runs off the main thread and posts its result back, so the items are
		// read only after this.
		SamplePackages.settle();
		List<String> labels = new ArrayList<>();
		for (AppInfo app : adapter.getItems())
			labels.add(app.getLabel());
		return labels;
	}

	@Test
	public void selectionCounts() {
		assertEquals(0, adapter.getSelectedCount());
		adapter.getItemAt(1).setSelected(true);
		assertEquals(1, adapter.getSelectedCount());
		adapter.selectAll();
		// selectAll marks all three items, including the one that was already selected, and the
		// count becomes 3.
		assertEquals(3, adapter.getSelectedCount());
		adapter.deselectAll();
		assertEquals(0, adapter.getSelectedCount());
	}

	@Test
	public void filterMatchesLabelsIgnoringCase() {
		// Matching ignores case: "ES" matches "Notes", and neither other label contains "es".
		assertEquals(asList("Notes"), filtered("ES"));
		// A later query searches the whole list, not the last result.
		assertEquals(asList("Camera Plus", "Maps Offline"), filtered("A"));
		assertEquals(asList(), filtered("x"));
		// An empty or null query gives back the whole list in its original order.
		assertEquals(asList("Notes", "Camera Plus", "Maps Offline"), filtered(""));
		assertEquals(asList("Notes", "Camera Plus", "Maps Offline"), filtered(null));
	}
}
