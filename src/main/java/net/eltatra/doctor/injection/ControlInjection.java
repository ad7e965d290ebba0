/*
 * Marks a field with an int value, defaulting to 0, that is kept at runtime so it can be read
 * through reflection.
 */
package net.eltatra.doctor.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface ControlInjection {
    int value() default 0;
}
