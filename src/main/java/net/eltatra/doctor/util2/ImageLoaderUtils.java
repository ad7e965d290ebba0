package net.eltatra.doctor.util2;

/** Another name of {@link ImageLoader2}. */
public class ImageLoaderUtils extends ImageLoader2 {
}
