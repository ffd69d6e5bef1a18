/*
 * Checks the storage figures a StorageInfoFragment page shows: total size text, available size
 * text and a used-percentage progress bar. The first test reads the sample data partition on two
 * tabs. The second points one page at partitions registered with ShadowStatFs through
 * updateStorageInfo.
 */
package us.renmeto.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.Screens;
import us.renmeto.app2sd.apps.AppListFragment4;
import us.renmeto.app2sd.apps.AppListFragment5;
import us.renmeto.materialapp2sd.R;

@RunWith(RobolectricTestRunner.class)
public class StorageInfoFragmentTest {

	@Test
	public void tabsShowDataPartitionFigures() {
		// Both location tabs show the same data-partition figures. The used share is (4,000,000 −
		// 1,000,000) / 4,000,000 = 75.
		MainActivity activity = Screens.start(MainActivity.class);
		// The sample data partition: 4,000,000 blocks of 4 KB, 1,000,000 of them available.
		for (Fragment page : new Fragment[] { Screens.page(activity, AppListFragment5.class),
				Screens.page(activity, AppListFragment4.class) })
			assertFigures(page.getView(), Formatter.formatFileSize(activity, 4_000_000L * 4096),
					Formatter.formatFileSize(activity, 1_000_000L * 4096), 75);
	}

	@Test
	public void usedPercentageRoundsDownAndZeroTotalGivesZero() {
		MainActivity activity = Screens.start(MainActivity.class);
		StorageInfoFragment page = Screens.page(activity, AppListFragment5.class);
		// The expected sizes take blocks of 4096 bytes. With 333 of 1000 blocks free, 667 are
		// used, which is 66.7%, shown as 66 because the percentage rounds down.
		ShadowStatFs.registerStats("/mnt/part", 1000, 333, 333);
		page.updateStorageInfo("/mnt/part");
		assertFigures(page.getView(), Formatter.formatFileSize(activity, 1000L * 4096),
				Formatter.formatFileSize(activity, 333L * 4096), 66);

		// With a total of zero the page shows zero sizes and 0 progress instead of failing.
		ShadowStatFs.registerStats("/mnt/empty", 0, 0, 0);
		page.updateStorageInfo("/mnt/empty");
		assertFigures(page.getView(), Formatter.formatFileSize(activity, 0), Formatter.formatFileSize(activity, 0), 0);
	}

	/**
	 * Reads the three figure views from the page's root view and compares the size texts and the
	 * progress value.
	 */
	private static void assertFigures(View root, String total, String free, int percent) {
		assertEquals(total, ((TextView) root.findViewById(R.id.tot1)).getText().toString());
		assertEquals(free, ((TextView) root.findViewById(R.id.avail1)).getText().toString());
		assertEquals(percent, ((ProgressBar) root.findViewById(R.id.progressBar)).getProgress());
	}
}
