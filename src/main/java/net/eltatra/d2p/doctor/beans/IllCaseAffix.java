package net.eltatra.d2p.doctor.beans;

/** The old name of {@link net.eltatra.doctor.bean.MediaRecord}. */
public class IllCaseAffix extends net.eltatra.doctor.bean.MediaRecord {
}
