/*
 * Returns what ThreadPoolManager.getInstance returns and adds nothing.
 */
package net.eltatra.doctor.manager;

import net.eltatra.doctor.util.ThreadPoolManager;

/** Another name for util.ThreadPoolManager. */
public class ThreadManager {

	public static ThreadPoolManager getInstance() {
		return ThreadPoolManager.getInstance();
	}
}
