/*
 * Callbacks for a ScheduledTask's progress updates and its final result, each passed as an Object
 * array.
 */
package net.eltatra.doctor.task;

public interface TaskListener {

	public void onTaskProgress(ScheduledTask task, Object[] progress);
	
	public void onTaskResult(ScheduledTask task, Object[] result);
}
