package net.eltatra.doctor.utils;

/** The old name of {@link net.eltatra.doctor.util2.ListUtil}. */
public class CollectionUtils extends net.eltatra.doctor.util2.ListUtil {
}
