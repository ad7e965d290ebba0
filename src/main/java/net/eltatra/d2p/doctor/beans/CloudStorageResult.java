package net.eltatra.d2p.doctor.beans;

/** The old name of {@link net.eltatra.doctor.bean.ApiResponse}. */
public class CloudStorageResult extends net.eltatra.doctor.bean.ApiResponse {
}
