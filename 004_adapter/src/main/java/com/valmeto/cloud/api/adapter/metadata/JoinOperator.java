package com.valmeto.cloud.api.adapter.metadata;

/**
 * The operator comparing the left and right fields of a {@link Relationship}.
 */
public enum JoinOperator {
	EQUALS, NOT_EQUALS, LESS_THAN, LESS_OR_EQUALS, GREATER_THAN, GREATER_OR_EQUALS
}
