package net.eltatra.doctor.utils;

/** The old name of {@link net.eltatra.doctor.util2.TextExpander}. */
public class ViewUtils extends net.eltatra.doctor.util2.TextExpander {
}
