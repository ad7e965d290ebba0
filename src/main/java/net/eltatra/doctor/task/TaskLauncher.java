/*
 * Runs ScheduledTask objects on an executor chosen per task and reports each outcome through an
 * optional callback. A task flagged as background goes to the executor a subclass supplies through
 * getTaskHost. Other tasks, and background tasks whose host is null, go to
 * TaskScheduler.IMMEDIATE_EXECUTOR.
 */
package net.eltatra.doctor.task;

import java.util.concurrent.Executor;

public abstract class TaskLauncher {

    public interface ExecuteCallback {
        public void onExecuted(ScheduledTask task, boolean executed);
    }

    /**
     * Read when each runnable runs, not when execute is called, so a callback set in between is
     * the one used.
     */
    private ExecuteCallback executeCallback;
    
    private final Executor getExecutor(ScheduledTask task) {
        if (task.info.background) {
            Executor host = getTaskHost(task);
            if (host != null) {
                return host;
            }
        }
        return TaskScheduler.IMMEDIATE_EXECUTOR;
    }
    
    private final Runnable getRunnable(final ScheduledTask task) {
        return new Runnable() {

            @Override
            public void run() {
                // The callback receives whatever schedule returns and runs inside the same
                // runnable, on the task's executor.
                boolean excuted = task.schedule();
                if(executeCallback!=null){
                    executeCallback.onExecuted(task, excuted);
                }
            }
            
        };
    }
    
    public void execute(ScheduledTask task) {
        getExecutor(task).execute(getRunnable(task));
    }

    protected abstract Executor getTaskHost(ScheduledTask job);

    public void setExecuteCallback(ExecuteCallback executeCallback) {
        this.executeCallback = executeCallback;
    }
}
