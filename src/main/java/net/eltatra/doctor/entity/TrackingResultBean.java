package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.model.TrackingResult}. */
public class TrackingResultBean extends net.eltatra.doctor.model.TrackingResult {
}
