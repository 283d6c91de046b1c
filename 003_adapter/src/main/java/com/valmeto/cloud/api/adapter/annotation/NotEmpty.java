/*
 * Marks a field or parameter with a constraint annotation kept at runtime, whose Constraint
 * meta-annotation names NotEmptyCheck as the class that tests the value.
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
@Constraint(checkWith=NotEmptyCheck.class)
public @interface NotEmpty {
    String message() default "Annotation NotEmpty violated";
}
