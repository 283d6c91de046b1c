package com.valmeto.cloud.api.adapter.metadata;

/**
 * This exception can be thrown to indicate that there was an error in getting data from the source or target.
 * The throwing method can either pass an error message or the application specific error object.
 * 
 */
public class DataPreviewException extends Exception {
	/**
	 * Unique Serial Version ID number.
	 */
	private static final long serialVersionUID = 5163960266373115082L;

	/**
	 * The application specific error object. Can be used to pass application specific object to the callee.
	 */
	private Object operationError;
	
	/**
	 * Default constructor.
	 */
	public DataPreviewException() {
		
	}

	/**
	 * Constructor with error messages
	 * @param message	the error message
	 */
	public DataPreviewException(String message) {
		// Sets only the message; the cause and operationError stay null.
		super(message);
	}
	
	/**
	 * Constructor with the application specific error object.
	 * @param operationError
	 */
	public DataPreviewException(Object operationError) {
		// Only an argument whose static type is neither String nor Exception picks this overload.
		// The message and cause stay null here.
		this.operationError = operationError;
	}
	
	/**
	 * Constructor with the cause of exception
	 * @param cause the exception object which is a cause of this exception
	 */
	public DataPreviewException(Exception cause) {
		// Throwable derives the message from cause.toString().
		super(cause);
	}
	
	/** 
	 * @return The application defined error object.
	 */
	public Object getOperationError() {
		// Non-null only when the Object constructor was used.
		return operationError;
	}
}
