/*
 * Binds an ExecutorBoundTask to a new TaskExecutor named "TW#" plus the given name, with "Default"
 * and TaskExecutor.defaultConfig as the defaults.
 */
package net.eltatra.doctor.util;

import net.eltatra.doctor.task.ExecutorBoundTask;
import net.eltatra.doctor.task.TaskExecutor;

public class DefaultTaskManager extends ExecutorBoundTask {
	
	public DefaultTaskManager() {
		this("Default");
	}
	
	public DefaultTaskManager(String name) {
		this(name, TaskExecutor.defaultConfig);
	}
	
	public DefaultTaskManager(String name, TaskExecutor.ExecutorConfig config) {
		super(new TaskExecutor("TW#" + name, config));
	}
	
}
