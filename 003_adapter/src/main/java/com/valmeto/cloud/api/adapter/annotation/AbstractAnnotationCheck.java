package com.valmeto.cloud.api.adapter.annotation;

import java.lang.annotation.Annotation;

/**
 * An abstract class used by {@link Constraint} annotation to take a specific action
 * during initialization. Each of these classes matches a specific constraint annotation.
 *
 * @param <ConstraintAnnotation>
 */
public abstract class AbstractAnnotationCheck<ConstraintAnnotation extends Annotation> implements
        IAnnotationCheck {

    /**
     * Stays null until setAnnotationInstance runs. Subclasses such as NoSpecialCharCheck cast it
     * to their own annotation type, so it must be set before isSatisfied.
     */
    protected Annotation annotation;

    /**
     * Returns to true if checks for a specific annotation succeds.
     * @param arg Object for which the check needs to be done
     * @return boolean
     */
    @Override
    public abstract boolean isSatisfied(Object arg);

    /**
     * Sets the annotation using which the check was triggered.
     * @param annotation to which this instance corresponds
     */
    public void setAnnotationInstance(Annotation annotation) {
        this.annotation = annotation;
    }
}
