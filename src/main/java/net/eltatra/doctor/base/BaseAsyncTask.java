package net.eltatra.doctor.base;

/** The task base under its other name; its handlers are TaskCallbacks'. */
public abstract class BaseAsyncTask<Params, Progress, Result> extends TaskCallbacks<Params, Progress, Result> {
}
