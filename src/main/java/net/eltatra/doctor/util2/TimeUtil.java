package net.eltatra.doctor.util2;

/** Parts of a span of time given in milliseconds. */
public class TimeUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long DAY = 24 * 60 * MINUTE;

	public static int getMinute(long millis) {
		return (int) (millis / MINUTE);
	}

	/** Whole days beyond whole years (of 365 days). */
	public static int getDay(long millis) {
		return (int) (millis / DAY % 365);
	}

	public static int getYear(long millis) {
		return (int) (millis / DAY / 365);
	}

	/** The time left from now until start as "HH:mm:ss"; "00:00:00" within the last second. */
	public static String getDifference(long start, long now) {
		long seconds = (start - now) / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
