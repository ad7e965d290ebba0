package net.eltatra.doctor.task;

import net.eltatra.doctor.base.TaskCallbacks;

/** The older generation's task base: TaskCallbacks with its handlers under the names On...Handler. */
public abstract class BaseTask<Params, Progress, Result> extends TaskCallbacks<Params, Progress, Result> {

	public interface OnPreExecuteHandler extends PreExecuteHandler {
	}

	public interface OnPostExecuteHandler<T> extends PostExecuteHandler<T> {
	}
}
