/*
 * Wraps a MessageCatalog built from the given bundle together with an ILogger. Each level method
 * resolves a message code to formatted text and hands it, with the prefix and a level, to the
 * logger. Any exception while formatting or logging is reported as a WARNING with key
 * LOG_MSG_FAILED and is not thrown to the caller.
 */
package com.valmeto.cloud.api.adapter.logging;

import com.valmeto.cloud.api.adapter.common.ELogMsgLevel;
import com.valmeto.cloud.api.adapter.common.ILogger;
import com.valmeto.cloud.api.adapter.common.MessageCatalog;

import java.util.ResourceBundle;

/**
 * Class which wraps both the MessageCatalog and a Logger to log messages for a particular
 * adapter.
 *
 */
public class LoggerMessageHandler {
    private MessageCatalog msgCatalog;
	private ILogger cloudLogger;
	private String prefix;
    public LoggerMessageHandler(ResourceBundle bundle, ILogger cloudLogger, String prefix) {
        this.msgCatalog = new MessageCatalog(prefix, bundle);
        this.cloudLogger = cloudLogger;
        this.prefix = prefix;
    }

    public void logMsg(String messageCode, ELogMsgLevel logLevel, Object...args) {
        try {
            // Null means the code has no entry in the bundle, and in that case nothing is logged
            // at all.
            String logMsg = msgCatalog.getMessage(messageCode, args);
            if(logMsg!=null) {
                // Only the text before the first underscore becomes the logger's key, so
                // "BULK_TRANSFER_ESTABLISHED" is logged as "BULK", and a code without an
                // underscore is passed whole.
                String[] split = messageCode.split("_");
                String errKey = split[0];
                this.cloudLogger.logMessage(prefix, errKey, logLevel, logMsg);
            }
        } catch(Exception e) {
            this.cloudLogger.logMessage(prefix, "LOG_MSG_FAILED", ELogMsgLevel.WARNING, "Could not log message with key:"+ messageCode + " due to "+e + ". Please crosscheck the ResourceBundle associated with this logger.");
        }
    }

    public ILogger getLogger() {
        return cloudLogger;
    }

    /**
     * The six level methods differ only in the ELogMsgLevel they pass to logMsg.
     */
    public void fatalError(String messageCode,Object... args) {
        logMsg(messageCode, ELogMsgLevel.FATAL_ERROR, args);
    }

    public void error(String messageCode,Object... args) {
        logMsg(messageCode, ELogMsgLevel.ERROR, args);
    }

    public void warning(String messageCode,Object... args) {
        logMsg(messageCode, ELogMsgLevel.WARNING, args);
    }

    public void info(String messageCode,Object... args) {
        logMsg(messageCode, ELogMsgLevel.INFO, args);
    }

    public void trace(String messageCode,Object... args) {
        logMsg(messageCode, ELogMsgLevel.TRACE, args);
    }

    public void debug(String messageCode,Object... args) {
        logMsg(messageCode, ELogMsgLevel.DEBUG, args);
    }
}
