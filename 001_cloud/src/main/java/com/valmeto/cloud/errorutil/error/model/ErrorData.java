/*
 * Holds an error's code, message and request id as a plain mutable bean with a getter and setter
 * for each; every field starts as null.
 */
package com.valmeto.cloud.errorutil.error.model;

public class ErrorData {

	private String code;
	private String message;
	private String requestId;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
}
