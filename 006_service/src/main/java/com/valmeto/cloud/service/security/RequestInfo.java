/*
 * Mutable holder of a service name and a session id, handed to ISecurityContextPopulator.populate
 * along with the request.
 */
package com.valmeto.cloud.service.security;

public class RequestInfo {

	private String serviceName;
	private String sessionId;

	public String getServiceName() {
		return serviceName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

}
