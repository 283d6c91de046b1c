package com.valmeto.cloud.service.security.util;

/**
 * Class to return a value from a method
 * The hasError() method indicates whether the method should be interpret as success with result
 * or a failure with error JSON message
 * 
 *
 * @param <T> the type of the result object
 */
public class ResultHolder<T> {
	private final int httpCode;
	private final String errorJson;
	private final T result;
	
    /**
     * Constructs ResultHolder 
     * @param result result object
     * @param errorJson error JSON to return to the caller, nullable
     * @param httpCode HTTP error code
     */
    public ResultHolder(T result, String errorJson, int httpCode) {
		this.result = result;
		this.errorJson = errorJson;
		this.httpCode = httpCode;
	}
    
    /**
     * Returns result object
     * @return result object
     */
    public T getResult() {
		// This is not guarded by hasError(), so it returns whatever was passed in, even for a
		// failure.
		return result;
	}
	
    /**
     * Returns HTTP error code
     * @return HTTP error code
     */
	public int getErrorCode() {
		return httpCode;
	}
	
    /**
     * Returns error JSON to be returned to the caller
     * @return error JSON
     */
	public String getErrorJson() {
		return errorJson;
	}
	
    /**
     * Checks if method was successfull
     * @return true if method failed and error JSON to be returned to the caller
     * false if method succeded and it is safe to invoke getResult()
     */
	public boolean hasError() {
		// Only a non-null errorJson marks failure. httpCode plays no part, so a holder with a null
		// errorJson counts as success whatever code it carries.
		return errorJson!=null;
	}
}
