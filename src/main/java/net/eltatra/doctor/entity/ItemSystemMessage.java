package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.SystemMessage2}. */
public class ItemSystemMessage extends net.eltatra.doctor.bean.SystemMessage2 {
}
