package us.renmeto.app2sd.cache;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The size text of the clear-cache prompt (job 12): each unit applies only above its threshold. */
@RunWith(RobolectricTestRunner.class)
public class AppCacheTest {

	@Test
	public void clearCacheDialogSizeText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		long[] sizes = { 1024, 1536, 1L << 20, 1572864, 1L << 30, 3L << 30 };
		String[] texts = { "1024 Bytes", "1.5 KB", "1024 KB", "1.5 MB", "1024 MB", "3 GB" };
		for (int i = 0; i < sizes.length; i++) {
			AppCache.cacheSize = sizes[i];
			AppCache.showClearCacheDialog(activity);
			String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
					.toString();
			assertEquals("At the moment, There is " + texts[i] + " cache size used by all your apps.", message.split("\n")[0]);
		}
	}
}
