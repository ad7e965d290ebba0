package net.eltatra.d2p.doctor.utils;

/** The old name of {@link net.eltatra.doctor.util2.StringUtils}. */
public class StringUtils extends net.eltatra.doctor.util2.StringUtils {
}
