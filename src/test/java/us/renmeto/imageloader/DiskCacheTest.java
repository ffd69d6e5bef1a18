/*
 * Checks DiskCache under Robolectric with native graphics, so bitmaps hold real pixels that can be
 * read back after a disk round trip. The first test follows one icon from memory to disk and then
 * into a second screen's cache built on the same config, and ends by closing one cache and
 * clearing the other. The second test checks which bitmaps getReusableBitmap hands out after
 * clearCache, and what size they must be.
 */
package us.renmeto.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** DiskCache: memory and disk lookups, and the reuse of evicted bitmaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiskCacheTest {

	@Test
	public void memoryAndDiskLookups() {
		FragmentActivity first = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DiskCache.CacheConfig config = new DiskCache.CacheConfig(first, "icons");
		DiskCache cache = DiskCache.getInstance(first.getSupportFragmentManager(), config);
		// Runs queued main-thread work before getInstance is called again, so the second call
		// finds the cache the first one set up.
		shadowOf(Looper.getMainLooper()).idle();
		// The screen's retained fragment keeps one cache.
		assertSame(cache, DiskCache.getInstance(first.getSupportFragmentManager(), config));
		// Every disk read and write in this test comes after this call.
		cache.initDiskCache();
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		BitmapDrawable drawable = new BitmapDrawable(first.getResources(), red);
		// The package name serves only as the key; the memory lookup must return this same
		// drawable object.
		cache.addBitmapToCache("com.example.notes", drawable);
		assertSame(drawable, cache.getBitmapFromMemCache("com.example.notes"));
		assertNull(cache.getBitmapFromMemCache("com.example.maps"));
		assertNull(cache.getBitmapFromDiskCache("com.example.maps"));

		// Another screen's cache over the same directory finds the icon on disk only.
		FragmentActivity second = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Same config, so same directory, but a different fragment manager, so this cache's memory
		// starts empty.
		DiskCache other = DiskCache.getInstance(second.getSupportFragmentManager(), config);
		other.initDiskCache();
		assertNull(other.getBitmapFromMemCache("com.example.notes"));
		Bitmap fromDisk = other.getBitmapFromDiskCache("com.example.notes");
		// The centre pixel (4, 4) of the 8 by 8 bitmap must still be red after the disk round
		// trip.
		assertEquals(8, fromDisk.getWidth());
		assertEquals(Color.RED, fromDisk.getPixel(4, 4));

		other.close();
		// The file is still on disk, yet the closed cache finds nothing.
		assertNull(other.getBitmapFromDiskCache("com.example.notes"));
		cache.clearCache();
		assertNull(cache.getBitmapFromMemCache("com.example.notes"));
		// clearCache on the first cache also removes every file in the shared directory.
		assertEquals(0, config.diskCacheDir.list().length);
	}

	@Test
	public void evictedMutableBitmapsAreReusedWhenLargeEnough() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DiskCache cache = DiskCache.getInstance(activity.getSupportFragmentManager(),
				new DiskCache.CacheConfig(activity, "icons"));
		Bitmap mutable = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		// An immutable copy of the same size, kept alongside the mutable bitmap.
		Bitmap fixed = mutable.copy(Bitmap.Config.ARGB_8888, false);
		cache.addBitmapToCache("a", new BitmapDrawable(activity.getResources(), fixed));
		cache.addBitmapToCache("b", new BitmapDrawable(activity.getResources(), mutable));
		// Both bitmaps are still in the memory cache, so neither is offered, even for an exact 16
		// by 16 match.
		assertNull(cache.getReusableBitmap(decoding(16, 16, 1)));

		cache.clearCache();
		// At sample size 1 a 32 by 32 decode needs 32 by 32, larger than the 16 by 16 bitmap, so
		// nothing is offered.
		assertNull(cache.getReusableBitmap(decoding(32, 32, 1)));
		// At sample size 2 the same source decodes to 32 / 2 = 16 by 16, which the mutable bitmap
		// fits.
		assertSame(mutable, cache.getReusableBitmap(decoding(32, 32, 2)));
		// Taken once; the immutable bitmap is never offered.
		assertNull(cache.getReusableBitmap(decoding(8, 8, 1)));
	}

	/**
	 * Fills in Options as a bounds-only decode leaves them: the source size in outWidth and
	 * outHeight, and the divisor in inSampleSize.
	 */
	private static BitmapFactory.Options decoding(int width, int height, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		options.inSampleSize = sampleSize;
		return options;
	}
}
