package net.eltatra.doctor.util2;

/** Another name of {@link net.eltatra.doctor.utils.FaceConversionUtils}. */
public class FaceConversionUtil extends net.eltatra.doctor.utils.FaceConversionUtils {
}
