package com.valmeto.cloud.api.adapter.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to specify that the String value cannot have any special characters except white space.
 * <strong>Note:</strong> White spaces will be allowed if {@link NoSpecialChar#ignoreSpace()} is true
 * By default white spaces will be allowed.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target( {ElementType.FIELD, ElementType.PARAMETER})
@Constraint(checkWith=NoSpecialCharCheck.class)
public @interface NoSpecialChar {
    // Character.isLetterOrDigit decides what counts as special, so accented letters and non-Latin
    // digits pass. This message text plays no part in whether a value passes.
    String message() default "Annotation NoSpecialChar violated";

	/**
	 * While checking for special characters, white spaces will be
	 * ignored if this ignoreSpace returns true. Default behavior is white spaces will be ignored.
	 */
	boolean ignoreSpace() default true;
}
