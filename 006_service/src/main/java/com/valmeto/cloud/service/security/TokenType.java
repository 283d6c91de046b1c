package com.valmeto.cloud.service.security;

/**
 * Kind of identity a JWT carries; the name is the claim holding that identity's JSON.
 */
public enum TokenType {
	SERVICE_INFO("serviceInfo"),
	USER_INFO("userInfo");

	private final String name;

	private TokenType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
