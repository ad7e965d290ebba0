package net.eltatra.doctor.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The id of the view that the field holds once the screen's layout is set (BaseActivity reads it by
 * reflection, so it is kept at runtime).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldOrdinal {
	public int value() default(0);
}
