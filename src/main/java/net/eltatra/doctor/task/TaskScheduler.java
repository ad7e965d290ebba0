package net.eltatra.doctor.task;

public interface TaskScheduler {
	
	public ScheduledTask schedule(boolean unique, String scheduled,
			ScheduledTask task, Object... args);
	
	public void reschedule(ScheduledTask task);
	
	public void unschedule(ScheduledTask task);
	
	public ScheduledTask scheduled(String id);
	
	public void cancelAll();
	
	public int count();
}
