package net.eltatra.doctor.utils;

/** The old name of {@link net.eltatra.doctor.util2.FileUtils}. */
public class FileUtils extends net.eltatra.doctor.util2.FileUtils {
}
