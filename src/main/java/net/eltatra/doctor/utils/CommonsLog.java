package net.eltatra.doctor.utils;

import net.eltatra.doctor.util2.AppLogger;

/** The old name of {@link AppLogger}. */
public class CommonsLog extends AppLogger {

	private CommonsLog(Class<?> cls) {
		super(cls);
	}

	public static CommonsLog getLog(Class<?> cls) {
		return new CommonsLog(cls);
	}
}
