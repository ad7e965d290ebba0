package net.eltatra.doctor.bean;

/** Another name of {@link net.eltatra.doctor.bean.ClinicResult}. */
public class ClinicRoomDetail extends net.eltatra.doctor.bean.ClinicResult {
}
