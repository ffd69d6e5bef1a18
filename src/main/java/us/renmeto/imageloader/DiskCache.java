package us.renmeto.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import us.renmeto.utils.DeviceUtils;

/**
 * Bitmap cache in two levels: an LruCache in memory and one file per key in a directory on disk.
 * The instance lives in a retained headless fragment, so it survives configuration changes.
 * Bitmaps of evicted memory entries are kept softly for decodes that can reuse their memory.
 */
public final class DiskCache {
	private static final String					TAG					= "DiskCache";
	private final CacheConfig						cacheConfig;
	private final LruCache<String, BitmapDrawable>	memoryCache;
	/**
	 * null before API 11. Then evicted bitmaps are not kept for reuse.
	 */
	private Set<SoftReference<Bitmap>>				reusableBitmaps;
	// null until initDiskCache has run, and again after close
	private File									diskCacheDir;
	/**
	 * true until initDiskCache runs. While it is, disk lookups wait on diskCacheLock.
	 */
	private boolean									diskCacheStarting	= true;
	private final Object							diskCacheLock		= new Object();

	/**
	 * Settings of a cache: memory size, disk directory and size, and the file format.
	 */
	public static final class CacheConfig {
		// kilobytes: an eighth of the heap
		int						memCacheSize		= (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		// bytes kept on disk after a flush
		long					diskCacheSize		= 1024 * 1024 * 10;
		File					diskCacheDir;
		// PNG keeps the icons' transparency
		Bitmap.CompressFormat	compressFormat		= Bitmap.CompressFormat.PNG;
		/**
		 * PNG is lossless and ignores this quality; it matters only for a lossy format.
		 */
		int						compressQuality		= 100;

		/**
		 * @param uniqueName
		 *            name of the cache's directory inside the app's cache directory.
		 */
		public CacheConfig(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}
	}

	private DiskCache(CacheConfig config) {
		cacheConfig = config;
		if (DeviceUtils.hasHoneycomb()) {
			// Synchronized because entryRemoved runs on whichever thread touches memoryCache.
			// Iteration still locks the set, as a synchronized set requires.
			reusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
		}
		// The maximum size is in kilobytes, the same unit sizeOf returns. For example, a 64 MB
		// heap gives 8192 KB.
		memoryCache = new LruCache<String, BitmapDrawable>(cacheConfig.memCacheSize) {
			@Override
			protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
				// Called for evictions, removals and replacements alike, including every entry
				// dropped by evictAll.
				if (oldValue instanceof RecyclingBitmapDrawable) {
					// The cache no longer uses it, so it may be recycled once no view shows it.
					((RecyclingBitmapDrawable) oldValue).setInUse(false);
				} else if (reusableBitmaps != null) {
					// Only plain drawables go to the reuse set. Recycling ones are handled by
					// their own use counting.
					reusableBitmaps.add(new SoftReference<Bitmap>(oldValue.getBitmap()));
				}
			}

			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// Kilobytes, and at least 1 so that every entry counts.
				final int size = value.getBitmap().getByteCount() / 1024;
				// A 48 x 48 ARGB_8888 icon is 9216 bytes, counted as 9. A 10 x 10 one is 400
				// bytes, counted as 1.
				return size == 0 ? 1 : size;
			}
		};
	}

	/**
	 * Returns the cache kept in the manager's retained fragment, creating both on first use.
	 */
	public static DiskCache getInstance(FragmentManager fm, CacheConfig config) {
		// TAG doubles as the fragment tag, so there is one cache per FragmentManager. Once a cache
		// exists, the config passed by later calls is ignored.
		RetainFragment retainFragment = (RetainFragment) fm.findFragmentByTag(TAG);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			// The cache is set on the instance at once, without waiting for the commit to run.
			fm.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
		}
		if (retainFragment.cache == null) {
			retainFragment.cache = new DiskCache(config);
		}
		return retainFragment.cache;
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		// Memory only, so it never blocks. Returns null on a miss.
		return memoryCache.get(key);
	}

	/**
	 * Waits until initDiskCache has run, then decodes the key's file. Runs on a worker thread.
	 */
	public Bitmap getBitmapFromDiskCache(String key) {
		synchronized (diskCacheLock) {
			// Looped so that a wakeup that happens before initDiskCache has run just waits again.
			while (diskCacheStarting) {
				try {
					diskCacheLock.wait();
				} catch (InterruptedException e) {
					// a cancelled load is interrupted and gives up the disk lookup
					return null;
				}
			}
			// null if the directory could not be made, or after close.
			if (diskCacheDir == null) {
				return null;
			}
			final File file = new File(diskCacheDir, hashKey(key));
			if (!file.exists()) {
				return null;
			}
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				// Decoding happens under the lock, so disk reads and writes never overlap.
				return ScaledImageLoader.decodeSampledFileDescriptor(in.getFD(), this);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(in);
			}
		}
		return null;
	}

	/**
	 * Puts the bitmap into memory and, if the key has no file yet, writes it to disk.
	 */
	public void addBitmapToCache(String key, BitmapDrawable value) {
		// Null keys or values are ignored without error.
		if (key == null || value == null) {
			return;
		}
		if (value instanceof RecyclingBitmapDrawable) {
			// The cache counts as a use, so the bitmap is not recycled while cached.
			((RecyclingBitmapDrawable) value).setInUse(true);
		}
		memoryCache.put(key, value);

		synchronized (diskCacheLock) {
			if (diskCacheDir == null) {
				return;
			}
			final File file = new File(diskCacheDir, hashKey(key));
			// An existing file is kept. A newer bitmap for the same key does not replace it on
			// disk.
			if (file.exists()) {
				return;
			}
			// Written under another name first, so a lookup never reads a half-written file.
			final File tmp = new File(diskCacheDir, file.getName() + ".tmp");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(tmp);
				if (value.getBitmap().compress(cacheConfig.compressFormat, cacheConfig.compressQuality, out)) {
					out.close();
					out = null;
					// After a successful rename tmp no longer exists, so the delete below only
					// clears a failed or partial write.
					tmp.renameTo(file);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(out);
				tmp.delete();
			}
		}
	}

	/**
	 * Takes a kept bitmap that the decode described by options can draw into, or null. Callers
	 * check DeviceUtils.isBitmapReuseDisabled first, so only the API 19 rule applies here: the
	 * candidate needs at least as many bytes as the decoded image.
	 */
	public Bitmap getReusableBitmap(BitmapFactory.Options options) {
		if (reusableBitmaps == null) {
			return null;
		}
		// An inSampleSize of 0 acts as 1. For example, 512 x 384 with a sample size of 4 decodes
		// to 128 x 96.
		final int width = options.outWidth / Math.max(1, options.inSampleSize);
		final int height = options.outHeight / Math.max(1, options.inSampleSize);
		synchronized (reusableBitmaps) {
			final Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
			while (iterator.hasNext()) {
				final Bitmap item = iterator.next().get();
				// Bitmaps the collector cleared, recycled ones, and immutable ones can never be
				// decoded into, so they are dropped during the scan.
				if (item == null || item.isRecycled() || !item.isMutable()) {
					iterator.remove();
				} else if ((long) width * height * bytesPerPixel(item.getConfig()) <= item.getAllocationByteCount()) {
					// Removed before it is returned, so two decodes never get the same bitmap.
					iterator.remove();
					return item;
				}
			}
		}
		return null;
	}

	private static int bytesPerPixel(Bitmap.Config config) {
		if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
			return 2;
		} else if (config == Bitmap.Config.ALPHA_8) {
			return 1;
		}
		// ARGB_8888 and every other config are counted as 4 bytes.
		return 4;
	}

	/**
	 * Opens the directory and wakes the lookups waiting for it.
	 */
	public void initDiskCache() {
		synchronized (diskCacheLock) {
			final File dir = cacheConfig.diskCacheDir;
			// The directory is used only if it exists or can be made; otherwise the disk level
			// stays off.
			if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
				diskCacheDir = dir;
			}
			// Cleared even on failure, so waiting lookups wake up and return null.
			diskCacheStarting = false;
			diskCacheLock.notifyAll();
		}
	}

	/**
	 * Empties the memory cache and deletes the files on disk.
	 */
	public void clearCache() {
		memoryCache.evictAll();
		synchronized (diskCacheLock) {
			if (diskCacheDir != null) {
				// listFiles gives null when the path is not a directory or cannot be read.
				final File[] files = diskCacheDir.listFiles();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Every file is complete once written, so flushing only trims the directory to
	 * diskCacheSize, oldest files first.
	 */
	public void flush() {
		synchronized (diskCacheLock) {
			if (diskCacheDir == null) {
				return;
			}
			final File[] files = diskCacheDir.listFiles();
			if (files == null) {
				return;
			}
			long total = 0;
			for (File file : files) {
				total += file.length();
			}
			if (total <= cacheConfig.diskCacheSize) {
				return;
			}
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Ascending by lastModified, so the oldest files come first.
					return a.lastModified() < b.lastModified() ? -1 : (a.lastModified() == b.lastModified() ? 0 : 1);
				}
			});
			// For example, with a 10 MB limit and 12 MB on disk, the oldest files are deleted
			// until at most 10 MB remain.
			for (int i = 0; i < files.length && total > cacheConfig.diskCacheSize; i++) {
				total -= files[i].length();
				files[i].delete();
			}
		}
	}

	/**
	 * Flushes, then stops using the disk; lookups go on with the memory cache only.
	 */
	public void close() {
		// Flushes first, because flush does nothing once diskCacheDir is null.
		flush();
		synchronized (diskCacheLock) {
			diskCacheDir = null;
		}
	}

	/**
	 * The key's MD5 in hex, a safe file name for any key.
	 */
	private static String hashKey(String key) {
		try {
			// getBytes uses the platform default charset. MD5 gives 16 bytes, which become 32 hex
			// characters.
			final byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
			final StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Formatting a negative byte with %02x still gives two characters, because
				// Formatter treats a Byte as unsigned for hex.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback name is a decimal number and may start with a minus sign.
			return String.valueOf(key.hashCode());
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Headless fragment kept across configuration changes, holding the cache.
	 */
	public static final class RetainFragment extends Fragment {
		private DiskCache	cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retained, so this instance and its cache outlive the activity being recreated.
			setRetainInstance(true);
		}
	}
}
