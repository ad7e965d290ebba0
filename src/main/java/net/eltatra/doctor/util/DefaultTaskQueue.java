/*
 * A TaskManager whose launcher is wrapped in TaskLauncherAdapter; by default that launcher is a
 * new DefaultTaskManager with its own executor.
 */
package net.eltatra.doctor.util;

import net.eltatra.doctor.task.TaskLauncher;
import net.eltatra.doctor.task.TaskManager;

public class DefaultTaskQueue extends TaskManager {
	
	public DefaultTaskQueue() {
		this(new DefaultTaskManager());
	}
	
	public DefaultTaskQueue(String name) {
		this(new DefaultTaskManager(name));
	}
	
	public DefaultTaskQueue(TaskLauncher launcher) {
		super(new TaskLauncherAdapter(launcher));
	}
	
}
