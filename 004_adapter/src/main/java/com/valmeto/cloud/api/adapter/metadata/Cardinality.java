package com.valmeto.cloud.api.adapter.metadata;

/**
 *
 * The Cardinality enum captures the different cardinalities of a relationship<br/>
 * Represents the Cardinality of the relationship between two objects.
 * Cardinality can be one of the following: <br/>
 * 1. one-to-one <br/>
 * 2. one-to-many <br/>
 * 3. many-to-many <br/>
 * 4. many-to-one
 * 
 */
public enum Cardinality {
	/** Relation between one object of two objects to respective other object */
	ONE_TO_ONE,
	
	/** Relation between one object of two objects to respective many objects */ 
	ONE_TO_MANY, 
	
	/** Relation between many objects of two objects to respective many objects */
	MANY_TO_MANY, 
	
	/** Relation between many objects of two objects to respective one object */
	MANY_TO_ONE

}
