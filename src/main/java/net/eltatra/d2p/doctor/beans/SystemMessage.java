package net.eltatra.d2p.doctor.beans;

/** The old name of {@link net.eltatra.doctor.bean.SystemMessage2}. */
public class SystemMessage extends net.eltatra.doctor.bean.SystemMessage2 {
}
