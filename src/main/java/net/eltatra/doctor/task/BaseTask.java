package net.eltatra.doctor.task;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.utils.CommonsLog;

/** The older generation's task base: TaskCallbacks with its handlers under the names On...Handler. */
public abstract class BaseTask<Params, Progress, Result> extends TaskCallbacks<Params, Progress, Result> {

	/** What the tasks that must not run at once hold while they run. */
	protected static final Object SYNC_OBJECT = new Object();
	protected CommonsLog logger = CommonsLog.getLog(getClass());

	public interface OnPreExecuteHandler extends PreExecuteHandler {
	}

	public interface OnPostExecuteHandler<T> extends PostExecuteHandler<T> {
	}
}
