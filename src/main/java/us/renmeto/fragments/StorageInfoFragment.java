/*
 * Fills two text views and a progress bar with the total size, free space and percentage used of
 * the internal data volume or external storage. Subclasses must set activity, both text views and
 * the progress bar before calling the update methods, which use them directly.
 */
package us.renmeto.fragments;

import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import us.renmeto.activities.BaseActivity;

public class StorageInfoFragment extends Fragment
{
    public AppCompatActivity activity;
    protected TextView totalSizeText;
    protected TextView freeSizeText;
    protected ProgressBar progressBar;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected final void updateStorageInfo(final String path)
    {
        final StatFs stat = new StatFs(path);
        long freeBlocksLong;
        final boolean jbmr2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        final long blockSize;
        final long blockCount;
        long totalMemory;

        // Before API 18 the sizes come as block counts, and multiplying by the block size gives
        // bytes; for example, 1,000,000 blocks of 4096 bytes make 4,096,000,000 bytes. The long
        // variables keep this product from overflowing an int.
        if (!jbmr2)
        {
            blockCount = stat.getBlockCount();
            blockSize = stat.getBlockSize();
            freeBlocksLong = stat.getAvailableBlocks();
            totalMemory = blockCount * blockSize;
            freeBlocksLong *= blockSize;
        }
        else
        {
            freeBlocksLong = stat.getAvailableBytes();
            totalMemory = stat.getTotalBytes();
        }

        totalSizeText.setText(Formatter.formatFileSize(activity, totalMemory));
        freeSizeText.setText(Formatter.formatFileSize(activity, freeBlocksLong));
        // Gives the used share as a whole percent: with 100 total and 25 free, (100 - 25) * 100 /
        // 100 = 75.
        final long length = (totalMemory - freeBlocksLong) * 100L;
        long div = 0;
        try
        {
            // A volume reporting 0 total bytes throws here and leaves the percentage at 0.
            div = length / totalMemory;
        }
        catch (ArithmeticException e)
        {
        }

        progressBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(BaseActivity.accentColor, PorterDuff.Mode.MULTIPLY));
        Log.e("new", "progress " + div);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setProgress((int) div);
        progressBar.invalidate();
    }

    protected final void updateDataStorage()
    {
        updateStorageInfo(Environment.getDataDirectory().getPath());

    }

    protected final void updateExternalStorage()
    {
        // Shows "unknown" and an empty bar when external storage is not mounted, for example when
        // it has been removed.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            totalSizeText.setText("unknown");
            freeSizeText.setText("unknown");
            progressBar.setProgress(0);
            progressBar.invalidate();
        }
        else
        {
            updateStorageInfo(Environment.getExternalStorageDirectory().getPath());
        }
    }

}
