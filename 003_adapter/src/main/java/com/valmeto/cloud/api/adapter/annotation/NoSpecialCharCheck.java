package com.valmeto.cloud.api.adapter.annotation;

/**
 * Check for {@link NoSpecialChar} annotation.
 *
 */
public class NoSpecialCharCheck extends AbstractAnnotationCheck<NoSpecialChar> {

	@Override
	public boolean isSatisfied(Object arg) {
		// Null and the empty string both pass. Add NotNull or NotEmpty to require content.
		if (null == arg) {
			return true;
		}
		if (arg instanceof String) {
			for (char c : ((String) arg).toCharArray()) {
				boolean ignoreSpace = ((NoSpecialChar) this.annotation)
						.ignoreSpace();
				// Any non alphanumeric character fails, except white space when it is ignored
				if (!(Character.isLetterOrDigit(c))
						&& (!Character.isWhitespace(c) || !ignoreSpace)) {
					return false;
				}
			}
		} else {
			// Non-String values always fail, even numbers.
			return false;
		}

		return true;
	}

}
