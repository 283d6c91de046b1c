package com.valmeto.cloud.api.adapter.common;

/**
 * Identifies the different types of log messages
 * 
 */
public enum ELogMsgLevel {
	/**
	 * Each level is a distinct power of two, so each occupies its own bit.
	 */
	FATAL_ERROR(1),
	ERROR(2),
	WARNING(4),
	INFO(8),
	TRACE(16),
	DEBUG(32);
	
	private final int level;
	private ELogMsgLevel(int level) {
		this.level = level;
	}
	
	/**
	 * Gets an integer representation of the given log level
	 * @return constant representation of this instance of the ELogMessage Level
	 */
	public int level() {
		return level;
	}
	
	public static ELogMsgLevel fromInt(int level) {
		for(ELogMsgLevel logLevel:ELogMsgLevel.values()) {
			if (logLevel.level()==level) {
				return logLevel;
			}
		}
		// Any integer that is not exactly one level, such as 0 or 3, is rejected.
		throw new IllegalArgumentException();
	}
}
