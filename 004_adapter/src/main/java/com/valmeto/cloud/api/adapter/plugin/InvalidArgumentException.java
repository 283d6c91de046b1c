/*
 * Checked exception for a rejected argument, built with or without a message and holding no state
 * of its own.
 */
package com.valmeto.cloud.api.adapter.plugin;

public class InvalidArgumentException extends Exception {

	private static final long serialVersionUID = -3435844048114680759L;

	public InvalidArgumentException() {

	}

	public InvalidArgumentException(String message) {
		super(message);
	}
}
