package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.UserMessage}. */
public class UserMessage extends net.eltatra.doctor.bean.UserMessage {
}
