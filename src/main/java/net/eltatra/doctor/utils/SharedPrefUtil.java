package net.eltatra.doctor.utils;

/** The old name of {@link net.eltatra.doctor.util2.PrefsUtil}. */
public class SharedPrefUtil extends net.eltatra.doctor.util2.PrefsUtil {
}
