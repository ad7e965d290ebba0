package net.eltatra.doctor.util2;

import android.os.AsyncTask;

/** Starts a task on the shared thread pool, so tasks run side by side. */
public class TaskExecutor {

	public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
