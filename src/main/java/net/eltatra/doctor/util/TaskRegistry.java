/*
 * Keeps scheduled tasks in a HashMap keyed by each task's key() and locks on that map for every
 * read and write; queryAll returns a copy taken under the lock.
 */
package net.eltatra.doctor.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.eltatra.doctor.task.ITaskRegistry;
import net.eltatra.doctor.task.ScheduledTask;

public class TaskRegistry implements ITaskRegistry {

	public HashMap<String, ScheduledTask> tasks;
	
	public TaskRegistry() {
		tasks = new HashMap<String, ScheduledTask>();
	}
	
	@Override
	public int count() {
		synchronized (tasks) {
			return tasks.size();
		}
	}

	@Override
	public ScheduledTask query(String key) {
		synchronized (tasks) {
			return tasks.get(key);
		}
	}

	@Override
	public Collection<ScheduledTask> queryAll() {
		synchronized (tasks) {
			return new ArrayList<ScheduledTask>(tasks.values());
		}
	}

	/**
	 * The first task registered for a key is kept, so when a key is taken the argument is dropped
	 * and the existing task is returned for the caller to use.
	 */
	@Override
	public ScheduledTask register(ScheduledTask task) {
		String key = task.key();
		synchronized (tasks) {
			ScheduledTask curTask = tasks.get(key);
			if (curTask == null) {
				tasks.put(key, task);
			} else {
				task = curTask;
			}
			return task;
		}
	}

	@Override
	public boolean registered(ScheduledTask task) {
		String key = task.key();
		synchronized (tasks) {
			return tasks.containsKey(key);
		}
	}

	/**
	 * Removes whichever task holds the argument's key, even a different instance, and returns it,
	 * or null if none was registered.
	 */
	@Override
	public ScheduledTask unregister(ScheduledTask task) {
		String key = task.key();
		synchronized (tasks) {
			return tasks.remove(key);
		}
	}

}
