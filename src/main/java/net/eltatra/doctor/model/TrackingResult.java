package net.eltatra.doctor.model;

/** The answer of the user-tracking calls; the app reads nothing of it. */
public class TrackingResult {
}
