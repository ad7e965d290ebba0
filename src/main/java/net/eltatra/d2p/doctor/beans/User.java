package net.eltatra.d2p.doctor.beans;

/** The old name of {@link net.eltatra.doctor.bean.User}. */
public class User extends net.eltatra.doctor.bean.User {
}
