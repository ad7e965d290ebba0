package net.eltatra.doctor.bean;

/** Another name of {@link net.eltatra.doctor.bean.CategoryStyle}. */
public class HotWorkCategory extends net.eltatra.doctor.bean.CategoryStyle {
}
