/*
 * A TaskLauncher that hands every task to the one Executor given at construction, whatever the
 * task.
 */
package net.eltatra.doctor.task;

import java.util.concurrent.Executor;

public class ExecutorBoundTask extends TaskLauncher {

	private Executor executor;
	
	public ExecutorBoundTask(Executor executor) {
		this.executor = executor;
	}
	
	@Override
	protected Executor getTaskHost(ScheduledTask task) {
		return executor;
	}
	
}
