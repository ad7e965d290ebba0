package net.eltatra.doctor.util;

/** Another name of {@link net.eltatra.doctor.util2.StringUtils}. */
public class StringUtils extends net.eltatra.doctor.util2.StringUtils {
}
