package net.eltatra.doctor.util;

import net.eltatra.doctor.task.ScheduledTask;
import net.eltatra.doctor.task.TaskLauncher;
import net.eltatra.doctor.task.TaskScheduler;

/**
 * A TaskScheduler over a TaskLauncher: scheduled tasks are kept in a TaskRegistry by key until the
 * launcher has run them.
 */
public class TaskLauncherAdapter implements TaskScheduler {

	private final TaskLauncher launcher;
	private final TaskRegistry registry = new TaskRegistry();

	public TaskLauncherAdapter(TaskLauncher launcher) {
		this.launcher = launcher;
		launcher.setExecuteCallback(new TaskLauncher.ExecuteCallback() {
			@Override
			public void onExecuted(ScheduledTask task, boolean executed) {
				registry.unregister(task);
			}
		});
	}

	@Override
	public ScheduledTask schedule(boolean unique, String key, ScheduledTask task, Object... args) {
		task.setKey(key, args);
		if (!unique) {
			registry.unregister(task);
		}
		ScheduledTask scheduled = registry.register(task);
		if (scheduled == task) {
			launcher.execute(task);
		}
		return scheduled;
	}

	@Override
	public void reschedule(ScheduledTask task) {
		registry.register(task);
		launcher.execute(task);
	}

	@Override
	public void unschedule(ScheduledTask task) {
		task.cancel();
		registry.unregister(task);
	}

	@Override
	public ScheduledTask scheduled(String key) {
		return registry.query(key);
	}

	@Override
	public void cancelAll() {
		for (ScheduledTask task : registry.queryAll()) {
			unschedule(task);
		}
	}

	@Override
	public int count() {
		return registry.count();
	}
}
