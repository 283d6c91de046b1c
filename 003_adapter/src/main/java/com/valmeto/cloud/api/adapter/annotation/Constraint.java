package com.valmeto.cloud.api.adapter.annotation;

import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation <code>@Constraint</code> identifies an Annotation as actually being
 * a constraint annotation.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
public @interface Constraint {
    /**
     * The class which is used as a check to indicate that an annotation is satisfied.
     *
     * @return class type of a check which should extend {@link AbstractAnnotationCheck}
     */
    Class<? extends AbstractAnnotationCheck<? extends Annotation>> checkWith();
}
