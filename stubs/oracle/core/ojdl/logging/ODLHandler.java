/*
 * Stand-in for Oracle's ODL logging library, which the programs that load this library bring.
 * Only what this project calls; not part of the library.
 */
package oracle.core.ojdl.logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.Map;
import java.util.Properties;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Writes each record as text to the file named by the path property, appending to it. What is
 * written reaches the file on flush or close.
 */
public class ODLHandler extends Handler {

	private final Writer writer;

	public ODLHandler(Properties properties) throws IOException {
		File file = new File(properties.getProperty("path")).getAbsoluteFile();
		file.getParentFile().mkdirs();
		writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
	}

	/**
	 * One line of time, level, logger, message id, attributes and message, then the detail: a
	 * Throwable's stack trace, else its text.
	 */
	public synchronized void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}
		String messageId = null;
		Map<?, ?> attributes = null;
		Object detail = record.getThrown();
		if (record instanceof ODLLogger.ODLRecord) {
			ODLLogger.ODLRecord odlRecord = (ODLLogger.ODLRecord) record;
			messageId = odlRecord.messageId;
			attributes = odlRecord.attributes;
			detail = odlRecord.supplementalDetail;
		}
		StringBuilder text = new StringBuilder();
		text.append('[').append(Instant.ofEpochMilli(record.getMillis())).append("] [")
				.append(record.getLevel().getName()).append("] [").append(record.getLoggerName()).append("] [")
				.append(messageId == null ? "" : messageId).append(']');
		if (attributes != null) {
			for (Map.Entry<?, ?> attribute : attributes.entrySet()) {
				text.append(" [").append(attribute.getKey()).append(": ").append(attribute.getValue()).append(']');
			}
		}
		String message = record.getMessage();
		if (message != null) {
			Object[] params = record.getParameters();
			text.append(' ').append(params == null || params.length == 0 ? message : MessageFormat.format(message, params));
		}
		text.append(System.lineSeparator());
		if (detail instanceof Throwable) {
			StringWriter stackTrace = new StringWriter();
			((Throwable) detail).printStackTrace(new PrintWriter(stackTrace, true));
			text.append(stackTrace);
		} else if (detail != null) {
			text.append(detail).append(System.lineSeparator());
		}
		try {
			writer.write(text.toString());
		} catch (IOException e) {
			reportError(null, e, ErrorManager.WRITE_FAILURE);
		}
	}

	public synchronized void flush() {
		try {
			writer.flush();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.FLUSH_FAILURE);
		}
	}

	public synchronized void close() {
		try {
			writer.close();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.CLOSE_FAILURE);
		}
	}
}
