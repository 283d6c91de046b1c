package com.valmeto.cloud.api.adapter.metadata;

/**
 * Class representation of type <i>RecordAttributeScope</i>.
 * <br/><br/>
 * <i>Elements of this class:</i>
 * 
 * DESIGNTIME<br/>
 * RUNTIME
 */
public enum RecordAttributeScope {

	DESIGNTIME("designtime"),
	RUNTIME("runtime");

	private final String value;

	RecordAttributeScope(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * Matches exactly and case-sensitively on "designtime" or "runtime". Any other string,
	 * including null, throws IllegalArgumentException.
	 */
	public static RecordAttributeScope fromValue(String v) {
		for (RecordAttributeScope c : RecordAttributeScope.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
