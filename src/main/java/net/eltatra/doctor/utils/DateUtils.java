package net.eltatra.doctor.utils;

/** The old name of {@link net.eltatra.doctor.util2.DateUtils}. */
public class DateUtils extends net.eltatra.doctor.util2.DateUtils {
}
