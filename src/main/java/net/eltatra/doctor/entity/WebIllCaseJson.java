package net.eltatra.doctor.entity;

/** Another name of {@link net.eltatra.d2p.doctor.beans.WebIllCaseJson}. */
public class WebIllCaseJson extends net.eltatra.d2p.doctor.beans.WebIllCaseJson {
}
