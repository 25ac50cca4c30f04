/*
 * Stand-in for Oracle's ODL logging library, which the programs that load this library bring.
 * Only what this project calls; not part of the library.
 */
package oracle.core.ojdl.logging;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A Logger whose records also carry a message id, attributes and a supplemental detail.
 */
@SuppressWarnings("rawtypes")
public class ODLLogger extends Logger {

	protected ODLLogger(String name, String resourceBundleName) {
		super(name, resourceBundleName);
	}

	/**
	 * Returns the ODLLogger registered with the LogManager under name, registering a new one where
	 * there is none.
	 */
	public static synchronized ODLLogger getODLLogger(String name, String resourceBundleName) {
		LogManager logManager = LogManager.getLogManager();
		Logger logger = logManager.getLogger(name);
		if (logger == null) {
			logger = new ODLLogger(name, resourceBundleName);
			logManager.addLogger(logger);
		}
		return (ODLLogger) logger;
	}

	/**
	 * Hands one record to this logger's handlers and its parents', where the level is loggable.
	 */
	public void log(Level level, String messageId, String message, Object[] params, Map attributes,
			Object supplementalDetail) {
		ODLRecord record = new ODLRecord(level, message, messageId, attributes, supplementalDetail);
		record.setLoggerName(getName());
		record.setParameters(params);
		log(record);
	}

	/**
	 * A LogRecord with ODL's message id, attributes and supplemental detail.
	 */
	static class ODLRecord extends LogRecord {

		final String messageId;
		final Map attributes;
		final Object supplementalDetail;

		ODLRecord(Level level, String message, String messageId, Map attributes, Object supplementalDetail) {
			super(level, message);
			this.messageId = messageId;
			this.attributes = attributes;
			this.supplementalDetail = supplementalDetail;
		}
	}
}
