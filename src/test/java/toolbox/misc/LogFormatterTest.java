/*
 * Checks that a formatted record carries the level, the message and the first line of the
 * exception's stack trace.
 */
package toolbox.misc;

import static org.junit.Assert.assertTrue;

import java.io.EOFException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

public class LogFormatterTest {

	@Test
	public void formatsLevelMessageAndException() {
		LogRecord record = new LogRecord(Level.WARNING, "exception in run()");
		record.setThrown(new EOFException("closed"));
		String text = new LogFormatter().format(record);
		// the text is the assertion message, so a failure shows what was produced.
		assertTrue(text, text.contains("WARNING") && text.contains("exception in run()")
				&& text.contains("java.io.EOFException: closed"));
	}
}
