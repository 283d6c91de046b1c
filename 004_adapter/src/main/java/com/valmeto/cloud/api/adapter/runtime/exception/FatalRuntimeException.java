package com.valmeto.cloud.api.adapter.runtime.exception;

/**
 * Thrown when an operation fails in a way the caller cannot recover from.
 */
public class FatalRuntimeException extends Exception {
	private static final long serialVersionUID = 1L;

	public FatalRuntimeException() {
	}

	public FatalRuntimeException(String message) {
		super(message);
	}

	public FatalRuntimeException(Throwable cause) {
		super(cause);
	}
}
