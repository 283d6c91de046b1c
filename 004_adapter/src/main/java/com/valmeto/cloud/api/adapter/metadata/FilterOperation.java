package com.valmeto.cloud.api.adapter.metadata;

/**
* Represents the different supported operations.
*/
public enum FilterOperation {

	/** To be applied in the filter condition on the fields of related or source objects */
	equals,
	
	/** To be applied in the filter condition on the fields of related or source objects */
	notEquals,	

	/** To be applied in the filter condition on the fields of related or source objects */
	lessThan,
	
	/** To be applied in the filter condition on the fields of related or source objects */
	lessOrEquals,

	/** To be applied in the filter condition on the fields of related or source objects */
	greaterThan,
	
	/** To be applied in the filter condition on the fields of related or source objects */
	greaterOrEquals,

	/** To be applied in the filter condition on the fields of related or source objects */
	startsWith,

	/** To be applied in the filter condition on the fields of related or source objects */
	endsWith,

	/** To be applied in the filter condition on the fields of related or source objects */
	contains,

	/** To be applied in the filter condition on the fields of related or source objects */
	isNull,
	
	/** To be applied in the filter condition on the related or source object fields*/
	isNotNull
}
