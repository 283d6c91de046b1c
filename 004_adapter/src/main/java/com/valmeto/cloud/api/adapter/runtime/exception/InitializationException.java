package com.valmeto.cloud.api.adapter.runtime.exception;

/**
 * Thrown when a plug-in object (connection, reader, writer, metadata) cannot be initialized.
 */
public class InitializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public InitializationException() {
	}

	public InitializationException(String message) {
		super(message);
	}

	public InitializationException(Throwable cause) {
		super(cause);
	}
}
