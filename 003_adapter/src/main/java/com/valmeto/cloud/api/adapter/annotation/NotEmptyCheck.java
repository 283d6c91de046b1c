package com.valmeto.cloud.api.adapter.annotation;

import java.util.Collection;

/**
 * Check for {@link NotEmpty} annotation. An empty String or an empty collection fails;
 * null passes, as it is covered by {@link NotNull}.
 *
 */
public class NotEmptyCheck extends AbstractAnnotationCheck<NotEmpty> {

    @Override
    public boolean isSatisfied(Object arg) {
        if (arg instanceof String) {
            return !((String) arg).isEmpty();
        }
        if (arg instanceof Collection) {
            return !((Collection<?>) arg).isEmpty();
        }
        return true;
    }

}
