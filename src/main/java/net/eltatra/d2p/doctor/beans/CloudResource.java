package net.eltatra.d2p.doctor.beans;

/** The old name of {@link net.eltatra.doctor.bean.CloudResource}. */
public class CloudResource extends net.eltatra.doctor.bean.CloudResource {
}
