/*
 * Counts how often the drawable is shown: setInUse(true) adds one and setInUse(false) takes one
 * away. After each change the bitmap is recycled only if the display and pin counts are both at
 * most zero, recycleWhenUnused is set and the bitmap exists unrecycled.
 */
package us.renmeto.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
	private int		displayCount	= 0;
	private int		pinCount		= 0;
	private boolean	recycleWhenUnused;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public final void setInUse(boolean b) {
		synchronized (this) {
			if (b) {
				displayCount++;
			} else {
				displayCount--;
			}
		}
		recycleIfUnused();
	}

	private synchronized void recycleIfUnused() {
		if (displayCount <= 0 && pinCount <= 0 && recycleWhenUnused && hasValidBitmap()) {
			getBitmap().recycle();
		}
	}

	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}
}
