package net.eltatra.doctor.bean;

/** The second splash picture; the same shape as {@link SortItem1}. */
public class SortItem2 extends SortItem1 {
}
