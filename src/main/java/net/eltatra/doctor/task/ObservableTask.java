/*
 * Adds observer support to a scheduled task. Each instance owns a TaskEventDispatcher, passes its
 * progress and result notifications there with itself as source, and lets listeners register and
 * unregister on it.
 */
package net.eltatra.doctor.task;

public abstract class ObservableTask extends ScheduledTask {

    private TaskEventDispatcher observable;

    public ObservableTask() {
        observable = new TaskEventDispatcher();
    }

    protected final void notifyTaskProgress(Object[] values) {
        observable.onTaskProgress(this, values);
    }

    protected final void notifyTaskResult(Object[] results) {
        observable.onTaskResult(this, results);
    }

    public void registerObserver(TaskListener observer) {
        observable.registerObserver(observer);
    }

    public void unregisterObserver(TaskListener observer) {
        observable.unregisterObserver(observer);
    }

}
