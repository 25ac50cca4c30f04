package com.oracle.hit.logging.example;

import java.util.Properties;
import java.util.logging.Handler;

import com.oracle.hit.logging.EPMConstants;
import com.oracle.hit.logging.EPMLogHandlerFactory;
import com.oracle.hit.logging.EPMLogger;

import oracle.core.ojdl.logging.ODLLogger;

/**
 * Plays a calling program and the part of ODL's logging configuration that names
 * EPMLogHandlerFactory: one message is held until the switch to ODL, the next goes straight to
 * the log file under EPM_ORACLE_HOME (or EPM_ORACLE_INSTANCE).
 */
public class LoggingExample {

	public static void main(String[] args) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("path", "EOI_OR_EOH/logs/example.log");
		Handler handler = new EPMLogHandlerFactory().create(properties);
		ODLLogger odlLogger = ODLLogger.getODLLogger(EPMConstants.MODULE_ID_CFG,
				EPMConstants.PROPERTY_RESOURCE_BUNDLE_CFG);
		odlLogger.setUseParentHandlers(false);
		odlLogger.addHandler(handler);

		EPMLogger logger = new EPMLogger(EPMConstants.MODULE_ID_CFG, EPMConstants.PROPERTY_RESOURCE_BUNDLE_CFG,
				LoggingExample.class);
		logger.info("EPMCFG-01001", "epm_admin");
		EPMLogHandlerFactory.switchToODLHandlers(true);
		logger.error("EPMCFG-01001", "epm_user");
		handler.close();
	}
}
