package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.PhoneContactorItem}. */
public class ItemPhoneContactor extends net.eltatra.doctor.bean.PhoneContactorItem {
}
