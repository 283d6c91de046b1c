package com.valmeto.cloud.api.adapter.metadata;

/**
 * Discriminates between predefined and user defined relationships.
 */
public enum RelationshipType {
	/**
	 * Relationship.getRelationshipType returns null when neither value has been set.
	 */
	PREDEFINED_RELATIONSHIP, USERDEFINED_RELATIONSHIP
}
