package com.valmeto.cloud.api.adapter.common;

/**
 * Logging interface to use any logging framework that a
 * cloud user wants. 
 *
 */
public interface ILogger {

	/**
	 * A very simple interface to take the messages from an adapter and push into cloud
	 * log file or any logging framework (for layered logging)
	 * The logging categories are at a level equivalent to ERROR,FATAL,DEBUG,TRACE,INFO and WARNING.
	 * @param prefix used to identify classes or entities in a logging framework
	 * @param messageKey (Similar to error key) for e.g. BULK_TRANSFER_ESTABLISHED (must be unique)
	 * @param msgCategory specified by one of the values of the ELogMsgLevel enum
	 * @param message to be logged; no formatting is done, but any placeholders should be replaced
	 * before giving this call
	 * 
	 */
	public void logMessage(String prefix, String messageKey, ELogMsgLevel msgCategory, String message);
}
