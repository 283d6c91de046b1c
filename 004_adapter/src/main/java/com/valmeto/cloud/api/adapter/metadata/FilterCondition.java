package com.valmeto.cloud.api.adapter.metadata;

/**
 * List of filter operations those to be performed on results of two different filter operations each. The length of the list of
 * these objects equals to the length of the list of filter operations to be performed. 
 * These filter conditions opted as next to currently defined Filter operation. 
 */
public enum FilterCondition {
	
	/** The next filter operation is to be performed as AND condition with current filter operation */
	AND("and"),
	
	/* The next filter operation is to be performed as OR condition with current filter operation */
	OR("or");

	private final String value;

	/**
	 * Each constant carries its lower-case wire form.
	 */
	private FilterCondition(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static FilterCondition fromValue(String v) {
        for (FilterCondition c: FilterCondition.values()) {
            // The match is exact and case-sensitive: "and" matches, "AND" does not.
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached on any unknown text and on null, because equals(null) is false.
        throw new IllegalArgumentException(v);
    }

}
