package net.eltatra.doctor.task;

import java.util.Arrays;

/** A ScheduledTask run by a TaskManager, keyed by its class and key parameters. */
public abstract class ManagedTask extends ScheduledTask {

	protected TaskManager manager;

	public static String makeTaskKey(ManagedTask task, Object... keyParams) {
		return task.getClass().getName() + Arrays.deepToString(keyParams);
	}

	public void attachTaskManager(TaskManager manager) {
		this.manager = manager;
	}

	/** Called instead of running when a task with the same key is already scheduled. */
	public void onSameTask(ManagedTask scheduled) {
	}
}
