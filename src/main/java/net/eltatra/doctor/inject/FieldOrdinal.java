package net.eltatra.doctor.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so reflection can read it. A field annotated without a value gets ordinal 0, so
 * several fields may share it.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldOrdinal {
	public int value() default(0);
}
