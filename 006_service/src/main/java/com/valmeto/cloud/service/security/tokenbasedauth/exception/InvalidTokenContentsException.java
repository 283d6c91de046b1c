package com.valmeto.cloud.service.security.tokenbasedauth.exception;

/**
 * InvalidTokenContentsException signifies that the token contents are invalid.
 */
public class InvalidTokenContentsException extends Exception {

    private static final long serialVersionUID = -5955623740678478566L;

    
    /**
     * Creates a new InvalidTokenContentsException.
     */
    public InvalidTokenContentsException() {
        super();
    }

    
    /**
     * Creates a new InvalidTokenContentsException.
     * 
     * @param cause Causing exception.
     */
    public InvalidTokenContentsException(final Throwable cause) {
        // Keeps the underlying failure as the cause, so the message and stack trace come from it.
        super(cause);
    }
}
