/*
 * Passes any non-null argument of any type; fails only on null.
 */
package com.valmeto.cloud.api.adapter.annotation;

public class NotNullCheck extends AbstractAnnotationCheck<NotNull> {

    @Override
    public boolean isSatisfied(Object arg) {
        return (null != arg);
    }

}
