package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.Expression}. */
public class Expression extends net.eltatra.doctor.bean.Expression {
}
