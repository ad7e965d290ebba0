package net.eltatra.d2p.doctor.beans;

/** The old name of {@link net.eltatra.doctor.bean.UserProfile}. */
public class IllCaseUserInfo extends net.eltatra.doctor.bean.UserProfile {
}
