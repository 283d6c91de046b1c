package com.valmeto.cloud.api.adapter.runtime.exception;

/**
 * Thrown when a record cannot be validated because of a failing reflective operation in the plug-in.
 */
public class ReflectiveOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReflectiveOperationException() {
	}

	public ReflectiveOperationException(String message) {
		super(message);
	}

	public ReflectiveOperationException(Throwable cause) {
		super(cause);
	}
}
