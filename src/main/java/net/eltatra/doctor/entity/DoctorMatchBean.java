package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.DoctorMatchResult}. */
public class DoctorMatchBean extends net.eltatra.doctor.bean.DoctorMatchResult {
}
