package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.PaymentRecord}. */
public class AddFriendGiftDescBean extends net.eltatra.doctor.bean.PaymentRecord {
}
