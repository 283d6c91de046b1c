package com.valmeto.cloud.api.adapter.runtime.exception;

/**
 * Thrown when data cannot be converted between the plug-in's format and Java types.
 */
public class DataConversionException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataConversionException() {
	}

	public DataConversionException(String message) {
		super(message);
	}

	public DataConversionException(Throwable cause) {
		super(cause);
	}
}
