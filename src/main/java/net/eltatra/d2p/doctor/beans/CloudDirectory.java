package net.eltatra.d2p.doctor.beans;

/** The old name of {@link net.eltatra.doctor.bean.CloudDirectory}. */
public class CloudDirectory extends net.eltatra.doctor.bean.CloudDirectory {
}
