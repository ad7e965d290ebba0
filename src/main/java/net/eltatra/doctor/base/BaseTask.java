package net.eltatra.doctor.base;

/** The task base under its other name; its handlers are TaskCallbacks', the post-execute one named here too. */
public abstract class BaseTask<Params, Progress, Result> extends TaskCallbacks<Params, Progress, Result> {

	public interface PostExecuteHandler<T> extends TaskCallbacks.PostExecuteHandler<T> {
	}
}
