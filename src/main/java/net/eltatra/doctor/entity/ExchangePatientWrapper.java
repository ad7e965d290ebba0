package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.ExchangeInfo}. */
public class ExchangePatientWrapper extends net.eltatra.doctor.bean.ExchangeInfo {
}
