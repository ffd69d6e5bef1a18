package us.renmeto.imageloader;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background task of the image loader: an AsyncTask over plain objects. Icon loads run on
 * EXECUTOR, two threads of their own, so tasks waiting for the pause flag or the disk cache do not
 * hold up the commands that execute() runs in order.
 */
public abstract class ImageTask extends AsyncTask<Object, Void, Object> {
	/**
	 * Shared by every task in the process. At most two loads run at once and the rest queue.
	 */
	public static final Executor	EXECUTOR	= Executors.newFixedThreadPool(2);

	/**
	 * Cancels the task and interrupts its thread, so a load waiting on a lock ends at once.
	 */
	public final void cancel() {
		// true interrupts the thread if the task is already running.
		cancel(true);
	}
}
