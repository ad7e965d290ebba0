package net.eltatra.doctor.task;

/**
 * A unit of work that a TaskLauncher runs: schedule() runs it once with the arguments it was
 * scheduled with, unless it was cancelled first.
 */
public abstract class ScheduledTask {

	public static class Info {
		public boolean background = true;
	}

	public final Info info = new Info();
	private String key;
	private Object[] args;
	private volatile boolean cancelled;

	public void setKey(String key, Object... args) {
		this.key = key;
		this.args = args;
	}

	public String key() {
		return key;
	}

	public void cancel() {
		cancelled = true;
	}

	public void setProperty(int index, Object value) {
		args[index] = value;
	}

	public boolean schedule() {
		if (cancelled) {
			return false;
		}
		execute(args);
		return true;
	}

	protected abstract void execute(Object[] args);
}
