/*
 * Kinds of caller context a request may carry, as stored in SecurityContext.
 */
package com.valmeto.cloud.service.security;

public enum RequestType {
	USER_CONTEXT,
	SERVICE_CONTEXT,
	SERVICE_WITH_USER_CONTEXT,
	AGENT_CONTEXT
}
