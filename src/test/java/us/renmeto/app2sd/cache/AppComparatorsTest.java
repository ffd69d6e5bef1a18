/*
 * Checks the six AppComparators on four apps, each with a label, an update time and a size,
 * sorting a fresh list each time with Collections.sort. APPLE and APPLE2 differ only in the case
 * of their labels, so every comparator must tie them. The stable sort then keeps them in their
 * starting order.
 */
package us.renmeto.app2sd.cache;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.renmeto.model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class AppComparatorsTest {

	private static AppInfo app(String label, long updated, double size) {
		AppInfo app = new AppInfo();
		app.setLabel(label);
		app.setLastUpdated(updated);
		app.setSize(size);
		return app;
	}

	/**
	 * Apple and APPLE share time 100 and size 30. Banana and cherry differ from them and from each
	 * other on every key, so only the Apple pair can tie.
	 */
	private static final AppInfo BANANA = app("banana", 300, 20), APPLE = app("Apple", 100, 30),
			CHERRY = app("cherry", 200, 10), APPLE2 = app("APPLE", 100, 30);

	@SuppressWarnings("unchecked")
	private static List<AppInfo> sorted(Comparator comparator) {
		// The starting order puts APPLE before APPLE2, and that is the order a tie keeps in every
		// expected list below.
		List<AppInfo> apps = new ArrayList<>(asList(BANANA, APPLE, CHERRY, APPLE2));
		Collections.sort(apps, comparator);
		return apps;
	}

	@Test
	public void namesIgnoreCase() {
		// Equal names but for case tie, so the stable sort keeps them in list order.
		assertEquals(asList(APPLE, APPLE2, BANANA, CHERRY), sorted(new AppComparators.NameAscComparator()));
		assertEquals(asList(CHERRY, BANANA, APPLE, APPLE2), sorted(new AppComparators.NameDescComparator()));
		assertEquals(0, new AppComparators.NameAscComparator().compare(APPLE, APPLE2));
	}

	@Test
	public void datesOldestOrNewestFirst() {
		assertEquals(asList(APPLE, APPLE2, CHERRY, BANANA), sorted(new AppComparators.DateAscComparator()));
		assertEquals(asList(BANANA, CHERRY, APPLE, APPLE2), sorted(new AppComparators.DateDescComparator()));
		assertEquals(0, new AppComparators.DateDescComparator().compare(APPLE, APPLE2));
	}

	@Test
	public void sizesSmallestOrLargestFirst() {
		assertEquals(asList(CHERRY, BANANA, APPLE, APPLE2), sorted(new AppComparators.SizeAscComparator()));
		assertEquals(asList(APPLE, APPLE2, BANANA, CHERRY), sorted(new AppComparators.SizeDescComparator()));
		assertEquals(0, new AppComparators.SizeAscComparator().compare(APPLE, APPLE2));
	}

	@Test(expected = ClassCastException.class)
	public void sizeOfNoAppIsRefused() {
		// Comparing an app with null ends in a ClassCastException, the exception this test
		// expects.
		new AppComparators.SizeDescComparator().compare(APPLE, null);
	}
}
