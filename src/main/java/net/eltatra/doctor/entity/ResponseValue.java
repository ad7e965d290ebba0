package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.ResponseResult}. */
public class ResponseValue extends net.eltatra.doctor.bean.ResponseResult {
}
