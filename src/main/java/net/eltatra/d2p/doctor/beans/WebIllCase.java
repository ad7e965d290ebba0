package net.eltatra.d2p.doctor.beans;

/** The old name of {@link net.eltatra.doctor.bean.IllCase}. */
public class WebIllCase extends net.eltatra.doctor.bean.IllCase {
}
