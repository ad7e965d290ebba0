package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.ChatSession}. */
public class Session extends net.eltatra.doctor.bean.ChatSession {
}
