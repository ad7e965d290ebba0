package net.eltatra.doctor.bean;

/** The answer of user tracking, as {@link net.eltatra.doctor.model.TrackingResult}. */
public class CodeResult extends net.eltatra.doctor.model.TrackingResult {
}
