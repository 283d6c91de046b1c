package com.valmeto.cloud.api.adapter.annotation;

/**
 * A single common call, so any constraint check can run without knowing its annotation.
 */
public interface IAnnotationCheck {
    /**
     * Returns to true if checks for a specific annotation succeds.
     * @param arg Object for which the check needs to be done
     * @return boolean
     */
    public boolean isSatisfied(Object arg);
}
