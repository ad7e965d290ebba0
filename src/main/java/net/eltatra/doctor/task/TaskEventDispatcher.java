/*
 * Fans each task progress and result event out to each listener returned by getObservers, so it
 * can itself serve wherever one listener is expected.
 */
package net.eltatra.doctor.task;

import net.eltatra.doctor.base.ObserverHub;

public class TaskEventDispatcher extends ObserverHub<TaskListener> implements TaskListener {

	@Override
	public void onTaskProgress(ScheduledTask task, Object[] progress) {
		for (TaskListener observer : getObservers())
			observer.onTaskProgress(task, progress);
	}
	
	@Override
	public void onTaskResult(ScheduledTask task, Object[] result) {
		for (TaskListener observer : getObservers())
			observer.onTaskResult(task, result);
	}
}
