/*
 * Contract for a store of ScheduledTasks that can be changed, looked up by string id, listed and
 * counted.
 */
package net.eltatra.doctor.task;

import java.util.Collection;

public interface TaskRegistry {
	
	public ScheduledTask register(ScheduledTask task);
	
	public ScheduledTask unregister(ScheduledTask task);
	
	public boolean registered(ScheduledTask task);
	
	public ScheduledTask query(String id);
	
	public Collection<ScheduledTask> queryAll();
	
	public int count();
}
