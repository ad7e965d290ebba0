package net.eltatra.doctor.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** A pool of named threads, sized by its ExecutorConfig. */
public class TaskExecutor extends ThreadPoolExecutor {

	public static class ExecutorConfig {
		public final int threads;

		public ExecutorConfig(int threads) {
			this.threads = threads;
		}
	}

	public static final ExecutorConfig defaultConfig = new ExecutorConfig(3);

	public TaskExecutor(final String name, ExecutorConfig config) {
		super(config.threads, config.threads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						return new Thread(r, name);
					}
				});
	}
}
