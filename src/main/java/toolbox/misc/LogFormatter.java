/*
 * Renders each log record as one line plus the stack trace of its exception, and hands out loggers
 * that print this way to the console. getLogger adds the handler only while parent handlers are in
 * use, then turns them off, so a second call for the same name adds nothing.
 */
package toolbox.misc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * one line a log record, followed by the stack trace of its exception
 *
 */
public class LogFormatter extends Formatter {

	/**
	 * format a record as "time level name: message"
	 * 
	 * @param record
	 * @return
	 */
	public String format(LogRecord record){
		StringWriter buf = new StringWriter();
		PrintWriter out = new PrintWriter(buf);
		// the %1$ conversions reuse the one millis value for date, time and milliseconds.
		out.printf("%1$tF %1$tT.%1$tL %2$s %3$s: %4$s%n", record.getMillis(),
				record.getLevel(), record.getLoggerName(), formatMessage(record));
		if (record.getThrown() != null) {
			record.getThrown().printStackTrace(out);
		}
		out.flush();
		return buf.toString();
	}

	/**
	 * get a logger writing to the console through this formatter
	 * 
	 * @param name
	 * @return
	 */
	public static Logger getLogger(String name){
		Logger logger = Logger.getLogger(name);
		if (logger.getUseParentHandlers()) {
			ConsoleHandler handler = new ConsoleHandler();
			handler.setFormatter(new LogFormatter());
			logger.addHandler(handler);
			logger.setUseParentHandlers(false);
		}
		return logger;
	}
}
