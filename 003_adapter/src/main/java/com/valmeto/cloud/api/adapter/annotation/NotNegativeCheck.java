/*
 * Accepts null, and accepts any Number whose value is zero or more; rejects a negative Number and
 * every value that is not a Number.
 */
package com.valmeto.cloud.api.adapter.annotation;

/**
 * Check for negative values for a specific {@link NotNegative} annotation.
 *
 */
public class NotNegativeCheck extends AbstractAnnotationCheck<NotNegative> {

    @Override
    public boolean isSatisfied(Object arg) {
        if (null == arg) {
            return true;
        }
        if (arg instanceof Number) {
            // Every Number type is compared through doubleValue, so an Integer -1 becomes -1.0 and
            // fails while 0 passes.
            if (((Number) arg).doubleValue() < 0) {
                return false;
            }
        }
        else {
            // A non-numeric argument, such as the String "5", fails here instead of being parsed.
            return false;
        }
        return true;
    }

}
