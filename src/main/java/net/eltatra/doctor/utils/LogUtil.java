package net.eltatra.doctor.utils;

/** The old name of {@link net.eltatra.doctor.util2.LogUtils}. */
public class LogUtil extends net.eltatra.doctor.util2.LogUtils {
}
