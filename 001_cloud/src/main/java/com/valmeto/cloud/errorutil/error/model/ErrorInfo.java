/*
 * Holds one ErrorData, read via getError and set via setErrorData.
 */
package com.valmeto.cloud.errorutil.error.model;

public class ErrorInfo {

	private ErrorData error;

	public ErrorData getError() {
		return error;
	}

	public void setErrorData(ErrorData error) {
		this.error = error;
	}
}
