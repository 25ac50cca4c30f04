/*
 * Stand-in for Oracle's ODL logging library, which the programs that load this library bring.
 * Only what this project calls; not part of the library.
 */
package oracle.core.ojdl.logging;

import java.util.Properties;
import java.util.logging.Handler;

/**
 * Makes an ODLHandler for the properties.
 */
public class ODLHandlerFactory implements HandlerFactory {

	public ODLHandlerFactory() {}

	public Handler create(Properties properties) throws HandlerFactoryException {
		try {
			return new ODLHandler(properties);
		} catch (Exception e) {
			throw new HandlerFactoryException(e);
		}
	}
}
