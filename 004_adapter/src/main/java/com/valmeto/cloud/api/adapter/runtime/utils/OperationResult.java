package com.valmeto.cloud.api.adapter.runtime.utils;

/**
 * The result of writing one row: whether it succeeded and, if not, the exception.
 */
public class OperationResult {
	private boolean value;

	private Exception exception;

	public OperationResult(boolean value, Exception exception) {
		this.value = value;
		this.exception = exception;
	}

	/** @return true if the row was written */
	public boolean getValue() {
		return value;
	}

	/** @return the exception that made the row fail, or null */
	public Exception getException() {
		return exception;
	}
}
