package net.eltatra.d2p.doctor.beans;

/** The old name of {@link net.eltatra.doctor.bean.SortItem1}. */
public class Sort2 extends net.eltatra.doctor.bean.SortItem1 {
}
