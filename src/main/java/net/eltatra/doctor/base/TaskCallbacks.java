package net.eltatra.doctor.base;

import android.os.AsyncTask;

/**
 * An AsyncTask whose work is _doInBackground and whose start and end are handed to the handlers
 * set on it; either handler may be left unset.
 */
public abstract class TaskCallbacks<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	public interface PreExecuteHandler {
		void handle();
	}

	public interface PostExecuteHandler<T> {
		void handle(T result);
	}

	public static class DefaultPreExecuteHandler implements PreExecuteHandler {
		@Override
		public void handle() {
		}
	}

	private PreExecuteHandler preExecuteHandler;
	private PostExecuteHandler<Result> postExecuteHandler;

	public void setOnPreExecuteHandler(PreExecuteHandler handler) {
		this.preExecuteHandler = handler;
	}

	public void setOnPostExecuteHandler(PostExecuteHandler<Result> handler) {
		this.postExecuteHandler = handler;
	}

	protected abstract Result _doInBackground(Params... params);

	@Override
	protected void onPreExecute() {
		if (preExecuteHandler != null) {
			preExecuteHandler.handle();
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPostExecute(Result result) {
		if (postExecuteHandler != null) {
			postExecuteHandler.handle(result);
		}
	}
}
