package com.valmeto.cloud.api.adapter.metadata;

import com.valmeto.cloud.api.adapter.annotation.NotEmpty;
import com.valmeto.cloud.api.adapter.annotation.NotNull;

/**
 * An object that represents a filter condition on the fields of the related or source object.
 */
public class AdvancedFilterInfo {
	

	/**
	 * Returns the value of the filter condition object.
	 */
	public String getFilterCondition() {
		// Can be null until the setter is called.
		return filterCondition;
	} 
	
	/**
	 * The filter condition on the selected source object that is returned. 
	 * @param filterCondition
	 */
	public void setFilterCondition(String filterCondition) {
		// Accepts null or empty; the annotations on the field state the rule, but this setter does
		// not enforce it.
		this.filterCondition = filterCondition;
	}

	/**
	 * The filter condition value.
	 */
	@NotNull
	@NotEmpty
	private String filterCondition;
	
}
