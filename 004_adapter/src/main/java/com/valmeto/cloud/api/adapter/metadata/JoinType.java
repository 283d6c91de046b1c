package com.valmeto.cloud.api.adapter.metadata;

/**
 * The type of join of a {@link Relationship}.
 */
public enum JoinType {
	INNER_JOIN, LEFT_OUTER_JOIN, RIGHT_OUTER_JOIN, FULL_OUTER_JOIN
}
