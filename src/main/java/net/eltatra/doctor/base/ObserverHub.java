package net.eltatra.doctor.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of observers with no duplicates and no nulls. Every change locks on the list
 * itself.
 */
public abstract class ObserverHub<T> {
	protected final ArrayList<T> mObservers = new ArrayList<T>();

	protected List<T> getObservers() {
		return getObservers(true);
	}

	/**
	 * With copy true, returns a snapshot taken under the lock, so callers can iterate while others
	 * register or unregister. With false, returns the live list with no locking.
	 */
	protected List<T> getObservers(boolean copy) {
		List<T> result;
		if (copy) {
			synchronized (mObservers) {
				result = new ArrayList<T>(mObservers);
			}
		} else {
			result = mObservers;
		}
		return result;
	}

	/**
	 * Adds the specified observer to the list of observers. If the observer was
	 * already registered, it will not be added a second time.
	 * <p>
	 * An observer will not be released until it has been unregistered, so you
	 * must be careful to call unregisterObserver when you are done with it.
	 *
	 * @param observer
	 */
	public void registerObserver(T observer) {
		if (observer == null) {
			return;
		}
		synchronized (mObservers) {
			if (!mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}

	public void unregisterAll() {
		synchronized (mObservers) {
			mObservers.clear();
		}
	}

	/**
	 * Removes the specified observer from the list of observers.
	 *
	 * @param observer
	 */
	public void unregisterObserver(T observer) {
		if (observer == null) {
			return;
		}
		synchronized (mObservers) {
			final int index = mObservers.indexOf(observer);
			if (index != -1) {
				mObservers.remove(index);
			}
		}
	}
}
