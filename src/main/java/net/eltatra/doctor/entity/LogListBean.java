package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.LogEntry}. */
public class LogListBean extends net.eltatra.doctor.bean.LogEntry {
}
