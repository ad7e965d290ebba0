package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.FindDoctorResult}. */
public class FindDoctorRecordRetBean extends net.eltatra.doctor.bean.FindDoctorResult {
}
