package net.eltatra.doctor.utils;

/** The old name of {@link net.eltatra.doctor.util2.ImageLoader2}. */
public class ImageLoaderUtils extends net.eltatra.doctor.util2.ImageLoader2 {
}
