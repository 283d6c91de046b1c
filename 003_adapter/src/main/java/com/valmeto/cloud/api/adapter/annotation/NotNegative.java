/*
 * Marks a field or parameter as not negative; the Constraint meta-annotation binds it to
 * NotNegativeCheck, and message gives the default violation text.
 */
package com.valmeto.cloud.api.adapter.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target( {ElementType.FIELD, ElementType.PARAMETER})
@Constraint(checkWith=NotNegativeCheck.class)
public @interface NotNegative {
    String message() default "Annotation NotNegative violated";
}
