/*
 * Loads icons in the background and shows them in ImageViews. loadImage asks the cache's memory
 * side first. On a miss it sets an AsyncDrawable that holds the loading bitmap and a weak link to
 * a new BitmapWorkerTask, then runs that task on ImageTask.EXECUTOR. The task waits while work is
 * paused, tries the disk cache, and reads the icon from an APK path or an installed package name
 * as loadMode says. It then caches the icon and shows it only if the view still points at that
 * task. setPauseWork, the workers and onCancelled share pauseLock, and CommandTask runs cache
 * commands in the background.
 */
package us.renmeto.imageloader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import us.renmeto.utils.DeviceUtils;

public abstract class ImageLoader2 {
	private Bitmap					loadingBitmap;
	private boolean					crossFade		= false;
	private DiskCache				diskCache;
	private boolean					exitEarly		= false;
	/**
	 * Workers read this under pauseLock, so change it through setPauseWork, which wakes waiting
	 * workers when it clears.
	 */
	protected boolean				pauseWork		= false;
	private final Object			pauseLock		= new Object();
	protected Resources				resources;
	private DiskCache.CacheConfig	cacheConfig;
	// 1: icons are read from APK files, 0: from installed packages
	private int					loadMode		= 1;
	PackageManager					packageManager;

	protected ImageLoader2(Context context) {
		resources = context.getResources();
		packageManager = context.getPackageManager();
	}

	/**
	 * Each task loads one path for one view and holds the view weakly, so a pending load does not
	 * keep the view from being collected.
	 */
	private final class BitmapWorkerTask extends ImageTask {
		private String						imagePath;
		private final WeakReference<ImageView>	imageViewRef;

		public BitmapWorkerTask(String uri, ImageView imageView) {
			imagePath = uri;
			imageViewRef = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return loadBitmap();
		}

		@Override
		protected final void onPostExecute(Object result) {
			BitmapDrawable value = (BitmapDrawable) result;
			if (isCancelled() || exitEarly)
				value = null;
			// This is null when the view is gone or now shows another task's placeholder, so a
			// view reused for a different path never gets this older icon.
			ImageView imageView = getAttachedImageView();
			if (value != null && imageView != null) {
				if (crossFade) {
					Drawable[] layers = new Drawable[] { new ColorDrawable(0), value };
					TransitionDrawable d = new TransitionDrawable(layers);
					imageView.setImageDrawable(d);
					d.startTransition(200);
				} else {
					imageView.setImageDrawable(value);
				}
			}
		}

		@Override
		protected final void onCancelled(Object value) {
			super.onCancelled((BitmapDrawable) value);
			// Wakes every worker blocked in loadBitmap. Each one re-checks its loop condition, so
			// this cancelled task leaves the loop and the rest wait again while work is paused.
			synchronized (pauseLock) {
				pauseLock.notifyAll();
			}
		}

		private ImageView getAttachedImageView() {
			ImageView imageView = imageViewRef.get();
			BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			if (this == bitmapWorkerTask)
				return imageView;
			return null;
		}

		private BitmapDrawable loadBitmap() {
			synchronized (pauseLock) {
				while (pauseWork && !isCancelled()) {
					try {
						pauseLock.wait();
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
			Bitmap bitmap = null;
			// Each stage re-checks cancellation, the view link and exitEarly, so an abandoned load
			// skips the disk and package manager work.
			if (diskCache != null && !isCancelled() && getAttachedImageView() != null && !exitEarly) {
				bitmap = diskCache.getBitmapFromDiskCache(imagePath);
			}
			if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !exitEarly) {
				if (loadMode == 1) {
					PackageInfo app = packageManager.getPackageArchiveInfo(imagePath, 0);
					if (app != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
							app.applicationInfo.sourceDir = imagePath;
							app.applicationInfo.publicSourceDir = imagePath;
						}
						try {
							Drawable icon = app.applicationInfo.loadIcon(packageManager);
							if (icon instanceof BitmapDrawable) {
								bitmap = ((BitmapDrawable) icon).getBitmap();
							} else {
								// Icons that are not bitmaps are drawn at their intrinsic size
								// into RGB_565, which has no alpha. A size of zero or less makes
								// createBitmap throw, and the catch below leaves bitmap null.
								bitmap = Bitmap.createBitmap(
										icon.getIntrinsicWidth(),
										icon.getIntrinsicHeight(),
										Bitmap.Config.RGB_565);
								Canvas canvas = new Canvas(bitmap);
								icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
								icon.draw(canvas);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						// Here imagePath is a package name, and an unknown one throws
						// NameNotFoundException, leaving the result null.
						Drawable icon = packageManager.getApplicationIcon(imagePath);
						if (icon instanceof BitmapDrawable) {
							bitmap = ((BitmapDrawable) packageManager.getApplicationIcon(imagePath)).getBitmap();
						} else {
							if (icon.getIntrinsicHeight() > 0 && icon.getIntrinsicWidth() > 0) {
								bitmap = Bitmap.createBitmap(
										icon.getIntrinsicWidth(),
										icon.getIntrinsicHeight(),
										Bitmap.Config.ARGB_8888);
								Canvas canvas = new Canvas(bitmap);
								icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
								icon.draw(canvas);
							}
						}
					} catch (PackageManager.NameNotFoundException nnfe) {
						nnfe.printStackTrace();
					}
				}
			}

			BitmapDrawable bitmapDrawable = null;
			if (bitmap != null) {
				if (DeviceUtils.hasHoneycombMR1())
					bitmap.setHasAlpha(true);
				if (DeviceUtils.hasHoneycomb()) {
					bitmapDrawable = new BitmapDrawable(resources, bitmap);
				} else {
					bitmapDrawable = new RecyclingBitmapDrawable(resources, bitmap);
				}
				// The drawable is stored under imagePath, the same key loadImage looks up, so a
				// later call for this path can find it without a task.
				if (diskCache != null) {
					diskCache.addBitmapToCache(imagePath, bitmapDrawable);
				}
			}
			return bitmapDrawable;
		}
	}

	/**
	 * Runs one cache command in the background: 0 calls onPause, 1 onResume, 2 flushCache, 3
	 * closeCache, and any other code does nothing. params[0] must be an Integer or the cast fails.
	 */
	protected final class CommandTask extends ImageTask {
		@Override
		protected final Object doInBackground(Object[] params) {
			int command = ((Integer) params[0]).intValue();
			switch (command) {
			case 0:
				onPause();
				break;
			case 1:
				onResume();
				break;
			case 2:
				flushCache();
				break;
			case 3:
				closeCache();
				break;
			default:
				break;
			}
			return null;
		}
	}

	/**
	 * For example, a view showing the placeholder for a.apk that gets the same path again keeps
	 * its task; given b.apk instead, the old task is cancelled and a new one starts. A null path
	 * returns without touching the view, and for any other path imageView must be non-null.
	 */
	public final void loadImage(String imagePath, ImageView imageView) {
		if (imagePath == null)
			return;
		Drawable drawable = null;
		if (diskCache != null) {
			drawable = diskCache.getBitmapFromMemCache(String.valueOf(imagePath));
		}
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		} else {
			BitmapWorkerTask task = getBitmapWorkerTask(imageView);
			boolean doNewTask = true;
			if (task != null) {
				String bitmapUri = task.imagePath;
				if (bitmapUri == null || !bitmapUri.equals(imagePath)) {
					task.cancel();
				} else {
					doNewTask = false;
				}
			}
			if (doNewTask) {
				task = new BitmapWorkerTask(imagePath, imageView);
				AsyncDrawable asyncDrawable = new AsyncDrawable(resources, loadingBitmap, task);
				imageView.setImageDrawable(asyncDrawable);
				task.executeOnExecutor(ImageTask.EXECUTOR, new Void[0]);
			}
		}
	}

	public final void useApplicationIcons() {
		loadMode = 0;
	}

	public final void setLoadingBitmap(int resid) {
		loadingBitmap = BitmapFactory.decodeResource(resources, resid);
		if (DeviceUtils.hasHoneycombMR1())
			loadingBitmap.setHasAlpha(true);
	}

	/**
	 * Command 1 runs onResume in the background, so the disk side opens off the calling thread.
	 * Any exception is only logged, and diskCache may stay null.
	 */
	public final void initDiskCache(FragmentManager fm, DiskCache.CacheConfig config) {
		cacheConfig = config;
		try {
			diskCache = DiskCache.getInstance(fm, cacheConfig);
			CommandTask ct = new CommandTask();
			ct.execute(new Object[] { Integer.valueOf(1) });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static final class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask>	taskRef;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			taskRef = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public final BitmapWorkerTask getTask() {
			return taskRef.get();
		}
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * Only clearing the flag notifies. Setting it makes a worker wait only when it next reaches
	 * the check in loadBitmap, so loads already past that check continue.
	 */
	public final void setPauseWork(boolean flag) {
		synchronized (pauseLock) {
			this.pauseWork = flag;
			if (!pauseWork) {
				pauseLock.notifyAll();
			}
		}
	}

	protected void onResume() {
		if (diskCache != null) {
			diskCache.initDiskCache();
		}
	}

	protected void onPause() {
		if (diskCache != null) {
			diskCache.clearCache();
		}
	}

	protected void flushCache() {
		if (diskCache != null) {
			diskCache.flush();
		}
	}

	protected void closeCache() {
		if (diskCache != null) {
			diskCache.close();
			// Dropping the reference makes later loads skip the cache and makes a second close do
			// nothing.
			diskCache = null;
		}
	}
}
