package net.eltatra.d2p.doctor.beans;

/** The old name of {@link net.eltatra.doctor.bean.DoctorReview}. */
public class Review extends net.eltatra.doctor.bean.DoctorReview {
}
