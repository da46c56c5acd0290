package oz.viewer.logging;

import app.core.AppLog;
import app.core.ObjectList;

/**
 * Where the viewer runs without a host to send its commands to (app mode 2, no command
 * channel), the commands it would send (error, print, export, events) are kept here, one line
 * each (the command name and its arguments joined by '|'), and written to the application log
 * by flush (CleanupThread runs it when the program ends).
 */
public class ErrorLogger {
	private static final StringBuffer pending = new StringBuffer();

	public static void log(String... args) {
		write("OZErrorCommand", args);
	}

	public static void log(ObjectList args) {
		write("OZUserEventCommand", args.toArray());
	}

	public static void report(ObjectList args) {
		write("OZErrorCommand", args.toArray());
	}

	public static void logEvent(ObjectList args) {
		write("OZEFormInputEventCommand", args.toArray());
	}

	public static void logEvents(ObjectList args) {
		write("OZUserEventCommand", args.toArray());
	}

	public static void logProgress(String... args) {
		write("OZProgressCommand", args);
	}

	public static void logPrint(String... args) {
		write("OZPrintCommand", args);
	}

	public static void logPrintCommand(String... args) {
		write("OZPrintCommand", args);
	}

	public static void logExportCommand(String... args) {
		write("OZExportCommand", args);
	}

	public static void sendExportCommand(String... args) {
		write("OZExportCommand", args);
	}

	private static void write(String command, Object[] args) {
		synchronized (pending) {
			pending.append(command);
			for (int i = 0; i < args.length; i++) {
				pending.append(i == 0 ? ' ' : '|').append(args[i]);
			}
			pending.append('\n');
		}
	}

	public static void flush() {
		synchronized (pending) {
			if (pending.length() > 0) {
				AppLog.logInfo(pending.toString());
				pending.setLength(0);
			}
		}
	}
}
