/*
 * Tests the logging classes end to end. Each test builds a handler from EPMLogHandlerFactory with
 * a path property, adds it to the module's ODL logger, logs through an EPMLogger, then calls
 * switchToODLHandlers and reads the log file back. The ODL logger is registered once in the
 * LogManager and shared by every test, so setup and teardown reset its level, handlers and
 * parent-handler use. records() switches before it flushes, because the tests expect nothing on
 * disk until the switch; lines() drops each record's time so assertions can compare the remaining
 * fields.
 */
package com.oracle.hit.logging;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.logging.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.core.ojdl.logging.ODLLogger;

/**
 * Each test joins the classes as a calling program and ODL's logging configuration do: the
 * factory's handler on the module's ODL logger, switched to ODL, and the log file read back.
 */
class EPMLoggingTest {
	/**
	 * Expected record text below treats this id's bundle message as "Processing {0}.", filled by
	 * the first argument.
	 */
	private static final String ID = "EPMCMN-00001";

	@TempDir
	Path tempDir;
	private Path logFile;
	private ODLLogger odlLogger;
	private EPMLogHandler handler;
	private EPMLogger logger;

	/**
	 * Level.ALL lets every EPMLogger method pass the logger's level check; without
	 * setUseParentHandlers(false) records would also reach the root logger's handlers.
	 */
	@BeforeEach
	void joinHandler() throws Exception {
		logFile = tempDir.resolve("logs/cmn.log");
		handler = handler(logFile.toString());
		odlLogger = ODLLogger.getODLLogger(EPMConstants.MODULE_ID_CMN, EPMConstants.PROPERTY_RESOURCE_BUNDLE_CMN);
		odlLogger.setUseParentHandlers(false);
		odlLogger.setLevel(Level.ALL);
		odlLogger.addHandler(handler);
		logger = new EPMLogger(EPMConstants.MODULE_ID_CMN, EPMConstants.PROPERTY_RESOURCE_BUNDLE_CMN, getClass());
	}

	/**
	 * The ODL logger outlives the test, so the handler is detached and the level set back to null
	 * (inherit from parent) before the next test adds its own handler.
	 */
	@AfterEach
	void removeHandler() {
		odlLogger.removeHandler(handler);
		handler.close();
		odlLogger.setLevel(null);
		odlLogger.setUseParentHandlers(true);
	}

	@Test
	void logsByMessageIdAtEachLevel() throws Exception {
		// The two arrays pair by index: debug is expected as TRACE, info as NOTIFICATION, fatal as
		// INCIDENT_ERROR, and so on.
		String[] methods = {"debug", "info", "warn", "error", "fatal", "finer", "finest"};
		String[] levels = {"TRACE", "NOTIFICATION", "WARNING", "ERROR", "INCIDENT_ERROR", "FINER", "FINEST"};
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < methods.length; i++) {
			// With no args the expected text keeps "{0}" because ODLHandler formats only when the
			// parameters are non-null and non-empty.
			call(methods[i], ID);
			call(methods[i], ID, "a");
			call(methods[i], ID, new Object[] {"b"});
			call(methods[i], ID, "c", "detail c");
			call(methods[i], ID, new Object[] {"d"}, "detail d");
			String head = record(levels[i], ID) + " Processing ";
			// A detail string is expected on its own line after the record, as ODLHandler writes
			// any non-Throwable supplemental detail.
			expected.addAll(asList(head + "{0}.", head + "a.", head + "b.", head + "c.", "detail c", head + "d.",
					"detail d"));
		}
		assertEquals(expected, records());
	}

	@Test
	void errorsWithTrackedIdOrCodeAreLoggedAsNotifications() throws Exception {
		// CMN module id with the CFG bundle, so these records still carry the CMN logger name.
		EPMLogger cfg = new EPMLogger(EPMConstants.MODULE_ID_CMN, EPMConstants.PROPERTY_RESOURCE_BUNDLE_CFG, getClass());
		cfg.error("EPMCFG-01001");
		cfg.error("EPMCFG-01001", "x");
		cfg.error("EPMCFG-01001", new Object[] {"x"});
		cfg.error("EPMCFG-01001", "x", "any");
		cfg.error("EPMCFG-01001", new Object[] {"x"}, "any");
		logger.error(ID, "x", "MESSAGE:[ORA-01017: invalid]|CODE:[1017]");
		logger.error(ID, new Object[] {"x"}, "MESSAGE:[denied]|CODE:[ORA-01017]");
		logger.error(ID, "x", "MESSAGE:[ORA-01018: invalid]|CODE:[ora-01017]");
		logger.error(ID, new Object[] {"x"}, "ORA-01017");
		cfg.fatal("EPMCFG-01001");
		logger.fatal(ID, "x", "MESSAGE:[ORA-01017: invalid]|CODE:[ORA-01017]");
		List<String> levels = new ArrayList<>();
		for (String line : records()) {
			// With the time stripped, only record lines start with "["; detail lines are skipped.
			if (line.startsWith("[")) {
				levels.add(line.substring(1, line.indexOf(']')));
			}
		}
		// Seven NOTIFICATIONs: the five EPMCFG-01001 errors and the two whose detail has ORA-01017
		// in MESSAGE or CODE. The lowercase code with another message and the bare text stay
		// ERROR, and fatal stays INCIDENT_ERROR either way.
		assertEquals(asList("NOTIFICATION", "NOTIFICATION", "NOTIFICATION", "NOTIFICATION", "NOTIFICATION",
				"NOTIFICATION", "NOTIFICATION", "ERROR", "ERROR", "INCIDENT_ERROR", "INCIDENT_ERROR"), levels);
	}

	@Test
	void badMessageIdIsLoggedAsDefaultError() throws Exception {
		// Both calls are expected as ERROR records under the default id, followed by a
		// MissingResourceException trace for the unknown id and a NullPointerException trace for
		// the null one.
		logger.warn("EPMCMN-99999", "x");
		logger.info((String) null);
		String log = String.join("\n", records());
		String head = record("ERROR", EPMConstants.MESSAGE_ID_DEFAULT);
		assertTrue(log.startsWith(head + "\n" + MissingResourceException.class.getName()));
		assertTrue(log.contains("\n" + head + "\n" + NullPointerException.class.getName()));
	}

	@Test
	void levelChecksFollowTheODLLogger() {
		// Each step lowers the threshold one ODL level and checks that the matching check turns
		// true while the next finer one stays false; Level.OFF turns off isLogging as well.
		odlLogger.setLevel(Level.OFF);
		assertFalse(logger.isLogging() || logger.isErrorEnabled());
		odlLogger.setLevel(ODLLevel.ERROR);
		assertTrue(logger.isLogging() && logger.isErrorEnabled());
		assertFalse(logger.isWarnEnabled());
		odlLogger.setLevel(ODLLevel.WARNING);
		assertTrue(logger.isWarnEnabled());
		assertFalse(logger.isInfoEnabled());
		odlLogger.setLevel(ODLLevel.NOTIFICATION);
		assertTrue(logger.isInfoEnabled());
		assertFalse(logger.isDebugEnabled());
		odlLogger.setLevel(ODLLevel.TRACE);
		assertTrue(logger.isDebugEnabled());
		assertFalse(logger.isFiner());
		odlLogger.setLevel(Level.FINER);
		assertTrue(logger.isFiner());
		assertFalse(logger.isFinest());
		odlLogger.setLevel(Level.FINEST);
		assertTrue(logger.isFiner() && logger.isFinest());
	}

	@Test
	void eachNamedBundleLogsAndAMissingOneThrows() throws Exception {
		int bundles = 0;
		// Bundles are found by reflection, so adding a PROPERTY_RESOURCE_BUNDLE_ constant to
		// EPMConstants changes the count asserted below.
		for (Field field : EPMConstants.class.getFields()) {
			if (field.getName().startsWith("PROPERTY_RESOURCE_BUNDLE_")) {
				EPMLogger bundleLogger = new EPMLogger(EPMConstants.MODULE_ID_CMN, (String) field.get(null), getClass());
				// Logs each bundle's first key; a key the logger failed to resolve would show the
				// default id, which the assertion below rules out.
				bundleLogger.info(bundleLogger.getResourceBundle().getKeys().nextElement(), "x");
				bundles++;
			}
		}
		List<String> records = records();
		assertEquals(5, bundles);
		assertEquals(bundles, records.size());
		assertFalse(records.toString().contains(EPMConstants.MESSAGE_ID_DEFAULT));
		assertThrows(MissingResourceException.class, () -> new EPMLogger(EPMConstants.MODULE_ID_CMN,
				"com.oracle.hit.logging.i18n.NoSuchResources", getClass()));
	}

	@Test
	void factoryHandlerHoldsRecordsUntilSwitched() throws Exception {
		// The factory handler holds these while not switched; the file must not even exist until
		// records() switches.
		logger.info(ID, "first");
		logger.info(ID, "second");
		assertFalse(Files.exists(logFile));
		String head = record("NOTIFICATION", ID) + " Processing ";
		assertEquals(asList(head + "first.", head + "second."), records());
	}

	@Test
	void switchEnablesEachHandlerOnceAndPassesOnFlushAndClose() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// The first switch returns the handler it enabled and prints where it writes; the
			// second finds none left to enable and returns an empty list.
			assertEquals(asList(handler), EPMLogHandlerFactory.switchToODLHandlers(true));
			assertEquals(Collections.emptyList(), EPMLogHandlerFactory.switchToODLHandlers(true));
		} finally {
			System.setOut(out);
		}
		assertEquals("Writing log to " + logFile.toFile().getCanonicalPath() + System.lineSeparator(),
				printed.toString());
		String head = record("NOTIFICATION", ID) + " Processing ";
		logger.info(ID, "flushed");
		// After the switch, flush alone must put the record on disk, and close must write what was
		// still buffered.
		handler.flush();
		assertEquals(asList(head + "flushed."), lines());
		logger.info(ID, "closed");
		handler.close();
		assertEquals(asList(head + "flushed.", head + "closed."), lines());
	}

	@Test
	void failedSwitchKeepsRecordsForALaterOne() throws Exception {
		logger.info(ID, "first");
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		// A loader with no URLs and no parent sees only bootstrap classes, so the switch fails,
		// prints a ClassNotFoundException to System.err and returns an empty list; the held record
		// must survive for the later switch in records().
		thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
		try {
			assertEquals(Collections.emptyList(), EPMLogHandlerFactory.switchToODLHandlers());
		} finally {
			thread.setContextClassLoader(loader);
			System.setErr(err);
		}
		assertTrue(printed.toString().startsWith(ClassNotFoundException.class.getName()));
		logger.info(ID, "second");
		String head = record("NOTIFICATION", ID) + " Processing ";
		assertEquals(asList(head + "first.", head + "second."), records());
	}

	@Test
	void pathVariablesAreReplacedBySystemProperties() throws Exception {
		// System properties are global, so the clone restores them for other tests.
		Properties saved = (Properties) System.getProperties().clone();
		String home = tempDir.resolve("home").toString();
		String instance = tempDir.resolve("instance").toString();
		String tmp = tempDir.resolve("tmp").toString();
		try {
			System.setProperty("EPM_ORACLE_HOME", home);
			// With only EPM_ORACLE_HOME set, EOI_OR_EOH resolves to it, and a path containing
			// EPM_ORACLE_HOME takes the home from there and is canonicalised:
			// /x/EPM_ORACLE_HOME/logs/../b.log becomes home/b.log.
			EPMLogHandler fromHome = enabled("EOI_OR_EOH/logs/a.log");
			assertEquals(new File(home, "logs/a.log").getCanonicalPath(), fromHome.getProcessedLogFilePath());
			assertTrue(fromHome.processedLocationPropertiesSucessfully());
			assertEquals(new File(home, "b.log").getCanonicalPath(),
					enabled("/x/EPM_ORACLE_HOME/logs/../b.log").getProcessedLogFilePath());
			// Once EPM_ORACLE_INSTANCE is set it wins over the home for EOI_OR_EOH.
			System.setProperty("EPM_ORACLE_INSTANCE", instance);
			assertEquals(new File(instance, "c.log").getCanonicalPath(),
					enabled("EOI_OR_EOH/c.log").getProcessedLogFilePath());
			// Without a home property, EPM_ORACLE_HOME falls back to java.io.tmpdir and the
			// handler reports that location processing did not succeed.
			System.clearProperty("EPM_ORACLE_HOME");
			System.setProperty("java.io.tmpdir", tmp);
			EPMLogHandler fromTmp = enabled("EPM_ORACLE_HOME/d.log");
			assertEquals(new File(tmp, "d.log").getCanonicalPath(), fromTmp.getProcessedLogFilePath());
			assertFalse(fromTmp.processedLocationPropertiesSucessfully());
		} finally {
			System.setProperties(saved);
		}
	}

	private static EPMLogHandler handler(String path) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("path", path);
		return (EPMLogHandler) new EPMLogHandlerFactory().create(properties);
	}

	/**
	 * Enabled so the path variables are resolved, then closed; callers only read the processed
	 * path and the success flag.
	 */
	private static EPMLogHandler enabled(String path) throws Exception {
		EPMLogHandler enabled = handler(path);
		enabled.enableODLHandler();
		enabled.close();
		return enabled;
	}

	/** Calls an EPMLogger overload by name: an Object[] argument stands for the args parameter. */
	private void call(String method, Object... args) throws Exception {
		// The first argument is the message id. An Object[] selects the args overload, and any
		// other argument, the detail string included, is typed Object, so getMethod finds the
		// exact signature.
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = i == 0 ? String.class : args[i] instanceof Object[] ? Object[].class : Object.class;
		}
		EPMLogger.class.getMethod(method, types).invoke(logger, args);
	}

	/**
	 * Start of a record line once the time is removed: level, logger name (the module id), message
	 * id and the SRC_CLASS attribute naming the class given to EPMLogger.
	 */
	private String record(String level, String messageId) {
		return "[" + level + "] [" + EPMConstants.MODULE_ID_CMN + "] [" + messageId + "] [SRC_CLASS: "
				+ getClass().getName() + "]";
	}

	/** Switches to ODL, flushes and reads the log file back. */
	private List<String> records() throws Exception {
		// The switch comes first so a held handler writes its records; repeating it in one test is
		// harmless, as enabled handlers are not enabled again.
		EPMLogHandlerFactory.switchToODLHandlers();
		handler.flush();
		return lines();
	}

	/** The log file's lines, each record's time left out. */
	private List<String> lines() throws Exception {
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(logFile, StandardCharsets.UTF_8)) {
			// Removes the leading bracketed field that starts with four digits, the Instant
			// ODLHandler writes first.
			lines.add(line.replaceFirst("^\\[\\d{4}-[^\\]]*\\] ", ""));
		}
		return lines;
	}
}
