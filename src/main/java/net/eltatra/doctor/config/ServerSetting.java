package net.eltatra.doctor.config;

/**
 * The one setting that points every server address the code names (scheme, host and port) at another
 * server, such as the replacement back end on this machine. It is read from the system property
 * "doctor.server" (e.g. "http://127.0.0.1:8680"); unset, the given addresses stay.
 */
public final class ServerSetting {

	private static String base = System.getProperty("doctor.server");

	private ServerSetting() {
	}

	public static void set(String newBase) {
		base = newBase;
	}

	public static String get() {
		return base;
	}

	public static String apply(String url) {
		if (base == null || url == null) {
			return url;
		}
		return url.replaceFirst("^https?://[^/]+", base);
	}
}
