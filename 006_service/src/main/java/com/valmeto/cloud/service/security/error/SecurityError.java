/*
 * Lists security failures, each pairing the HTTP status to send with its own AUTH_ error code.
 * Several constants share a status (401 twice, 400 twice), so only the error code tells them
 * apart.
 */
package com.valmeto.cloud.service.security.error;

public enum SecurityError {
	AUTHENTICATION_FAILURE(401, "AUTH_01"),
	INTERNAL_SERVER_ERROR(500, "AUTH_02"),
	SERVICE_AUTH_FAILURE(401, "AUTH_03"),
	TOKEN_VALIDATION_ERROR(400, "AUTH_04"),
	INVALID_TOKEN_CONTENTS_ERROR(400, "AUTH_05"),
	ORG_ACCESS_DENIED( 403, "AUTH_06"),
	RETRYABLE_ERROR(502, "AUTH_07");
	
	private final int httpCode;
	private final String errorCode;
	
	private SecurityError(int httpCode,  String errorCode){
		this.httpCode = httpCode;
		this.errorCode = errorCode;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

}
