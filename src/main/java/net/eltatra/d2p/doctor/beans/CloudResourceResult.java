package net.eltatra.d2p.doctor.beans;

/** The old name of {@link net.eltatra.doctor.bean.CloudResourceList}. */
public class CloudResourceResult extends net.eltatra.doctor.bean.CloudResourceList {
}
