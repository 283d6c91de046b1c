package com.valmeto.cloud.api.adapter.connection;

/**
 * A class that implements the <code>InsufficientConnectInfoException</code> class is an exception that provides 
 * information on attributes that could not be connected to from the source or target component.
 */
public class InsufficientConnectInfoException extends Exception {
	/**
	 * Unique Serial Version UID number
	 */
	private static final long serialVersionUID = 3669518491526753191L;

	/**
	 * Constructs an InsufficientConnectInfoException with no detail message.
	 */
	public InsufficientConnectInfoException() {
		
	}

	/**
	 * Constructs an InsufficientConnectInfoException with the specified detail message.
	 * @param message 	the detail message
	 */
	public InsufficientConnectInfoException(String message) {
		// Sets only the message; getCause() stays null.
		super(message);
	}

	/**
	 * The throwable cause
	 * @param cause The throwable cause.
	 */
	public InsufficientConnectInfoException(Throwable cause) {
		// Throwable derives the message from cause.toString() when the cause is not null.
		super(cause);
	}
}
