package net.eltatra.doctor.base;

/** The task base under its other name; its handlers are TaskCallbacks', named here too. */
public abstract class BaseAsyncTask<Params, Progress, Result> extends TaskCallbacks<Params, Progress, Result> {

	public interface PreExecuteHandler extends TaskCallbacks.PreExecuteHandler {
	}

	public interface PostExecuteHandler<T> extends TaskCallbacks.PostExecuteHandler<T> {
	}
}
