/*
 * Wraps an ODL logger so callers log by message ID: each call looks the ID up in a property
 * resource bundle, attaches a map naming the source class, and forwards the text, arguments and
 * optional supplemental detail at a fixed level per method family. debug, info, warn, error and
 * fatal map to ODL levels, while finer and finest use java.util.logging levels. error calls are
 * downgraded to info when the message ID, or a code parsed from the supplemental detail's text,
 * appears in static lookup sets. Any RuntimeException raised while building or sending a record is
 * caught and logged as an ERROR record under a default message ID.
 */
package com.oracle.hit.logging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.core.ojdl.logging.ODLLogger;

public class EPMLogger extends ODLLogger {
	/**
	 * Attribute key under which the source class name travels with every record, through
	 * attributeMap.
	 */
	private static final String SOURCE_CLASS_KEY_NAME = "SRC_CLASS";
	
	private String moduleId;
	private String propertyResourceBundleName;
	private ResourceBundle resourceBundle;
	/**
	 * Delegate that receives every record; it is obtained from ODLLogger.getODLLogger rather than
	 * being this instance, so level checks and output go through it.
	 */
	private ODLLogger logger;
	
	/**
	 * Built once by setSourceClass and passed unchanged to every log call, so each record carries
	 * the same SRC_CLASS entry.
	 */
	private Map<String, String> attributeMap;
	
	public static final String TO_STRING_FORMAT = "MESSAGE:[%s]|CODE:[%s]";
	/**
	 * Cuts from the first ']' (index 11) up to and including the last '[' (index 18), which gives
	 * "]|CODE:[", the separator between the message and code sections of a TO_STRING_FORMAT
	 * string.
	 */
	private static final String CODE_START = TO_STRING_FORMAT.substring(TO_STRING_FORMAT.indexOf("]"), 
			                                                            TO_STRING_FORMAT.lastIndexOf("[") + 1);
	/**
	 * Static sets shared by all instances, filled only in the static block and only read
	 * afterwards; codes are matched against text parsed from supplemental detail, message IDs
	 * against the ID passed to error.
	 */
	private static final Set<String> ERROR_CODES_FOR_ERROR_TO_LOG_AS_INFO = new HashSet<String>();
	private static final Set<String> MESSAGEIDS_FOR_ERROR_TO_LOG_AS_INFO = new HashSet<String>();

	static {
		ERROR_CODES_FOR_ERROR_TO_LOG_AS_INFO.add("ORA-01017");
		
		MESSAGEIDS_FOR_ERROR_TO_LOG_AS_INFO.add("EPMCFG-01001");
	}
	
	/**
	 * Order matters: the bundle and delegate must be set before any logging, and setSourceClass
	 * creates the attribute map, so a null sourceClass fails here with a NullPointerException
	 * rather than later.
	 */
	public EPMLogger(String moduleId, String propertyResourceBundleName, Class sourceClass) {
		super(moduleId, propertyResourceBundleName);
		
		this.setModuleId(moduleId);
		this.setPropertyResourceBundleName(propertyResourceBundleName);
		this.setResourceBundle(propertyResourceBundleName);
		this.setLogger(moduleId, propertyResourceBundleName);
		
		this.setSourceClass(sourceClass);
	}

	public void debug(String messageId) {		
		try {
			// Each logging method follows this shape: the bundle supplies the message text for the
			// ID, and a missing key throws MissingResourceException, a RuntimeException that the
			// catch below turns into a fallback record.
			this.logger.log(ODLLevel.TRACE, messageId, resourceBundle.getString(messageId), 
					       (Object[]) null, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			// Swallows the failure so logging never throws to the caller; the fallback record
			// carries the exception as its supplemental detail.
			this.logException(re);
		}
	}
	
	public void debug(String messageId, Object arg) {
		try {
			this.logger.log(ODLLevel.TRACE, messageId, resourceBundle.getString(messageId), 
						   new Object [] {arg}, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void debug(String messageId, Object [] args) {
		try {
			this.logger.log(ODLLevel.TRACE, messageId, resourceBundle.getString(messageId), 
							args, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void debug(String messageId, Object arg, Object supplementalDetail) {
		try {
			this.logger.log(ODLLevel.TRACE, messageId, resourceBundle.getString(messageId), 
						   new Object [] {arg}, this.attributeMap, supplementalDetail);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void debug(String messageId, Object [] args, Object supplementalDetail) {
		try {
			this.logger.log(ODLLevel.TRACE, messageId, resourceBundle.getString(messageId), 
							args, this.attributeMap, supplementalDetail);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void info(String messageId) {
		try {
			// The info family logs at ODLLevel.NOTIFICATION, not ODLLevel.INFO.
			this.logger.log(ODLLevel.NOTIFICATION, messageId, resourceBundle.getString(messageId), 
								(Object[]) null, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void info(String messageId, Object arg) {
		try {
			this.logger.log(ODLLevel.NOTIFICATION, messageId, resourceBundle.getString(messageId), 
							new Object [] {arg}, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void info(String messageId, Object [] args) {
		try {
			this.logger.log(ODLLevel.NOTIFICATION, messageId, resourceBundle.getString(messageId), 
							args, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void info(String messageId, Object arg, Object supplementalDetail) {
		try {
			this.logger.log(ODLLevel.NOTIFICATION, messageId, resourceBundle.getString(messageId), 
							new Object [] {arg}, this.attributeMap, supplementalDetail);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void info(String messageId, Object [] args, Object supplementalDetail) {
		try {
			this.logger.log(ODLLevel.NOTIFICATION, messageId, resourceBundle.getString(messageId), 
						args, this.attributeMap, supplementalDetail);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void warn(String messageId) {
		try {
			this.logger.log(ODLLevel.WARNING, messageId, resourceBundle.getString(messageId), 
					        (Object[]) null, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void warn(String messageId, Object arg) {
		try {
			this.logger.log(ODLLevel.WARNING, messageId, resourceBundle.getString(messageId), 
							new Object [] {arg}, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void warn(String messageId, Object [] args) {
		try {
			this.logger.log(ODLLevel.WARNING, messageId, resourceBundle.getString(messageId), args, 
							this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void warn(String messageId, Object arg, Object supplementalDetail) {
		try {
			this.logger.log(ODLLevel.WARNING, messageId, resourceBundle.getString(messageId), 
									new Object [] {arg}, this.attributeMap, supplementalDetail);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void warn(String messageId, Object [] args, Object supplementalDetail) {
		try {
			this.logger.log(ODLLevel.WARNING, messageId, resourceBundle.getString(messageId), 
									args, this.attributeMap, supplementalDetail);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void error(String messageId) {
		try {
			// Overloads without supplemental detail can downgrade only by message ID; the info
			// call does its own lookup and catch, so a missing key is reported from there.
			if (this.logErrorLevelAsInfoLevel(messageId)) {
				this.info(messageId);
			} else {
			
				this.logger.log(ODLLevel.ERROR, messageId, resourceBundle.getString(messageId), 
						        (Object[]) null, this.attributeMap, (Object) null);
			}
		
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void error(String messageId, Object arg) {
		try {
			
			if (this.logErrorLevelAsInfoLevel(messageId)) {
				this.info(messageId, arg);
			} else {
				this.logger.log(ODLLevel.ERROR, messageId, resourceBundle.getString(messageId), 
								new Object [] {arg}, this.attributeMap, (Object) null);
			}
		
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void error(String messageId, Object [] args) {
		try {
			
			if (this.logErrorLevelAsInfoLevel(messageId)) {
				this.info(messageId, args);
			} else {
				this.logger.log(ODLLevel.ERROR, messageId, resourceBundle.getString(messageId), 
								args, this.attributeMap, (Object) null);
			}
		
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void error(String messageId, Object arg, Object supplementalDetail) {
		try {

			// With supplemental detail, the code inside the detail's text can also trigger the
			// downgrade, e.g. detail "MESSAGE:[ORA-01017: bad login]|CODE:[9]" yields message code
			// "ORA-01017", which is tracked.
			if (this.logErrorLevelAsInfoLevel(messageId, supplementalDetail)) {
				this.info(messageId, arg, supplementalDetail);
			} else {
				this.logger.log(ODLLevel.ERROR, messageId, resourceBundle.getString(messageId), 
							new Object [] {arg}, this.attributeMap, supplementalDetail);
			}
		
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void error(String messageId, Object [] args, Object supplementalDetail) {
		try {
			
			if (this.logErrorLevelAsInfoLevel(messageId, supplementalDetail)) {
				this.info(messageId, args, supplementalDetail);
			} else {
				this.logger.log(ODLLevel.ERROR, messageId, resourceBundle.getString(messageId), 
								args, this.attributeMap, supplementalDetail);
			}
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void fatal(String messageId) {
		try {
			// The fatal family maps to ODLLevel.INCIDENT_ERROR.
			this.logger.log(ODLLevel.INCIDENT_ERROR, messageId, resourceBundle.getString(messageId), 
							(Object[]) null, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void fatal(String messageId, Object arg) {
		try {
			this.logger.log(ODLLevel.INCIDENT_ERROR, messageId, resourceBundle.getString(messageId), 
							new Object [] {arg}, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void fatal(String messageId, Object [] args) {
		try {
			this.logger.log(ODLLevel.INCIDENT_ERROR, messageId, resourceBundle.getString(messageId), 
								args, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void fatal(String messageId, Object arg, Object supplementalDetail) {
		try {
			this.logger.log(ODLLevel.INCIDENT_ERROR, messageId, resourceBundle.getString(messageId), 
								new Object [] {arg}, this.attributeMap, supplementalDetail);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void fatal(String messageId, Object [] args, Object supplementalDetail) {
		try {
			this.logger.log(ODLLevel.INCIDENT_ERROR, messageId, resourceBundle.getString(messageId), 
										args, this.attributeMap, supplementalDetail);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Loads with the default locale and class loader; an unknown bundle name throws
	 * MissingResourceException out of the constructor.
	 */
	public void setResourceBundle(String propertyResourceBundleName) {
		this.resourceBundle = ResourceBundle.getBundle(propertyResourceBundleName);
	}

	public String getPropertyResourceBundleName() {
		return propertyResourceBundleName;
	}

	public void setPropertyResourceBundleName(String propertyResourceBundleName) {
		this.propertyResourceBundleName = propertyResourceBundleName;
	}

	public ODLLogger getLogger() {
		return logger;
	}

	/**
	 * Replaces the delegate; later calls from every logging method go to the new logger.
	 */
	public void setLogger(String moduleId, String propertyResourceBundleName) {
		this.logger = ODLLogger.getODLLogger(moduleId, propertyResourceBundleName);
	}
	
	public void setSourceClass(Class sourceClass) {
		// Creates a fresh map each call, so calling it again swaps the source class for all later
		// records.
		this.attributeMap = new HashMap<String, String>();
		this.attributeMap.put(EPMLogger.SOURCE_CLASS_KEY_NAME, sourceClass.getName());
		
	}
	
	public boolean isDebugEnabled() {
		return logger.isLoggable(ODLLevel.TRACE);
	}
	
	public boolean isInfoEnabled() {
		// Checks ODLLevel.INFO, while the info methods log at ODLLevel.NOTIFICATION.
		return logger.isLoggable(ODLLevel.INFO);
	}
	
	public boolean isWarnEnabled() {
		return logger.isLoggable(ODLLevel.WARNING);
	}
	
	public boolean isErrorEnabled() {
		return logger.isLoggable(ODLLevel.ERROR);
	}
	
	private void logException(Exception e) {
		// Has no try/catch of its own, so a failure here reaches the caller; the text argument is
		// null and the exception goes in the supplemental-detail slot.
		this.logger.log(ODLLevel.ERROR, EPMConstants.MESSAGE_ID_DEFAULT, (String) null, (Object[]) null, this.attributeMap, e);
	}
	
	//logging at java.util.logging levels
	public void finer(String messageId) {		
		try {
			// finer and finest pass java.util.logging levels straight to the delegate, with the
			// same bundle lookup and fallback as the other families.
			this.logger.log(Level.FINER, messageId, resourceBundle.getString(messageId), 
					       (Object[]) null, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void finer(String messageId, Object arg) {
		try {
			this.logger.log(Level.FINER, messageId, resourceBundle.getString(messageId), 
						   new Object [] {arg}, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void finer(String messageId, Object [] args) {
		try {
			this.logger.log(Level.FINER, messageId, resourceBundle.getString(messageId), 
							args, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void finer(String messageId, Object arg, Object supplementalDetail) {
		try {
			this.logger.log(Level.FINER, messageId, resourceBundle.getString(messageId), 
						   new Object [] {arg}, this.attributeMap, supplementalDetail);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public void finer(String messageId, Object [] args, Object supplementalDetail) {
		try {
			this.logger.log(Level.FINER, messageId, resourceBundle.getString(messageId), 
							args, this.attributeMap, supplementalDetail);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	//logging at java.util.logging levels
	public void finest(String messageId) {
		try {
			this.logger.log(Level.FINEST, messageId, resourceBundle.getString(messageId), 
					(Object[]) null, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}

	public void finest(String messageId, Object arg) {
		try {
			this.logger.log(Level.FINEST, messageId, resourceBundle.getString(messageId), 
					new Object [] {arg}, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}

	public void finest(String messageId, Object [] args) {
		try {
			this.logger.log(Level.FINEST, messageId, resourceBundle.getString(messageId), 
					args, this.attributeMap, (Object) null);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}

	public void finest(String messageId, Object arg, Object supplementalDetail) {
		try {
			this.logger.log(Level.FINEST, messageId, resourceBundle.getString(messageId), 
					new Object [] {arg}, this.attributeMap, supplementalDetail);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}

	public void finest(String messageId, Object [] args, Object supplementalDetail) {
		try {
			this.logger.log(Level.FINEST, messageId, resourceBundle.getString(messageId), 
						args, this.attributeMap, supplementalDetail);
		} catch (RuntimeException re) {
			this.logException(re);
		}
	}
	
	public boolean isLogging() {
		// Compares, by identity, only the level returned by the delegate's getLevel, so any other
		// value, including null, counts as logging.
		return this.logger.getLevel() != Level.OFF;
	}
	
	public boolean isFiner() {
		// True when the delegate's level is exactly FINEST or exactly FINER; coarser or unset
		// levels give false.
		boolean isFinest = this.isFinest();
		if (! isFinest) {
			if (this.logger.getLevel() == Level.FINER) {
				return true;
			} else {
				return false;
			}
		}
		return isFinest;
	}
	
	public boolean isFinest() {	
		if (this.logger.getLevel() == Level.FINEST) {
			return true;
		} else {
			return false;
		}
	}
	
	/* ERROR logging at info level for edge cases:
	 *    Returns true if the message id is tracked, or if the message code or the code parsed from the
	 *    supplemental detail is one of the tracked error codes.
	 */
	private boolean logErrorLevelAsInfoLevel(String messageId, Object supplementalDetail) {
		// The message-ID check runs first; the detail is parsed only when that fails and the
		// detail is non-null, trying the message prefix before the CODE section.
		boolean logAtInfoLevel = this.logErrorLevelAsInfoLevel(messageId);
		
		if (! logAtInfoLevel && (supplementalDetail != null)) {
			String messageCode = this.getMessageCode(supplementalDetail);
			if (this.isTrackedCode(messageCode)) {
				logAtInfoLevel = true;
			} else {
				String errorCode = this.getCode(supplementalDetail); 
				if (this.isTrackedCode(errorCode)) {
					logAtInfoLevel = true;
				}
			}
		}
		return logAtInfoLevel;
	}

	/* ERROR logging at info level for edge cases:
	 *    This method takes the message id of an error we are about to log and compares it to a list of messages we want
	 *    to log as info instead of error. Returns true if a match is found.
	 */
	private boolean logErrorLevelAsInfoLevel(String messageId) {
		return MESSAGEIDS_FOR_ERROR_TO_LOG_AS_INFO.contains(messageId);
	}
	
	private boolean isTrackedCode(String code) {
		if (code == null) {
			return false;
		}
		
		if (ERROR_CODES_FOR_ERROR_TO_LOG_AS_INFO.contains(code)) {
			return true;
		}
		
		return false;
	}
	
	private String getMessageCode(Object supplementalDetail) {
		String message = this.getMessage(supplementalDetail);
		if (message != null) {
			// Splits on space or colon and keeps the first token, so "ORA-01017: bad login" gives
			// "ORA-01017"; an empty message gives "".
			return  message.split("[ :]")[0];
		}
		return null;
	}
	
	
	private String getMessage(Object supplementalDetail) {
		// Relies on the detail's toString following TO_STRING_FORMAT; any other text usually makes
		// this return null and no downgrade happens.
		String details = supplementalDetail.toString();
		
		//Find the start of the message string
		int messageStart = details.indexOf("[") + 1;
		// With "MESSAGE:[abc]|CODE:[x]" the first '[' is at 8, so the message starts at 9 and ends
		// where "]|CODE:[" begins at 12, giving "abc".
		if (messageStart > 0) {
			//find the end
			int messageEnd = details.indexOf(CODE_START);
			// A separator at index 0 is treated as absent, just like -1.
			if (messageEnd > 0) {
				return details.substring(messageStart, messageEnd);
			}
		}
		
		return null;
	}
	
	private String getCode(Object supplementalDetail) {
		String details = supplementalDetail.toString();
		
		//Find the start of the code string
		int codeStart = details.indexOf(CODE_START);
		// For "MESSAGE:[abc]|CODE:[x]" the separator is found at 12, so the code starts at 20.
		if (codeStart > 0) {
			codeStart = codeStart + CODE_START.length();
			//Find the end
			int codeEnd = details.lastIndexOf("]");
			if (codeEnd > 0) {
				return details.substring(codeStart, codeEnd);
			}
		}
		
		return null;
	}
}
