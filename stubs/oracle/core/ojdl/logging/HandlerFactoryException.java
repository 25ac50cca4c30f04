/*
 * Stand-in for Oracle's ODL logging library, which the programs that load this library bring.
 * Only what this project calls; not part of the library.
 */
package oracle.core.ojdl.logging;

/**
 * Thrown when a HandlerFactory cannot make its handler.
 */
public class HandlerFactoryException extends Exception {

	public HandlerFactoryException(Throwable cause) {
		super(cause);
	}
}
