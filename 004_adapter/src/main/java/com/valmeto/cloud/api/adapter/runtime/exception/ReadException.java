package com.valmeto.cloud.api.adapter.runtime.exception;

/**
 * Thrown when reading data from the endpoint fails.
 */
public class ReadException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReadException() {
	}

	public ReadException(String message) {
		super(message);
	}

	public ReadException(Throwable cause) {
		super(cause);
	}
}
