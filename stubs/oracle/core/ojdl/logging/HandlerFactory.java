/*
 * Stand-in for Oracle's ODL logging library, which the programs that load this library bring.
 * Only what this project calls; not part of the library.
 */
package oracle.core.ojdl.logging;

import java.util.Properties;
import java.util.logging.Handler;

/**
 * Makes a handler from the properties that the logging configuration gives for it.
 */
public interface HandlerFactory {

	Handler create(Properties properties) throws HandlerFactoryException;
}
