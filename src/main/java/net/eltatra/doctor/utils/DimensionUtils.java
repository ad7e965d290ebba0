package net.eltatra.doctor.utils;

/** The old name of {@link net.eltatra.doctor.util2.ViewUtils}. */
public class DimensionUtils extends net.eltatra.doctor.util2.ViewUtils {
}
