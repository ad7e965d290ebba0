package net.eltatra.doctor.task;

import java.util.concurrent.Executor;

public interface TaskScheduler {

	/** Runs a task at once on the calling thread. */
	Executor IMMEDIATE_EXECUTOR = Runnable::run;
	
	public ScheduledTask schedule(boolean unique, String key,
			ScheduledTask task, Object... args);
	
	public void reschedule(ScheduledTask task);
	
	public void unschedule(ScheduledTask task);
	
	public ScheduledTask scheduled(String id);
	
	public void cancelAll();
	
	public int count();
}
