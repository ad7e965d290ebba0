package net.eltatra.doctor.utils;

/** The old name of {@link net.eltatra.doctor.util2.PrefsHelper}. */
public class AppUtils extends net.eltatra.doctor.util2.PrefsHelper {
}
