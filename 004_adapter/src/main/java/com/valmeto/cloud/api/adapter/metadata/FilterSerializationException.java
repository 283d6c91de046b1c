package com.valmeto.cloud.api.adapter.metadata;

/**
 * This exception can be thrown to indicate that the filter conditions could not be serialized 
 * into the application specific form.
 */
public class FilterSerializationException extends Exception {
	/** Serial Version ID number */
	private static final long serialVersionUID = -6671124477684904685L;

	/** Operation specific error object */
	private Object operationError;
	
	/**
	 * 
	 * Constructor.
	 *
	 */
	public FilterSerializationException() {
		
	}

	
	/**
	 * Constructor
	 * @param message Error message.
	 */
	public FilterSerializationException(String message) {
		// Sets only the message; the cause and operationError stay null.
		super(message);
	}
	
	/**
	 * Overloaded constructor
	 * @param operationError
	 */
	public FilterSerializationException(Object operationError) {
		// Chosen only when the argument's static type is neither String nor Exception.
		this.operationError = operationError;
	}

	/**
	 * Constructor
	 * @param cause The Exception object that is the reason behind this exception being thrown.
	 */
	public FilterSerializationException(Exception cause) {
		// Throwable derives the message from cause.toString().
		super(cause);
	}

	/**
	 * @return The operation specific application error object.
	 */
	public Object getOperationError() {
		// Non-null only when the Object constructor was used.
		return operationError;
	}
}
