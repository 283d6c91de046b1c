package com.valmeto.cloud.service.security.tokenbasedauth.exception;

/**
 * TokenValidationException signifies that validation of a token caused an exception
 */
public class TokenValidationException extends Exception {

    private static final long serialVersionUID = 3598676779922358072L;

    /**
     * Creates a new TokenValidationException.
     * 
     * @param cause Causing exception.
     */
    public TokenValidationException(final Throwable cause) {
        // Only a cause-taking constructor exists, so every instance wraps the failure that stopped
        // validation.
        super(cause);
    }
}
