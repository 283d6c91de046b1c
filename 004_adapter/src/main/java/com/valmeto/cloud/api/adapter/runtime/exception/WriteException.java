package com.valmeto.cloud.api.adapter.runtime.exception;

/**
 * Thrown when writing data to the endpoint fails.
 */
public class WriteException extends Exception {
	private static final long serialVersionUID = 1L;

	public WriteException() {
	}

	public WriteException(String message) {
		super(message);
	}

	public WriteException(Throwable cause) {
		super(cause);
	}
}
