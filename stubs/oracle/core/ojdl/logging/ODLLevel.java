/*
 * Stand-in for Oracle's ODL logging library, which the programs that load this library bring.
 * Only what this project calls; not part of the library.
 */
package oracle.core.ojdl.logging;

import java.util.logging.Level;

/**
 * ODL's levels beside those of java.util.logging: FINEST < FINER < TRACE < NOTIFICATION (the
 * value of INFO) < WARNING < ERROR < INCIDENT_ERROR.
 */
public class ODLLevel extends Level {

	public static final ODLLevel TRACE = new ODLLevel("TRACE", Level.FINE.intValue());

	public static final ODLLevel NOTIFICATION = new ODLLevel("NOTIFICATION", Level.INFO.intValue());

	public static final ODLLevel ERROR = new ODLLevel("ERROR", Level.SEVERE.intValue());

	public static final ODLLevel INCIDENT_ERROR = new ODLLevel("INCIDENT_ERROR", Level.SEVERE.intValue() + 100);

	protected ODLLevel(String name, int value) {
		super(name, value);
	}
}
