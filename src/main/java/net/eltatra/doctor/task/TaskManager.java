package net.eltatra.doctor.task;

/**
 * Wraps a TaskScheduler and registers itself with ManagerRegistry on construction. Tasks are
 * scheduled under a key built from the task and its parameters. A new task is told when the
 * scheduler hands back another task already held under that key. After shutdown, schedule returns
 * null and reschedule does nothing, while cancel and setProperty still reach tasks by key.
 */
public class TaskManager {

    private TaskScheduler     scheduler;
    private boolean           shutdown = false;

    public TaskManager(TaskScheduler scheduler) {
        this.scheduler = scheduler;
        ManagerRegistry.register(this);
    }

    /**
     * A key with no scheduled task makes this a no-op, as it does in setProperty.
     */
    public void cancel(String taskKey) {
        ScheduledTask s = scheduler.scheduled(taskKey);
        if (s != null) {
            s.cancel();
        }
    }

    public void cancelAll() {
        scheduler.cancelAll();
    }

    public int count() {
        return scheduler.count();
    }

    public void reschedule(ManagedTask task) {
        if (!shutdown) {
            scheduler.reschedule(task);
        }
    }

    public String schedule(ManagedTask task, Object... keyParams) {
        // Defaults reuse to true.
        return this.schedule(true, task, keyParams);
    }

    public String schedule(boolean reuse, ManagedTask task, Object... keyParams) {
        if (shutdown)
            return null;

        task.attachTaskManager(this);
        String taskKey = ManagedTask.makeTaskKey(task, keyParams);
        // the scheduler may hand back an already scheduled task with the same key
        ManagedTask scheduledTask = (ManagedTask) scheduler.schedule(reuse, taskKey, task, keyParams);
        // When the scheduler returns a different task, the new one receives it through onSameTask.
        // The key is returned in either case.
        if (scheduledTask != task) {
            task.onSameTask(scheduledTask);
        }
        return taskKey;
    }

    public boolean scheduled(String key) {
        return scheduler.scheduled(key) != null;
    }

    public void setProperty(String taskKey, int fieldIndex, Object value) {
        ScheduledTask s = scheduler.scheduled(taskKey);
        if (s != null) {
            s.setProperty(fieldIndex, value);
        }
    }

    /**
     * Nothing in this class clears the flag, so a manager stays shut down once this runs.
     */
    public void shutdown() {
        shutdown = true;
        cancelAll();
    }

}
