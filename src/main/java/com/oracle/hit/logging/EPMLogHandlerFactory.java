/*
 * A HandlerFactory whose create only wraps the given properties in an EPMLogHandler, which buffers
 * records and does no property processing yet. The static switchToODLHandlers walks every logger
 * known to the LogManager and enables the ODL handler on each attached EPMLogHandler that lacks
 * one. It returns the handlers this call enabled and can print their resolved log paths.
 */
package com.oracle.hit.logging;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.HandlerFactory;
import oracle.core.ojdl.logging.HandlerFactoryException;

public class EPMLogHandlerFactory implements HandlerFactory {
	public EPMLogHandlerFactory() {}

	public Handler create(Properties properties) throws HandlerFactoryException {
		try {
			return new EPMLogHandler(properties);
		} catch(Exception e) {
			throw new HandlerFactoryException(e);
		}
	}
	
	/**
	 * @see {@link #switchToODLHandlers(boolean)}
	 * @return list of instantiated EPMLogHandlers that had no enabledODLHandlers
	 */
	public static List<EPMLogHandler> switchToODLHandlers() {
		return switchToODLHandlers(false);
	}
	
	/**
	 * 
	 * @param printLogsLocation if true will print EPMLogHandler.getProcessedLogFilePath() to stdout
	 * @return list of instantiated EPMLogHandlers that had no enabledODLHandlers
	 */
	public static List<EPMLogHandler> switchToODLHandlers(boolean printLogsLocation) {
		LogManager logManager = LogManager.getLogManager();
		Enumeration<String> loggerNames = logManager.getLoggerNames();
		List<EPMLogHandler> logHandlers = new ArrayList<EPMLogHandler>();
		while (loggerNames.hasMoreElements()) {
			String loggerName = loggerNames.nextElement();
			Logger logger = logManager.getLogger(loggerName);
			// LogManager holds its loggers weakly, so a listed name can map to a logger that no
			// longer exists.
			if (logger == null) continue;
			Handler[] handlers = logger.getHandlers();
			for (Handler handler : handlers) {
				if (handler instanceof EPMLogHandler) {
					EPMLogHandler epmLogHandler = (EPMLogHandler) handler;
					try {
						// A handler attached to several loggers is enabled at its first encounter;
						// at later encounters it is already enabled and is skipped.
						if (!epmLogHandler.odlHandlerEnabled()) {
							epmLogHandler.enableODLHandler();
							if (logHandlers.contains(epmLogHandler))
								continue;
							logHandlers.add(epmLogHandler);
						}
					} catch (Exception e) {
						// A handler that fails to enable keeps buffering, stays out of the
						// returned list, and does not stop the loop over the remaining handlers.
						e.printStackTrace();
					}
				}
			}
		}
		if (printLogsLocation)
			for (EPMLogHandler handler : logHandlers) {
				System.out.println("Writing log to " + handler.getProcessedLogFilePath());
			}
		return logHandlers;
	}
	
}
