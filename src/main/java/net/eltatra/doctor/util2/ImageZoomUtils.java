package net.eltatra.doctor.util2;

/** Another name of {@link FileUtils}, which holds zoomToFix. */
public class ImageZoomUtils extends FileUtils {
}
