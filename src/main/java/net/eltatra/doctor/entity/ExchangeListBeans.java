package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.ExchangeListResponse}. */
public class ExchangeListBeans extends net.eltatra.doctor.bean.ExchangeListResponse {
}
