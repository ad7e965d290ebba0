package net.eltatra.doctor.storage;

/** Another name of {@link net.eltatra.doctor.util.FileUtils}. */
public class StorageUtil extends net.eltatra.doctor.util.FileUtils {
}
