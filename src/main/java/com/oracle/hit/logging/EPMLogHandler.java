/*
 * A java.util.logging Handler that buffers every published record in memory until enableODLHandler
 * builds an ODL handler, then replays the buffer and forwards all later publish, flush and close
 * calls to it. The ODL handler is made by a factory class loaded by name, and is given a copy of
 * the configured properties in which a leading EPM_ORACLE_INSTANCE, EPM_ORACLE_HOME or EOI_OR_EOH
 * is replaced by the matching system property, or by java.io.tmpdir when that property is unset.
 * The handler and buffer fields are shared state, guarded by the synchronized methods.
 */
package com.oracle.hit.logging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import oracle.core.ojdl.logging.HandlerFactory;
import oracle.core.ojdl.logging.ODLHandler;

@SuppressWarnings("rawtypes")
public class EPMLogHandler extends Handler {

	public static final String OJDL_HANDLER_FACTORY_CLASS = "oracle.core.ojdl.logging.ODLHandlerFactory";

	private static final String EPM_ORACLE_INSTANCE = "EPM_ORACLE_INSTANCE";
	private static final String EPM_ORACLE_HOME = "EPM_ORACLE_HOME";
	private static final String EOI_OR_EOH = "EOI_OR_EOH";
	
	/**
	 * The replacement loop and the temp-dir fallback try these names in this order and stop at the
	 * first that a value starts with.
	 */
	private static final String[] VARIABLES = new String[]{
		EPM_ORACLE_INSTANCE,
		EPM_ORACLE_HOME,
		EOI_OR_EOH
	};
	
	private static final String PATH_PROPERTY = "path";
	private Properties properties;
	private Properties processedProperties;
	/**
	 * Set false when any property needed the temp-dir fallback; read only together with a non-null
	 * processedProperties.
	 */
	private boolean processedPropertiesSuccessfully;
	private ODLHandler odlHandler;
	/**
	 * Records published before the ODL handler exists; this list has no size limit and is emptied
	 * only by a successful enableODLHandler.
	 */
	private List<LogRecord> deferredLogRecords = new ArrayList<>();

	public EPMLogHandler(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Before enableODLHandler succeeds, close and flush do nothing and the buffered records are
	 * kept.
	 */
	public synchronized void close() throws SecurityException {
		if (odlHandler != null) {
			odlHandler.close();
		}
	}

	public synchronized void flush() {
		if (odlHandler != null) {
			odlHandler.flush();
		}
	}

	public synchronized void publish(LogRecord record) {
		if (odlHandler != null) {
			odlHandler.publish(record);
		} else {
			deferredLogRecords.add(record);
		}
	}

	public synchronized void enableODLHandler() throws Exception {
		if (odlHandler == null) {
			// If creation throws, odlHandler stays null and the buffer is kept, so a later call
			// can try again; once it succeeds, the null check makes repeat calls do nothing.
			odlHandler = createODLHandler();
			for (LogRecord record : deferredLogRecords) {
				odlHandler.publish(record);
			}
			// Buffered records are replayed first so they keep their order ahead of later records;
			// the new list drops references to them.
			deferredLogRecords = new ArrayList<>();
		}
	}

	public synchronized boolean odlHandlerEnabled() {
		return odlHandler != null;
	}

	public synchronized String getProcessedLogFilePath() {
		if (processedProperties == null) {
			return null;
		}
		return processedProperties.getProperty(PATH_PROPERTY);
		
	}
	
	public boolean processedLocationPropertiesSucessfully() {
		return processedProperties != null && processedPropertiesSuccessfully;
	}
	

	@SuppressWarnings("unchecked")
	private ODLHandler createODLHandler() throws Exception {
		// Loaded through the thread's context class loader and initialised on load; the unchecked
		// cast is checked only when newInstance's result is assigned to HandlerFactory.
		Class<? extends HandlerFactory> odlHandlerFactoryClass = (Class<? extends HandlerFactory>) Class
				.forName(OJDL_HANDLER_FACTORY_CLASS, true, Thread.currentThread().getContextClassLoader());
		HandlerFactory odlHandlerFactory = odlHandlerFactoryClass.newInstance();
		// Assigned before create runs, so getProcessedLogFilePath still reports the path if the
		// factory then throws.
		processedProperties = processedCopy(properties);
		return (ODLHandler) odlHandlerFactory.create(processedProperties);
	}
	
	/**
	 * Takes all given properties and replaces a leading EPM_ORACLE_HOME, EPM_ORACLE_INSTANCE
	 * or EOI_OR_EOH with their values passed as system properties, falling back to the temp dir
	 * 
	 * @param properties the properties to process
	 * @return a processed copy of the properties
	 */
	private Properties processedCopy(Properties properties) {
		String eoh = System.getProperty(EPM_ORACLE_HOME);
		String eoi = System.getProperty(EPM_ORACLE_INSTANCE);
		Map<String, String> replacements = new HashMap<>();
		putIfNotNull(replacements, EPM_ORACLE_HOME, eoh);
		putIfNotNull(replacements, EPM_ORACLE_INSTANCE, eoi);
		putIfNotNull(replacements, EOI_OR_EOH, eoi == null ? eoh : eoi);

		// Starts true and is cleared below for any property that fell back to the temp dir.
		this.processedPropertiesSuccessfully = true;
		Properties processed = new Properties();
		for(String propertyName : properties.stringPropertyNames()) {
			String value = properties.getProperty(propertyName);
			// Text before the last variable name is dropped: /x/EPM_ORACLE_HOME/logs becomes
			// EPM_ORACLE_HOME/logs.
			value = ensureStartsWithVariableIfContainsAny(value);
			for (String variable : VARIABLES) {
				if (value.startsWith(variable) && replacements.containsKey(variable)) {
					// String.replace substitutes every occurrence of the name, not only the
					// leading one: with EPM_ORACLE_HOME=/u01/epm, EPM_ORACLE_HOME/logs becomes
					// /u01/epm/logs.
					value = value.replace(variable, replacements.get(variable));
					break;
				}
			}
			// Still starting with a name means its system property was unset; a blank
			// java.io.tmpdir throws, and that propagates out of enableODLHandler.
			if (startsWithAnyOf(value, VARIABLES)) {
				processedPropertiesSuccessfully = false;
				String tempDir = System.getProperty("java.io.tmpdir");
				if (tempDir != null && tempDir.trim().length() > 0)
					value = replaceAnyVariableWith(value, tempDir);
				else
					throw new RuntimeException("Could not process property value: " + value);
			}
			processed.setProperty(propertyName, value);
		}
		
		// Only the path property is made canonical; when that fails with IOException, the replaced
		// but uncanonical value is kept.
		if (processed.getProperty(PATH_PROPERTY) != null)
			try {
				processed.setProperty(PATH_PROPERTY, 
							new File(processed.getProperty(PATH_PROPERTY)).getCanonicalPath());
			} catch (IOException e) {
				/* The path is invalid, but let the log processing proceed */
			}

		return processed;
	}

	private static String replaceAnyVariableWith(String value, String withValue) {
		for (String variable : VARIABLES)
			if (value.startsWith(variable))
				return value.replace(variable, withValue);
		return value;
	}

	private static boolean startsWithAnyOf(String value, String[] anyOf) {
		for (String startsWith : anyOf) {
			if (value.startsWith(startsWith))
				return true;
		}
		return false;
	}
	
	private static void putIfNotNull(Map<String,String> map, String key, String value) {
		if (key != null && value != null) {
			map.put(key, value);
		}
	}

	private String ensureStartsWithVariableIfContainsAny(String value) {
		int index = -1;
		for (String variable : VARIABLES) {
			index = Math.max(index, value.lastIndexOf(variable));
		}
		// Zero means the value already starts with a name and -1 means none occurs, so both leave
		// the value unchanged.
		if (index > 0)
			return value.substring(index);
		return value;
	}
	
	
}
