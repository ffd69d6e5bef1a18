/*
 * Decodes an image from a file descriptor in two passes: a bounds-only pass fills outWidth and
 * outHeight, calculateInSampleSize turns them into a sample size, and a full decode follows. The
 * constructor stores the expected size as both the requested and the maximum size.
 */
package us.renmeto.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

import us.renmeto.utils.DeviceUtils;

public class ScaledImageLoader extends ImageLoader2 {
	protected int				maxSize;
	protected int				requestedSize;

	public ScaledImageLoader(Context context, int expectedSize) {
		super(context);
		requestedSize = expectedSize;
		maxSize = requestedSize;
	}

	public static Bitmap decodeSampledFileDescriptor(FileDescriptor fileDescriptor, DiskCache cache) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

		options.inSampleSize = calculateInSampleSize(options);
		// This is cleared after the sample size is set, because with inJustDecodeBounds true the
		// decode returns no bitmap.
		options.inJustDecodeBounds = false;

		if (DeviceUtils.hasHoneycomb() && !DeviceUtils.isBitmapReuseDisabled()) {
			options.inMutable = true;
			if (cache != null) {
				Bitmap inBitmap = cache.getReusableBitmap(options);
				// A reusable bitmap with a null config is ignored, so inBitmap stays unset and the
				// decode allocates a new bitmap.
				if (inBitmap != null && inBitmap.getConfig() != null) {
					options.inBitmap = inBitmap;
				}
			}
		}
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options) {
		final int outHeight = options.outHeight;
		final int outWidth = options.outWidth;
		int sampleSize = 1;

		if (outHeight > Integer.MAX_VALUE || outWidth > Integer.MAX_VALUE) {
			final int halfHeight = outHeight / 2;
			final int halfWidth = outWidth / 2;
			while (halfHeight / sampleSize > Integer.MAX_VALUE && halfWidth / sampleSize > Integer.MAX_VALUE) {
				sampleSize *= 2;
			}

			long totalPixels = (outHeight * outWidth) / sampleSize;
			final long totalReqPixelsCap = 2;

			while (totalPixels > totalReqPixelsCap) {
				totalPixels /= 2;
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}
}
