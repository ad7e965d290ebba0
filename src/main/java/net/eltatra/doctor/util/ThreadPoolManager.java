/*
 * Holds one eagerly created, process-wide executor with 200 threads that take tasks from an
 * unbounded queue.
 */
package net.eltatra.doctor.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

	private static ThreadPoolManager manager = new ThreadPoolManager();
	private Executor exec = new ThreadPoolExecutor(200, 200, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	/**
	 * With core threads allowed to time out, every idle thread ends after 10 seconds.
	 */
	private ThreadPoolManager() {
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);

	}

	public static ThreadPoolManager getInstance() {
		return manager;
	}

	public Executor getThreadPool() {
		return exec;
	}

}
