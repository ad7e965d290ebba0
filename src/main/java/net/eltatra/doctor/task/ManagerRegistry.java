/*
 * Tracks TaskManagers through weak references, so registering does not keep them alive. waitAll
 * shuts every live manager down, then polls on the shared handler. It runs the callback once no
 * manager reports pending tasks or the poll limit is hit.
 */
package net.eltatra.doctor.task;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.util2.HandlerHolder;

public class ManagerRegistry {
	private static List<WeakReference<TaskManager>> managers = new ArrayList<WeakReference<TaskManager>>();
	
	private static void cancelAll(boolean clean) {
		synchronized (managers) {
			// Cleared references are removed during the scan, and i-- keeps the next element from
			// being skipped.
			for (int i = 0; i < managers.size(); i++) {
				TaskManager manager = managers.get(i).get();
				if (manager != null)
					manager.shutdown();
				else
					managers.remove(i--);
			}
			if (clean)
				managers.clear();
		}
	}
	
	private static boolean idle() {
		synchronized (managers) {
			for (int i = 0; i < managers.size(); i++) {
				TaskManager manager = managers.get(i).get();
				if (manager != null) {
					if (manager.count() > 0)
						return false;
				} else
					managers.remove(i--);
			}
			return true;
		}
	}
	
	public static void register(TaskManager manager) {
		synchronized (managers) {
			managers.add(new WeakReference<TaskManager>(manager));
		}
	}
	
	public static void waitAll(final Context context,
				final Runnable done, final int max, final int interval) {
		cancelAll(false);
		HandlerHolder.sharedHandler(context).postDelayed(new Runnable() {
			
			int count = 0;
			@Override
			public void run() {
				// count++ is evaluated only while some manager is busy. With max 3, the callback
				// runs on the fourth poll at the latest, about four intervals after the call.
				if (idle() || count++ >= max)
					done.run();
				else
					HandlerHolder.sharedHandler(context).postDelayed(this, interval);
			}
					
		}, interval);
	}
}
