package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.ContactList}. */
public class NewRecommandUserBean extends net.eltatra.doctor.bean.ContactList {
}
