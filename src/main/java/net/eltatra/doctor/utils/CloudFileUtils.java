package net.eltatra.doctor.utils;

/** The old name of {@link net.eltatra.doctor.util2.SdCardHelper}. */
public class CloudFileUtils extends net.eltatra.doctor.util2.SdCardHelper {
}
